/*
 * Fetches a file from an http(s) URL or from an inline base64 data URL. It then either saves the
 * file to the public Downloads folder and shows a sliding bottom banner, or saves it to a temp
 * file in the external cache and hands it to a viewer app. Both entry points first ask for storage
 * permission and do nothing if it is refused. Data URLs are decoded synchronously. Other URLs go
 * through DownloadTask, which streams to disk behind a progress dialog and a wake lock and reports
 * success through its onFinish callback. The outer mProgressDialog field is created and driven by
 * DownloadTask.
 */
package com.Renrivo.android.helpers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.transition.Slide;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.IconTextView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.icons.IconManager;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.manager.PermissionManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class FileViewHelper {
    /**
     * Host activity used for permission requests, dialogs, toasts, layout inflation and starting
     * viewer intents.
     */
    private Activity mActivity;
    private ProgressDialog mProgressDialog;

    /**
     * Parent layout that receives the download banner on first use; later calls find the banner by
     * id and reuse it.
     */
    private ViewGroup mDownloadInfoContainer;

    public FileViewHelper(Activity activity, ViewGroup downloadInfoViewGroup){
        mActivity = activity;
        mDownloadInfoContainer = downloadInfoViewGroup;
    }

    public void downloadFile(final String url, final String name, final String mimeType){
        // The whole download runs inside the grant callback, so nothing happens when storage
        // permission is refused.
        PermissionManager.checkPermission(mActivity, PermissionManager.PERMISSIONS.STORAGE, hasPermission -> {
            if(hasPermission){
                File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                File file = new File(downloadsDir, name);
                // Canonical paths resolve "..", so a name such as "../x.pdf" that would land
                // outside Downloads is rejected silently.
                if (!isInsideDirectory(downloadsDir, file)) {
                    return;
                }

                if (isBase64Url(url)){
                    if(decodeAndSaveBase64(url, file)){
                        // The banner touches views, so it is posted to the UI thread.
                        mActivity.runOnUiThread(() -> showDownloadInfo(file, name, mimeType));
                    }
                }else {
                    DownloadTask task = new DownloadTask(mActivity);
                    // Runs from onPostExecute on the main thread and shows the banner only when
                    // the download returned no error.
                    task.onFinish = isSuccess -> {
                        if(isSuccess)
                            showDownloadInfo(file, name, mimeType);
                    };
                    task.execute(url, file.getAbsolutePath());
                }
            }
        });
    }

    /**
     * This method will download the chosen file and then open it in (eventually a compatible application)
     *
     * @param url complete url to the file
     * @param name file name + file extension
     * @param mimeType the mimeType (don't miss the '/')
     */
    public void downloadAndOpenFile(final String url, final String name, final String mimeType){
        PermissionManager.checkPermission(mActivity, PermissionManager.PERMISSIONS.STORAGE, hasPermission -> {
            if(hasPermission){
                File file;
                try {
                    // The lookahead splits only at a last dot that is followed by at least one
                    // non-dot. "report.v2.pdf" gives "report.v2" and "pdf". Names such as "README"
                    // or "a." give one part and abort.
                    String[] splittedFileName = name.split("\\.(?=[^.]+$)"); // Split at last dot
                    if (splittedFileName.length != 2){
                        return;
                    }
                    // createTempFile rejects prefixes shorter than three characters, so "ab.pdf"
                    // gets the prefix "ab___". The random part goes between the prefix and the
                    // suffix, so the extension is kept.
                    file = File.createTempFile(splittedFileName[0].length() < 3 ? splittedFileName[0] + "___" : splittedFileName[0], "." + splittedFileName[1], mActivity.getExternalCacheDir());
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }

                if (isBase64Url(url)){
                    if(decodeAndSaveBase64(url, file)){
                        viewFile(file, mimeType);
                        // Deletion is only scheduled for VM exit, so the file stays readable for
                        // the viewer that was just started.
                        file.deleteOnExit();
                    }
                }else {
                    DownloadTask task = new DownloadTask(mActivity);
                    task.onFinish = isSuccess -> {
                        if(isSuccess){
                            viewFile(file, mimeType);
                            file.deleteOnExit();
                        }
                    };
                    task.execute(url, file.getAbsolutePath());
                }
            }
        });
    }

    /**
     * Prefers the MIME type derived from the file's own name and uses the caller's mimeType only
     * when none is found. The file is shared through a FileProvider URI whose authority is the
     * package name plus ".provider", with read permission granted to the receiving app.
     */
    private void viewFile(File file, String mimeType){
        String fileMime = getMimeType(file);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(mActivity, mActivity.getApplicationContext().getPackageName() + ".provider", file), fileMime != null ? fileMime : mimeType); // Get the appropriate mimeType
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

         // Check if any app can handle this intent. If not, open the share intent for the user to decide what to do.
        List<ResolveInfo> list = mActivity.getPackageManager().queryIntentActivities(intent, 0);
        // When no installed app can view this type, the same intent becomes a share of the file
        // inside a chooser.
        if(list.size() == 0){
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, intent.getData());
            intent = Intent.createChooser(intent, null);
        }

        mActivity.startActivity(intent);
    }

    /**
     * Shows or re-shows a bottom banner with the file name, an open button and a dismiss button.
     * All three ways of hiding it (open, dismiss and the 5 second timer) run the same 500 ms slide
     * transition before setting the banner GONE.
     */
    private void showDownloadInfo(File file, String name, String mimeType){
        View downloadInfoRoot = mDownloadInfoContainer.findViewById(R.id.bottom_download_info);

        if(downloadInfoRoot == null) { // It is first created on request and afterwards shown. No this check would inflate the view a second time
            // Inflated with attachToRoot false and then added explicitly, so the lookup by id
            // above finds it on later calls.
            downloadInfoRoot = mActivity.getLayoutInflater().inflate(R.layout.smartclient_bottom_download_info, mDownloadInfoContainer, false); // Create view
            mDownloadInfoContainer.addView(downloadInfoRoot);
        }

        TextView infoTextView = downloadInfoRoot.findViewById(R.id.bottom_download_info_fileName);
        View openButton = downloadInfoRoot.findViewById(R.id.bottom_download_info_open);
        IconTextView dismissButton = downloadInfoRoot.findViewById(R.id.bottom_download_info_dismiss);
        dismissButton.setText(IconManager.getINSTANCE().getFontAwesomeIcon("ts-wrong"));

        ViewGroup root = ((ViewGroup)downloadInfoRoot.getParent());
        Transition transition = new Slide(Gravity.BOTTOM);
        transition.setDuration(500);
        transition.addTarget(downloadInfoRoot);

        infoTextView.setText(name);

        final View infoView = downloadInfoRoot;

        openButton.setOnClickListener(v -> {
            viewFile(file, mimeType);

            TransitionManager.beginDelayedTransition(root, transition);
            infoView.setVisibility(View.GONE);
        });

        dismissButton.setOnClickListener(v -> {
            TransitionManager.beginDelayedTransition(root, transition);
            infoView.setVisibility(View.GONE);
        });

        // The Handler binds to the calling thread's looper, here the UI thread. It hides the
        // banner after 5000 ms even if the user never taps it.
        new Handler().postDelayed(() -> {
            TransitionManager.beginDelayedTransition(root, transition);
            infoView.setVisibility(View.GONE);
        }, 5000);

        // Starting the transition before changing visibility makes the banner slide in from the
        // bottom.
        TransitionManager.beginDelayedTransition(root, transition);
        infoView.setVisibility(View.VISIBLE);
    }

    /**
     * Looks the type up by extension first, then asks the ContentResolver using the file URI. It
     * may still return null, which viewFile handles by using the caller's type.
     */
    private String getMimeType(File file){
        String mimeType = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());

        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            mimeType = mime.getMimeTypeFromExtension(extension);
        }

        if (mimeType == null){
            mimeType = mActivity.getContentResolver().getType(Uri.fromFile(file));
        }

        return mimeType;
    }

    /**
     * Keeps the payload after the last comma and drops everything from the first '?' on, so
     * "data:text/plain;base64,AAAA?v=2" yields "AAAA".
     */
    private String getBase64Data(String data){
        int lastComma = data.lastIndexOf(",");
        if(lastComma != -1)
            data = data.substring(lastComma + 1); // +1 because lastComma is the index of the last ',' in the string
        int firstQuestionmarkPosition = data.indexOf("?");
        if(firstQuestionmarkPosition != -1)
            data = data.substring(0, firstQuestionmarkPosition); // Remove anything after the first '?' in the string

        return data;
    }

    private boolean isInsideDirectory(File dir, File file){
        try {
            String basePath = dir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // A trailing separator is appended so that a sibling such as ".../Download2/x" does
            // not pass as inside ".../Download". An IOException during canonicalisation counts as
            // outside.
            return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean isBase64Url(String url){
        // Requires a "data:" prefix and "base64" anywhere in the string; every other URL goes to
        // DownloadTask.
        return !TextUtils.isEmpty(url) && url.startsWith("data:") && url.contains("base64");
    }

    private boolean decodeAndSaveBase64(String url, File destFile){
        try {
            // Any failure, from malformed base64 to a write error, lands in the catch. It shows a
            // toast with the message and returns false, so callers skip showing or opening the
            // file.
            byte[] imgData = Base64.decode(getBase64Data(url).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);

            FileOutputStream fos = new FileOutputStream(destFile.getAbsolutePath());
            fos.write(imgData);
            fos.close();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mActivity, mActivity.getString(R.string.fileViewer_download_error) + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        return false;
    }

    /**
     * Runs with params[0] as the source URL and params[1] as the destination path. The String
     * result is null on success and an error message otherwise; onPostExecute turns that into a
     * toast and the onFinish flag.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {
        private Context context;
        private PowerManager.WakeLock mWakeLock;
        private Callback<Boolean> onFinish;

        DownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;

            try {
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                    return "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();

                // this will be useful to display download percentage might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();
                output = new FileOutputStream(params[1]);

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                // Copies in 4096-byte chunks. Progress is the percentage of the reported length,
                // computed in long so total*100 cannot overflow on large files; for example, 2048
                // of 8192 bytes is published as 25.
                while ((count = input.read(data)) != -1) {
                    if (isCancelled()) {
                        input.close();
                        break;
                    }
                    total += count;

                    if (fileLength > 0) // Only if total length is known
                        publishProgress((int) ((total * 100) / fileLength));

                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // The exception text becomes the result, so the caller sees a failure and the
                // toast shows the text.
                return e.toString();
            } finally {
                // Runs on every exit path, including the early HTTP error return, so the streams
                // and the connection are released.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // take CPU lock to prevent CPU from going off if the user presses the power button during download
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            // The 10 minute timeout lets the lock lapse on its own if onPostExecute is never
            // reached.
            mWakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
            // Stored in the outer field; the dialog stays indeterminate until the first progress
            // update arrives.
            mProgressDialog = new ProgressDialog(mActivity);

            mProgressDialog.setMessage(mActivity.getString(R.string.fileViewer_download_info));
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(true);
            mProgressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // if we get here, length is known, now set indeterminate to false
            mProgressDialog.setIndeterminate(false);
            // A maximum of 100 matches the percentage values published from doInBackground.
            mProgressDialog.setMax(100);
            mProgressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // Releases the lock and closes the dialog before reporting the result.
            mWakeLock.release();
            mProgressDialog.dismiss();
            if (result != null) {
                Toast.makeText(context, mActivity.getString(R.string.fileViewer_download_error) + result, Toast.LENGTH_LONG).show();
            }

            if(onFinish != null){
                onFinish.callback(result == null);
                // Cleared after the call, so the callback fires at most once per task.
                onFinish = null;
            }
        }
    }
}
