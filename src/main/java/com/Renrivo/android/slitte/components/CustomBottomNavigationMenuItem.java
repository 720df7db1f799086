/*
 * Builds one item of a custom bottom navigation bar. It inflates the item layout, draws the tab's
 * icon as a bitmap, shows an optional badge from the tab's suffix text, and tints the icon and
 * label for the selected or unselected state. A click first closes an open web dialog. It then
 * reports the item's index to the callback and asks the shared activity instance to switch, reload
 * or close tapps, or to open settings, the QR scanner or the discover page. Touch tracking records
 * the press point and treats an upward swipe as a request for the QR scanner. Only the selected
 * flag survives state saving.
 */
package com.Renrivo.android.slitte.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.icons.iconify.Iconify;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.SlittePreferenceActivity;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.web.WebDialog;

public class CustomBottomNavigationMenuItem extends FrameLayout implements View.OnClickListener, View.OnTouchListener {

    private ImageView icon;
    private TextView text;

    /**
     * Margins derived from the last touch-down point in onTouch and copied into the layout params
     * built in setSelection.
     */
    private int animTopMargin = 0;
    private int animLeftMargin = 0;
    private Tab tab;

    /**
     * Gate for clicks and touches, kept apart from View's enabled state because setEnabled and
     * isEnabled below use this field.
     */
    private boolean enabled;
    /**
     * Set only by the tab constructor; the XML constructor leaves it null.
     */
    private Context context;
    /**
     * Tracks whether the selection tint is applied; setSelection returns early while it is true,
     * so repeated calls don't rebuild the background.
     */
    private boolean selected;
    private Callback<Integer> clickCallback;
    private int tabIndex;
    /**
     * Marks the overflow item; clicking it calls hideShowMoreTabsView.
     */
    private boolean isMoreItem;
    private Animation anim_2;

