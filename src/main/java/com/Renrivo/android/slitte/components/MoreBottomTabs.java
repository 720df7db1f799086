/*
 * Builds a full-screen overlay that lists extra navigation tabs above the bottom navigation bar,
 * with a dimmed backdrop behind the list. The constructor creates the list and its adapter, picks
 * dark or light colors, wires row clicks, stacks the backdrop and the list, loads the slide and
 * fade animations, then attaches itself to the given container in a posted main-thread message and
 * starts hidden. show and hide run paired in and out animations, and the end of the list's out
 * animation sets the overlay GONE. The color fields are shared state: setBackgroundColor writes
 * them and the adapter's getView reads them for each row, where position 0 is a profile row and
 * every other position is a tab row.
 */
package com.Renrivo.android.slitte.components;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.icons.iconify.Iconify;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.SlittePreferenceActivity;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.TabManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

public class MoreBottomTabs extends RelativeLayout {

    /**
     * Adapter bound to the list; updateTabsList and setBackgroundColor both call
     * notifyDataSetChanged on it so the rows are rebuilt.
     */
    MoreTabsArrayAdapter mAdapter;
    /**
     * Loaded once by setAnimations; the list and the backdrop each get their own in and out
     * animation so both move together.
     */
    Animation listviewInAnimation;
    Animation fillerLayoutInAnimation;
    Animation listviewOutAnimation;
    Animation fillerLayoutOutAnimation;

    /**
     * The list given to the constructor; getMoreTabsList and findTab read it, while updateTabsList
     * replaces only the adapter's reference, so this field keeps the first list.
     */
    ArrayList<Tab> m_moreTabsList;

    /**
     * Container that hosts the overlay; show calls bringChildToFront on it, so show needs it
     * non-null, and the adapter passes it to inflate as the parent without attaching rows to it.
     */
    ViewGroup mainContainer;
    LinearLayout fillerLayout;
    ListView listviewMoreTabs;
    Context context;
    /**
     * Whether show has already set visibility and elevation; onResume clears it so the next show
     * applies them again.
     */
    boolean mWasShown = false;
    /**
     * Light-mode defaults; these initializers run after the super constructor, so getResources is
     * usable, and the constructor replaces them through setBackgroundColor.
     */
    int textColor = getResources().getColor(R.color.more_bottom_text_color_light_mode);
    int iconColor = getResources().getColor(R.color.custom_bootom_nav_bar_inactive_light_mode);
    int backgroundColor = getResources().getColor(R.color.more_bottom_background_color_light_mode);
    int nameBackgroundColor = getResources().getColor(R.color.more_bottom_background_name_color_light_mode);

