package com.Renrivo.android.slitte.manager;

import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The managers' calls to their servers: a JSON body sent in the background with the user's token,
 * the outcome (HTTP 2xx or not) reported to a callback.
 */
final class ServerRequest {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * One shared client, so connections and threads are reused across calls.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private ServerRequest() {
    }

    /** Sends {@code json} with {@code method} (POST, PUT, PATCH) to {@code url}. */
    static void send(String method, String url, String json, String token, IValueCallback<Boolean> done) {
        Request.Builder builder = new Request.Builder()
                .url(url)
                .method(method, RequestBody.create(JSON, json));
        // Without a token, the request goes out without an Authorization header.
        if (token != null) {
            builder.header("Authorization", "Bearer " + token);
        }
        enqueue(builder.build(), done);
    }

    /** Reads {@code url}; the callback gets the body, or null when the call failed. */
    static void get(String url, String token, IValueCallback<String> done) {
        Request.Builder builder = new Request.Builder().url(url);
        if (token != null) {
            builder.header("Authorization", "Bearer " + token);
        }
        CLIENT.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Unlike send, done must not be null here. It runs on OkHttp's background thread.
                done.callback(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Closing the response returns its connection. A non-2xx answer or a missing body
                // gives null, the same as a failed call.
                try (Response r = response) {
                    done.callback(r.isSuccessful() && r.body() != null ? r.body().string() : null);
                }
            }
        });
    }

    private static void enqueue(Request request, IValueCallback<Boolean> done) {
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (done != null) {
                    done.callback(false);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                boolean ok = response.isSuccessful();
                // The body isn't read. Closing releases the connection before the callback runs.
                response.close();
                if (done != null) {
                    done.callback(ok);
                }
            }
        });
    }
}