    /**
     * Used when inflated from XML: it only builds the icon and label views and registers no click
     * or touch listener.
     */
    public CustomBottomNavigationMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        enabled = true;
        LayoutInflater event_list_inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = event_list_inflater.inflate(R.layout.layout_bnv_item, null);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        icon = (ImageView) view.findViewById(R.id.bnvItemIcon);
        text = (TextView) view.findViewById(R.id.bnvItemText);
    }

    /**
     * Builds an item for the tab tap; index and moreTab are kept for click handling, and
     * clickCallback may be null.
     */
    public CustomBottomNavigationMenuItem(Context context, Tab tap, boolean showOnlyIcons, Callback<Integer> clickCallback, int index, boolean moreTab) {
        super(context);
        this.context = context;
        enabled = true;
        this.clickCallback = clickCallback;
        this.tabIndex = index;
        this.isMoreItem = moreTab;
        LayoutInflater event_list_inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = event_list_inflater.inflate(R.layout.layout_bnv_item, null);
        // The listeners go on the inflated child, not on this frame, so clicks and touches arrive
        // through that view.
        view.setClickable(true);
        view.setOnClickListener(this);
        view.setOnTouchListener(this);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        icon = (ImageView) view.findViewById(R.id.bnvItemIcon);
        text = (TextView) view.findViewById(R.id.bnvItemText);

        tab = tap;
        if (tap != null) {
            text.setText(tap.getText());

            // A tab without an icon name falls back to fa-plus; a null icon style leaves style
            // null, and it is passed as is to iconAsBitmap.
            String iconText = tap.getIcon() != null ? tap.getIcon() : "fa-plus";
            Iconify.FAIconStyle style = null;

            if(tap.getIconStyle() != null) {
                style = Iconify.FAIconStyle.fromInt(tap.getIconStyle());
            }

            Bitmap bitmap = SlitteActivity.getInstance().iconAsBitmap(iconText, true, false, style);
            BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
            icon.setImageDrawable(drawable);
        }
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        // In icon-only mode the label is removed from layout and the icon grows to 36 dp square,
        // for example 72 px at a density of 2.0.
        if(showOnlyIcons) {
            text.setVisibility(GONE);
            ViewGroup.LayoutParams params = icon.getLayoutParams();
            DisplayMetrics dm = getResources().getDisplayMetrics();
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, dm);
            params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, dm);
            icon.setLayoutParams(params);
        }
        anim_2 = AnimationUtils.loadAnimation(context, R.anim.zoom_in);
        // Shows or hides the badge from the tab's suffix straight away.
        setBadge(tap);
    }

    /**
     * Takes the badge text from suffix.text.value; a missing link anywhere in that chain or an
     * empty value gives null, which hides the badge.
     */
    public void setBadge(Tab tap) {
        tab = tap;
        String text = null;
        if(tab != null && tab.getSuffix() != null && tab.getSuffix().getText() != null
                && !TextUtils.isEmpty(tab.getSuffix().getText().getValue())) {
            text = tab.getSuffix().getText().getValue();
        }
        setBadge(text);
    }

    /**
     * A count of zero or below hides the badge; 5 becomes the text "5".
     */
    public void setBadge(int count) {
        setBadge(count > 0 ? String.valueOf(count) : null);
    }
    /**
     * The badge view is created lazily inside bnvItemContainer the first time non-empty text
     * arrives, and after that it is only shown or hidden, so each item holds at most one badge
     * view.
     */
    public void setBadge(String count) {
        TextView rl_notifications_count = (TextView) findViewById(R.id.bnvItemBadge);
        if (count != null && !count.isEmpty()) {
            if (rl_notifications_count == null) {
                ViewGroup bnvItemContainer = (ViewGroup) findViewById(R.id.bnvItemContainer);
                rl_notifications_count = (TextView) LayoutInflater.from(context).inflate(R.layout.badge_layout_chayns, bnvItemContainer, false);
                bnvItemContainer.addView(rl_notifications_count);
            }

            // Text and visibility are changed only when they differ, which avoids needless
            // relayouts.
            if (!rl_notifications_count.getText().equals(count)) {
                rl_notifications_count.setText(count);
            }

            if (rl_notifications_count.getVisibility() != View.VISIBLE) {
                rl_notifications_count.setVisibility(View.VISIBLE);
            }
        } else {
            if (rl_notifications_count != null) {
                rl_notifications_count.setVisibility(GONE);
            }
        }
    }

    /**
     * Tints the drawable for the current selected flag and sets it as the icon. A selected item
     * gets the dark-mode colour when this is the chayns app and either dark mode is on or a
     * created site view uses a dark location colour mode. Otherwise it gets the default scheme
     * colour, which is also applied to the label. An unselected item gets the inactive colour.
     */
    public void setIcon(Drawable drawable) {
        // mutate() gives this drawable its own state, so the colour filter does not spread to
        // other drawables that share it.
        drawable.mutate();
        if (selected) {
            if(SlitteApp.isChaynsApp() && (SlitteApp.isDarkModeOn(context) || (SlitteActivity.getInstance() != null && SlitteActivity.getInstance().isChaynsSiteViewCreated() && SlitteActivity.getInstance().getLocationColorMode() == ColorManager.MODE.DARK))) {
                drawable.setColorFilter(getResources().getColor(R.color.custom_bootom_nav_bar_active_dark_mode), PorterDuff.Mode.SRC_ATOP);
            } else {
                drawable.setColorFilter(SlitteApp.getDefaultColorSchemeColor(), PorterDuff.Mode.SRC_ATOP);
                text.setTextColor(SlitteApp.getDefaultColorSchemeColor());
            }
        } else {
            int color = getResources().getColor(R.color.custom_bootom_nav_bar_inactive_light_mode);
            drawable.mutate();
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        this.icon.setImageDrawable(drawable);
    }

    public Drawable getIcon() {
        return icon.getDrawable();
    }

    public void setIconPadding(int padding) {
        icon.setPadding(padding, padding, padding, padding);
    }

    public void setText(String text) {
        this.text.setText(text);
    }

    public Tab getTab() {
        return tab;
    }

    /**
     * Replaces the tab without touching the icon, label or badge.
     */
    public void setTab(Tab tap) {
        this.tab = tap;
    }

    /**
     * Keeps View's selected state and this item's tint in step; the private methods below do the
     * visual work.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            setSelection();
        } else {
            clearSelection();
        }
    }

    @Override
    public void onClick(View v) {

        // While the web dialog is showing, a tap only dismisses it.
        if(WebDialog.getInstance().isWebDialogIsShown()) {
            WebDialog.getInstance().dismissWithAnimation();
            return;
        }

        if(!enabled) {
            return;
        }

        // The callback runs before any routing, including for items that have no tab.
        if(clickCallback != null) {
            clickCallback.callback(tabIndex);
        }

        SlitteActivity slitteActivity = SlitteActivity.getInstance();

        // A null tab only calls hideShowMoreTabsView, and only when this is the more item.
        if(tab == null) {
            if (isMoreItem) {
                slitteActivity.hideShowMoreTabsView();
            }
            return;
        } else if(tab.getTappID() == slitteActivity.getSmartClientTappId()) {
            slitteActivity.selectSmartClient();
        } else if(tab.getTappID() == TabManager.getINSTANCE().getCurrentTappId() && tab.getTappID() == slitteActivity.getLastSelectedTappId()) {
            if(!slitteActivity.isChaynsSiteViewVisible()) {
                slitteActivity.forceReloadTapp();
            } else {
                if(slitteActivity.getFirstTappId() == tab.getTappID()) {
                    slitteActivity.closeChaynsSiteView();
                }
            }
        } else {
            // Three reserved IDs open settings, the QR scanner or the discover page; any other ID
            // goes to the activity as a selection by tapp ID.
            switch (tab.getTappID()) {
                case -600:
                    startSettingsActivity(slitteActivity);
                    break;
                case -601:
                    startQRScannerActivity(slitteActivity);
                    break;
                case -602:
                    open_discover_page(slitteActivity);
                    break;
                default:
                    SlitteActivity.getInstance().onSelectTabEvent(new OnSelectTapEvent(tab.getTappID(),null ,OnSelectTapEvent.TapEventType.TAPPID,  false ,false, false));
                    break;
            }
        }

        // After routing a tab from the more list, hideShowMoreTabsView is called as well.
        if(isMoreItem) {
            slitteActivity.hideShowMoreTabsView();
        }

    }

    /**
     * Opens the discover site in a site view. The bundle names the site from the
     * create_site_siteid string and gives its URL, and it asks for login, no push notification, no
     * in or out animation, colour mode "1" and a forced location selection.
     */
    private void open_discover_page(SlitteActivity slitteActivity) {
        Bundle bundle = new Bundle();

        String siteID = getResources().getString(R.string.create_site_siteid);

        bundle.putString("INTENT_EXTRA_TITLE", null);
        bundle.putBoolean("INTENT_NOPUSHNOTIFICATION", true);
        bundle.putBoolean("INTENT_LOGIN", true);
        bundle.putString("TAPP_ID_URL", null);
        bundle.putBoolean("BUNDLE_SHOW_ANIMATION_IN", false);
        bundle.putBoolean("BUNDLE_SHOW_ANIMATION_OUT", false);
        bundle.putBoolean("BUNDLE_FORCE_SELECT_LOCATION", true );
        bundle.putString("INTENT_COLOR_MODE", "1");
        bundle.putString("INTENT_SITEID", siteID);
        bundle.putString("INTENT_EXTRA_URL_EXTERN", "https://chayns.net/" + siteID);

        SlitteActivity a = SlitteActivity.getInstance();
        // Switches to the first tapp when another one is current, and marks the site view as
        // created before it is built.
        if(TabManager.getINSTANCE().getCurrentTappId() != a.getFirstTappId()) {
            a.selectFirstTapp();
        }
        a.setChaynsSiteViewCreated(true);
        a.closeSlidingQRScanner();
        // A zero-delay post queues the creation on this thread's looper, so it runs only after the
        // current click handling returns.
        Handler mHandler = new Handler();
        mHandler.postDelayed(() -> SlitteActivity.getInstance().createChaynsSiteView(bundle), 0);
    }

    private void startQRScannerActivity(SlitteActivity slitteActivity) {
        slitteActivity.openSlidingQRScanner();
    }

    /**
     * context must be an Activity here, because it is cast for the slide-in transition.
     */
    private void startSettingsActivity(SlitteActivity slitteActivity) {
        Intent intent_preference = new Intent(SlitteActivity.getInstance(), SlittePreferenceActivity.class);
        context.startActivity(intent_preference);
        ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_anim);
    }

    /**
     * Does nothing when the item is already selected, or when it is the first item while the
     * activity shows a site view, which leaves that item untinted.
     */
    private void setSelection() {
        if (selected) {
            return;
        }

        if(tabIndex == 0 && SlitteActivity.getInstance().isChaynsSiteView()) {
            return;
        }

        selected = true;

        // Any earlier background layer is removed before a new one is added at negative Z, so
        // repeated selections don't stack layers behind the icon.
        RelativeLayout rl = (RelativeLayout) this.findViewById(R.id.bnv_menuitem_rl);

        if(rl != null) {
            this.removeView(rl);
        }

        rl = new RelativeLayout(context);
        rl.setId(R.id.bnv_menuitem_rl);
        rl.setZ(-10.0f);
        this.addView(rl, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Sized from bnv_menuitem_bg_width and offset by the margins captured in onTouch.
        RelativeLayout.LayoutParams itemLayoutParams = new RelativeLayout.LayoutParams(( int ) getResources().getDimension(R.dimen.bnv_menuitem_bg_width), ( int ) getResources().getDimension(R.dimen.bnv_menuitem_bg_width));
        itemLayoutParams.topMargin = animTopMargin;
        itemLayoutParams.leftMargin = animLeftMargin;

        Drawable drawable = icon.getDrawable();

        if (selected) {
            if(SlitteApp.isChaynsApp() && (SlitteApp.isDarkModeOn(context) || (SlitteActivity.getInstance() != null && SlitteActivity.getInstance().isChaynsSiteViewCreated() && SlitteActivity.getInstance().getLocationColorMode() == ColorManager.MODE.DARK))) {
                int color = getResources().getColor(R.color.custom_bootom_nav_bar_active_dark_mode);
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                text.setTextColor(color);
            } else {
                drawable.setColorFilter(SlitteApp.getDefaultColorSchemeColor(), PorterDuff.Mode.SRC_ATOP);
                text.setTextColor(SlitteApp.getDefaultColorSchemeColor());
            }
        } else {
            int color = getResources().getColor(R.color.custom_bootom_nav_bar_inactive_light_mode);
            drawable.mutate();
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            text.setTextColor(color);
        }
    }

    /**
     * Hides the background view if there is one, then recolours the label and re-tints the current
     * icon through setIcon with selected now false.
     */
    private void clearSelection() {
        View view = findViewById(R.id.bnv_menuitem_bg);
        if(view != null) {
            view.setAnimation(null);
            view.setVisibility(GONE);
        }
        selected = false;
        Drawable drawable = icon.getDrawable();
        int color = getResources().getColor(R.color.custom_bootom_nav_bar_inactive_light_mode);
        text.setTextColor(color);
        setIcon(drawable);
    }

    /**
     * Touch-down position, kept from ACTION_DOWN to ACTION_UP to measure the swipe.
     */
    private float mInitialMotionX;
    private float mInitialMotionY;

    /**
     * Returning false never consumes the event, so the view's own touch handling still produces
     * onClick.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(!enabled) {
            return false;
        }

        final int action = event.getAction();
        final float x = event.getX();
        final float y = event.getY();
        // dy is measured against the stored down point; it is only used on ACTION_UP.
        float dy = y - mInitialMotionY;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mInitialMotionX = x;
                mInitialMotionY = y;
                float width = getResources().getDimension(R.dimen.bnv_menuitem_bg_width);
                float halfOfbnavlRowHeight = (width / 2.0f);
                float bottomNavIconWidth = getResources().getDimension(R.dimen.bottom_navigation_icon_width);
                int minMargin = -(int) (bottomNavIconWidth / 2);
                int left = (int) (mInitialMotionX - bottomNavIconWidth);
                left = Math.max(left, minMargin);
                left = Math.min(left, minMargin);

                int left_margin = (int) halfOfbnavlRowHeight;
                animLeftMargin = left + left_margin;

                int top = (int) (mInitialMotionY - bottomNavIconWidth);

                top = Math.max(top, minMargin);
                top = Math.min(top, minMargin);
                animTopMargin = top + left_margin;
                break;
            case MotionEvent.ACTION_UP:
                // swipe up on the item opens the QR scanner
                if (dy < -100) {
                    // For example, down at y=150 and up at y=30 gives dy=-120, below the -100
                    // pixel threshold, so the scanner opens; ending at y=60 (dy=-90) does not.
                    SlitteActivity.getInstance().openSlidingQRScanner();
                }
                mInitialMotionX = 0;
                mInitialMotionY = 0;
                break;
            default:
                break;
        }
        return false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Overrides View.setEnabled without calling super, so Android still treats the view as enabled
     * and only this item's click and touch handlers check the flag.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Replaces the icon by name with no style; the new bitmap stays untinted until setIcon or a
     * selection change recolours it.
     */
    public void setIconText(String icon_value) {
        Bitmap bitmap = SlitteActivity.getInstance().iconAsBitmap(icon_value, true, false, null);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        icon.setImageDrawable(drawable);
    }

    /**
     * Only the selected flag is saved, written as 1 or 0.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.selected = selected == true ? 1 : 0;
        return ss;
    }

    /**
     * Restores the flag without re-tinting, and while the flag is true a later setSelected(true)
     * returns early from setSelection.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        this.selected = (ss.selected == 1);
        requestLayout();

    }

    /**
     * Parcel form of the saved state: the superclass state followed by one int.
     */
    private static class SavedState extends BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR =
                new ClassLoaderCreator<SavedState>() {

                    @Override
                    public SavedState createFromParcel(Parcel parcel, ClassLoader loader) {
                        try {
                            return new SavedState(parcel, loader);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    public SavedState createFromParcel(Parcel source) {
                        return new SavedState(source);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
        private int selected;

        private SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            readState(in);
        }

        private SavedState(Parcel in, ClassLoader loader) {
            super(in, loader);
            readState(in);
        }

        /**
         * Must read exactly what writeToParcel appends after the super state, in the same order.
         */
        private void readState(Parcel in) {
            selected = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(selected);
        }

        @Override
        public String toString() {
            return CustomBottomNavigationMenuItem.class.getSimpleName() + '.' + SavedState.class.getSimpleName() + '{'
                    + Integer.toHexString(System.identityHashCode(this)) + " selected=" + selected + "}";
        }
    }

    public boolean isMoreItem() {
        return isMoreItem;
    }

    /**
     * Returns the index given at construction, the same value passed to clickCallback.
     */
    public int getIndex() {
        return tabIndex;
    }
}