    /**
     * Leaves the list, adapter, backdrop and animations unset, so show, hide and updateTabsList
     * need the other constructor.
     */
    protected MoreBottomTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * context must be an Activity because the adapter and the -600 branch cast it; a null
     * container means the overlay is not attached here.
     */
    public MoreBottomTabs(Context context, final ViewGroup container, ArrayList<Tab> mMoreTabsList){
        super(context);

        this.context = context;
        this.mainContainer = container;
        this.m_moreTabsList = mMoreTabsList;

        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        listviewMoreTabs = new ListView(context);
        mAdapter = new MoreTabsArrayAdapter(context, R.layout.extra_tab_layout, m_moreTabsList);
        listviewMoreTabs.setAdapter(mAdapter);
        listviewMoreTabs.setDivider(null);

        // && binds tighter than ||, so the null check guards only the location test, and either
        // dark-mode condition is enough to pick the dark colors.
        if(SlitteActivity.getInstance() != null && SlitteActivity.getInstance().getLocationColorMode() == ColorManager.MODE.DARK
        || SlitteApp.isDarkModeOn(context)) {
            // The background and the name-line start color are the same, so when the list has no
            // ColorDrawable background yet, the animation runs from the target color to itself.
            setBackgroundColor(context.getResources().getColor(R.color.more_bottom_background_color_dark_mode), context.getResources().getColor(R.color.more_bottom_text_color_dark_mode), context.getResources().getColor(R.color.more_bottom_background_color_dark_mode), context.getResources().getColor(R.color.more_bottom_background_name_color_dark_mode), context.getResources().getColor(R.color.custom_bootom_nav_bar_inactive_dark_mode));
        } else {
            setBackgroundColor(context.getResources().getColor(R.color.more_bottom_background_color_light_mode), context.getResources().getColor(R.color.more_bottom_text_color_light_mode), context.getResources().getColor(R.color.more_bottom_background_color_light_mode), context.getResources().getColor(R.color.more_bottom_background_name_color_light_mode), context.getResources().getColor(R.color.custom_bootom_nav_bar_inactive_light_mode));
        }
        // The overlay starts hiding before the action runs, so the out animation plays while the
        // chosen action starts.
        listviewMoreTabs.setOnItemClickListener((parent, view, position, rowId) -> {
            hide();

            // getItemAtPosition goes through the adapter's getItem, so position 0 yields the first
            // tab of the list even though that row is drawn as the profile row.
            Tab tab = (Tab) parent.getItemAtPosition(position);
            if (tab == null) return;

            // The negative ids -601, -602 and -600 pick built-in actions; any other id is
            // forwarded as a tab selection.
            switch (tab.getTappID()){
                case -601:
                    SlitteActivity.getInstance().openSlidingQRScanner();
                    break;

                case -602:

                    // Extras for a site view that asks for login, turns off push notifications and
                    // the in and out animations, and forces location selection.
                    Bundle bundleChaynscare = new Bundle();
                    bundleChaynscare.putString("INTENT_EXTRA_TITLE", null);
                    bundleChaynscare.putBoolean("INTENT_NOPUSHNOTIFICATION", true);
                    bundleChaynscare.putBoolean("INTENT_LOGIN", true);
                    bundleChaynscare.putString("TAPP_ID_URL", null);
                    bundleChaynscare.putBoolean("BUNDLE_SHOW_ANIMATION_IN", false);
                    bundleChaynscare.putBoolean("BUNDLE_SHOW_ANIMATION_OUT", false);
                    bundleChaynscare.putBoolean("BUNDLE_FORCE_SELECT_LOCATION", true);
                    bundleChaynscare.putString("INTENT_COLOR_MODE", "1");
                    bundleChaynscare.putString("INTENT_SITEID", "77892-13928");
                    bundleChaynscare.putString("INTENT_EXTRA_URL_EXTERN", "https://sites.example/" + "77892-13928");
                    SlitteActivity instance = SlitteActivity.getInstance();
                    // If another Tap is selected, select the first Tap.
                    if (TabManager.getINSTANCE().getCurrentTappId() != instance.getFirstTappId()) {
                        instance.selectFirstTapp();
                    }
                    instance.setChaynsSiteViewCreated(true);
                    instance.closeSlidingQRScanner();

                    // Handler() binds to the looper of the thread running this listener; the zero
                    // delay still defers creating the view to a later message, after this click
                    // handler has returned.
                    Handler hndlr = new Handler();
                    hndlr.postDelayed(() -> {
                        SlitteActivity.getInstance().createChaynsSiteView(bundleChaynscare);
                    }, 0);

                    break;

                case -600: {
                    // The preference screen opens with a slide-in-from-right transition; the cast
                    // needs context to be an Activity.
                    Intent intent = new Intent(SlitteActivity.getInstance(), SlittePreferenceActivity.class);
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_anim);
                    break;
                }

                default:
                    // Any other id selects the tab through the activity, using the TAPPID event
                    // type.
                    SlitteActivity.getInstance().onSelectTabEvent(new OnSelectTapEvent(tab.getTappID(), null, OnSelectTapEvent.TapEventType.TAPPID, false, false, false));
                    break;

            }
        });

        // The list's wrapper is added with listParams, aligned to the parent's bottom and lifted
        // by the bottom navigation height, so the list ends just above the navigation bar.
        LinearLayout listContainer = new LinearLayout(context);
        listContainer.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams listParentContainerParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        listParentContainerParams.weight = 1.0f;
        listParentContainerParams.topMargin = (int)context.getResources().getDimension(R.dimen.moretabs_listview_top_margin);
        listParentContainerParams.gravity = Gravity.BOTTOM;
        listContainer.setLayoutParams(listParentContainerParams);
        listContainer.addView(listviewMoreTabs);
        RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        listParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        listParams.bottomMargin = (int)context.getResources().getDimension(R.dimen.bottom_navigation_height);


        RelativeLayout.LayoutParams fillerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        fillerLayout = new LinearLayout(context);
        // Semi-transparent black fills the whole overlay; a tap on it asks the activity to hide
        // the overlay.
        fillerLayout.setBackgroundColor(Color.parseColor("#BB000000"));

        fillerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SlitteActivity.getInstance().hideMoreTabsView();
            }
        });

        // The backdrop is added before the list so the list draws over it.
        addView(fillerLayout, fillerLayoutParams);

        addView(listContainer, listParams);

        setAnimations();

        setVisibility(View.INVISIBLE);

        // Attachment is posted to the main looper, so the overlay joins the container only after
        // the current message finishes.
        if(container != null) {
            final MoreBottomTabs moreBottomTabs = this;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    container.addView(moreBottomTabs);
                }
            });
        }

        // Starts the out animations at once; the list's out listener sets the overlay GONE when it
        // ends.
        hide();
    }

    public ArrayList<Tab> getMoreTabsList() {
        return m_moreTabsList;
    }

    /**
     * Linear search of the constructor's list; returns the first tab with a matching id, or null
     * when none matches or the list is empty.
     */
    public Tab findTab(int tabId) {
        for (Tab tab : m_moreTabsList) {
            if (tab.getTappID() == tabId) {
                return tab;
            }
        }
        return null;
    }

    /**
     * Animates the list background to backgroundColor over the navigation animation duration,
     * starting from the current ColorDrawable color or from nameLineBackgroundColor when the
     * background is not a ColorDrawable; does nothing before the list exists.
     */
    public void setBackgroundColor(int backgroundColor, int textColor, int nameLineBackgroundColor, int nameBackgroundColor, int iconColor) {

        if (listviewMoreTabs == null) return;

        int startColor = nameLineBackgroundColor;

        Drawable d1 = listviewMoreTabs.getBackground();

        if(d1 instanceof ColorDrawable) {
            startColor = ((ColorDrawable) d1).getColor();
        }

        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, backgroundColor);
        colorAnimation.setDuration(getResources().getInteger(R.integer.navigation_animation_duration));
        // Each frame writes the interpolated ARGB value to the list background.
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                listviewMoreTabs.setBackgroundColor((Integer) animator.getAnimatedValue());
            }
        });

        // The start is posted to the main looper, so the animator and the view updates run on the
        // main thread even if this method is called from another thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                colorAnimation.start();
            }
        });

            // The adapter is notified only when one of the four stored colors changed, so repeated
            // calls with the same colors do not rebuild rows; getView then reads the new values.
            if (MoreBottomTabs.this.textColor != textColor || MoreBottomTabs.this.backgroundColor != backgroundColor || MoreBottomTabs.this.nameBackgroundColor != nameBackgroundColor || MoreBottomTabs.this.iconColor != iconColor) {
                MoreBottomTabs.this.textColor = textColor;
                MoreBottomTabs.this.iconColor = iconColor;
                MoreBottomTabs.this.backgroundColor = backgroundColor;
                MoreBottomTabs.this.nameBackgroundColor = nameBackgroundColor;
                mAdapter.notifyDataSetChanged();
            }
    }

    /**
     * After the swap, getCount and getItem use the new list, while findTab still searches the
     * constructor's list.
     */
    public void updateTabsList(ArrayList<Tab> tabs) {
        mAdapter.setTabsList(tabs);
        mAdapter.notifyDataSetChanged();
    }

    //-------------------- helper methods ----------------------------------------------------------

    public void updateUserImage() {


        // getChildAt counts visible children, so index 0 is the profile row only while the list is
        // scrolled to the top; any other row has no profileImage and the method returns.
        View view = listviewMoreTabs.getChildAt(0);
        if (view == null) return;

        CircleImageView profileImage = (CircleImageView) view.findViewById(R.id.profileImage);
        if (profileImage == null) return;

        String userImageLocalPath = FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.chaynsUserImage, "userimage.jpg");
        // With no stored file, the current image is left as it is.
        if (FileManager.existsFile(userImageLocalPath)) {

            File userImageFile = new File(userImageLocalPath);
            // Decoded to fit a square with user_image_height on each side.
            Bitmap userImageBitmap = decodeSampledBitmap(userImageFile.getAbsolutePath(), (int) SlitteApp.getAppContext().getResources().getDimension(R.dimen.user_image_height), (int) SlitteApp.getAppContext().getResources().getDimension(R.dimen.user_image_height));
            profileImage.setImageBitmap(userImageBitmap);
        }
    }

    /**
     * This Adapter is used to handle custom View for ListView items
     */
    private class MoreTabsArrayAdapter extends ArrayAdapter<Tab> {
        /**
         * The adapter's own list reference; setTabsList replaces it, and getCount, getItem and
         * getView all read it.
         */
        private java.util.ArrayList<Tab> tabsList;
        private Activity mContext;
        private int layoutResource;

        MoreTabsArrayAdapter(Context context, int textViewResourceId, ArrayList<Tab> mTabsList) {
            super(context, textViewResourceId, mTabsList);
            tabsList = mTabsList;
            // The cast needs an Activity, whose getLayoutInflater getView uses.
            mContext = (Activity) context;
            layoutResource = textViewResourceId;
        }

        /**
         * Every call inflates a fresh row, and convertView is not reused; position 0 gets the
         * profile layout and every other position gets the tab layout given to the constructor.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {

            LayoutInflater layInf = mContext.getLayoutInflater();
            View row = null;

            if(position == 0){
                // mainContainer supplies layout params for inflation, and false keeps the row
                // unattached so the ListView can add it.
                row = layInf.inflate(R.layout.extra_tab_first_layout, mainContainer, false);
                row.setBackgroundColor(nameBackgroundColor);

                // A stored user image is decoded and its container shown; without one, the first
                // tab's icon is set and the container hidden.
                FirstViewHolder firstViewHolder = new FirstViewHolder();
                firstViewHolder.ciUserProfile = (CircleImageView) row.findViewById(R.id.profileImage);
                firstViewHolder.llUserProfileImage = (LinearLayout) row.findViewById(R.id.llUserProfileImage);

                // A user image is stored locally

                if(FileManager.existsFile(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.chaynsUserImage, "userimage.jpg"))){

                    File userImageFile = new File(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.chaynsUserImage, "userimage.jpg"));

                    // The file is checked again after the path check; if this check fails, the
                    // image and its container keep their layout defaults.
                    if(userImageFile.exists()){
                        Bitmap userImage = decodeSampledBitmap(userImageFile.getAbsolutePath(), (int)SlitteApp.getAppContext().getResources().getDimension(R.dimen.user_image_height), (int)SlitteApp.getAppContext().getResources().getDimension(R.dimen.user_image_height));
                        firstViewHolder.ciUserProfile.setImageBitmap(userImage);
                        firstViewHolder.llUserProfileImage.setVisibility(View.VISIBLE);
                    }

                } else {

                    // The style stays null when the tab has none, and iconAsBitmap then receives
                    // null.
                    Iconify.FAIconStyle tabsListItemStyle = null;
                    if(tabsList.get(position).getIconStyle() != null){
                        tabsListItemStyle = Iconify.FAIconStyle.fromInt(tabsList.get(position).getIconStyle().intValue());
                    }
                    Bitmap grayIcon = SlitteActivity.getInstance().iconAsBitmap(tabsList.get(position).getIcon(), false, false, tabsListItemStyle);
                    firstViewHolder.ciUserProfile.setImageBitmap(grayIcon);
                    firstViewHolder.llUserProfileImage.setVisibility(View.GONE);

                }

                firstViewHolder.tvUserName = (TextView) row.findViewById(R.id.tvUserName);

                // First name A and last name B give "A B"; only A gives "A " with a trailing
                // space; with neither, the person id is shown.
                String firstName = LoginManager.getInstance().getFirstName();
                String lastName = LoginManager.getInstance().getLastName();

                String combinedName = "";

                if (!TextUtils.isEmpty(firstName)) combinedName += firstName + " ";
                if (!TextUtils.isEmpty(lastName)) combinedName += lastName;
                if (TextUtils.isEmpty(combinedName)) {
                    combinedName = LoginManager.getInstance().getPersonID();
                }

                firstViewHolder.tvUserName.setText(combinedName);
                firstViewHolder.tvUserName.setTextColor(textColor);

                row.setTag(firstViewHolder);

            } else {

                // Tab rows show the tab text in textColor, an optional badge and a tinted icon.
                row = layInf.inflate(layoutResource, mainContainer, false);
                ViewHolder viewHolder = new ViewHolder();

                // Any exception while binding is printed, and the row is still returned with
                // whatever was bound before it.
                try {
                    viewHolder.tvTab = (TextView) row.findViewById(R.id.tapp_text);
                    viewHolder.tvTab.setTextColor(textColor);
                    viewHolder.tvTab.setText(tabsList.get(position).getText());
                    viewHolder.ivTab = (ImageView) row.findViewById(R.id.tapp_icon);
                    viewHolder.tvBadge = (TextView) row.findViewById(R.id.badge);
                    viewHolder.rlBadgeContainer = (RelativeLayout) row.findViewById(R.id.rlBadge);

                    // A badge shows only when the tab has a suffix whose text value is non-empty;
                    // for a value of "3", the badge text is "3".
                    boolean badgeIsVisible = false;
                    Tab item = tabsList.get(position);
                    if(item != null){
                        if(item.getSuffix() != null && item.getSuffix().getText() != null && !TextUtils.isEmpty(item.getSuffix().getText().getValue())) {
                            String badgeValue = String.valueOf(item.getSuffix().getText().getValue());
                            badgeIsVisible = true;

                            viewHolder.tvBadge.setText(String.valueOf(badgeValue));

                        } else {
                            badgeIsVisible = false;
                        }
                    }
                    if(badgeIsVisible){
                        viewHolder.tvBadge.setVisibility(View.VISIBLE);
                        viewHolder.rlBadgeContainer.setVisibility(View.VISIBLE);
                    } else {
                        // INVISIBLE keeps the badge's space, so row layout stays the same whether
                        // or not a badge shows.
                        viewHolder.tvBadge.setVisibility(View.INVISIBLE);
                        viewHolder.rlBadgeContainer.setVisibility(View.INVISIBLE);
                    }

                    Iconify.FAIconStyle tabsListItemStyle = null;
                    if(tabsList.get(position).getIconStyle() != null){
                        tabsListItemStyle = Iconify.FAIconStyle.fromInt(tabsList.get(position).getIconStyle().intValue());
                    }
                    Bitmap grayIcon = SlitteActivity.getInstance().iconAsBitmap(tabsList.get(position).getIcon(), false, false, tabsListItemStyle);
                    // mutate gives this drawable its own state, so the SRC_ATOP color filter
                    // applies only to this row's icon.
                    BitmapDrawable ob = new BitmapDrawable(getResources(), grayIcon);
                    ob.mutate();
                    ob.setColorFilter(getResources().getColor(R.color.custom_bootom_nav_bar_inactive_light_mode), PorterDuff.Mode.SRC_ATOP);
                    viewHolder.ivTab.setImageDrawable(ob);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                row.setTag(viewHolder);
            }

            return row;
        }

        /**
         * Replaces the adapter's list; getCount and getItem read this reference, so rows and
         * clicks follow the new list.
         */
        public void setTabsList(ArrayList<Tab> tabs) {
            this.tabsList = tabs;
        }

        /**
         * The count is the full list size, including the item at position 0 that is drawn as the
         * profile row.
         */
        @Override
        public int getCount() {
            return tabsList.size();
        }

        @Override
        public Tab getItem(int position) {
            return tabsList.get(position);
        }

        /**
         * The row id is the position itself.
         */
        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Holders are stored as row tags; getView fills them but does not read them back.
         */
        class ViewHolder {
            private ImageView ivTab;
            private TextView tvTab;
            private TextView tvBadge;
            private RelativeLayout rlBadgeContainer;
        }

        class FirstViewHolder {
            private CircleImageView ciUserProfile;
            public LinearLayout llUserProfileImage;
            public TextView tvUserName;
        }
    }

    /**
     * Every animation runs 200 ms with no start offset; the in animations decelerate and the out
     * animations accelerate.
     */
    private void setAnimations(){

        listviewInAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_bottom);
        fillerLayoutInAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        listviewOutAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_to_bottom);
        fillerLayoutOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out);

        listviewInAnimation.setStartOffset(0);
        listviewInAnimation.setDuration(200);
        fillerLayoutInAnimation.setStartOffset(0);
        fillerLayoutInAnimation.setDuration(200);

        listviewOutAnimation.setStartOffset(0);
        listviewOutAnimation.setDuration(200);
        fillerLayoutOutAnimation.setStartOffset(0);
        fillerLayoutOutAnimation.setDuration(200);

        // Only the list's out animation has a listener; the backdrop's runs for the same time, so
        // both end together before the overlay turns GONE.
        listviewOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        fillerLayoutOutAnimation.setInterpolator(new AccelerateInterpolator());
        fillerLayoutInAnimation.setInterpolator(new DecelerateInterpolator());
        listviewOutAnimation.setInterpolator(new AccelerateInterpolator());
        listviewInAnimation.setInterpolator(new DecelerateInterpolator());

    }

    /**
     * Clears the flag so the next show sets INVISIBLE and the elevation again.
     */
    public void onResume() {
        mWasShown = false;
    }

    /**
     * The first call after construction or onResume sets INVISIBLE and a Z of 100 so the overlay
     * draws above its siblings; every call brings it to the front and marks the "more" item
     * selected.
     */
    public void show(){
        if (!mWasShown) {
            setVisibility(View.INVISIBLE);
            setZ(100.0f);
            mWasShown = true;
        }

        mainContainer.bringChildToFront(this);

        // The "more" item's index is passed to mark it as selected in the activity.
        SlitteActivity.getInstance().setSelectedTabPosition(SlitteActivity.getInstance().getCustomBottomNavigationView().getMoreItem().getIndex());
        // Posted so visibility and the in animations start on a later main-thread message, after
        // bringChildToFront and the selection change.
        this.post(new Runnable() {
            @Override
            public void run() {

            setVisibility(View.VISIBLE);
            listviewMoreTabs.startAnimation(listviewInAnimation);
            fillerLayout.startAnimation(fillerLayoutInAnimation);
            }
        });

    }

    /**
     * Only starts the out animations; the overlay stays visible for their 200 ms and turns GONE
     * when the list's animation ends.
     */
    public void hide(){

        listviewMoreTabs.startAnimation(listviewOutAnimation);
        fillerLayout.startAnimation(fillerLayoutOutAnimation);

    }

    /**
     * Decodes in two passes: bounds first, then pixels at a reduced sample size, so a large file
     * is never fully loaded.
     */
    private Bitmap decodeSampledBitmap(String path, int width, int height) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeFile fills outWidth and outHeight without allocating
        // pixels and returns null.
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, width, height);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Returns a power of two; for an 800x600 image and a 100x100 target it returns 4, giving a
     * 200x150 bitmap.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int width, int height) {

        // Raw height and width of image
        final int height2 = options.outHeight;
        final int width2 = options.outWidth;
        int inSampleSize = 1;

        // An image no larger than the target in both dimensions keeps a sample size of 1.
        if (height2 > height || width2 > width) {

            final int halfHeight = height2 / 2;
            final int halfWidth = width2 / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > height && (halfWidth / inSampleSize) > width) {
                // With halves 400 and 300: 400 and 300 exceed 100 so 2; 200 and 150 exceed 100 so
                // 4; 100 is not above 100, so the loop stops at 4.
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
}
