/*
 * Shows and edits the push notification settings. A ListView holds a master row at position 0 and
 * one three-state row per push type loaded from SettingsManager. When SlitteApp.isChaynsApp() is
 * true, a RecyclerView of per-site push data from MyChaynsPushManager is shown below it. Tapping a
 * type row opens a multi-select WebDialog, and its callback writes the chosen channels back into
 * the row and the master row. onCreate also starts SlitteDataService, whose later
 * OnUpdateCompleteEvent refreshes the site rows while the activity is registered on the EventBus,
 * from onResume to onStop. onStop saves every row and both site data sets, then sends them.
 */
package com.Renrivo.android.slitte;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Renrivo.android.chayns.api.models.PushSetting;
import com.Renrivo.android.chayns.api.models.PushType;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.slitte.adapters.PreferenceAdapter;
import com.Renrivo.android.slitte.adapters.SitesPushPreferenceAdapter;
import com.Renrivo.android.slitte.data.model.MyChaynsPushDatas;
import com.Renrivo.android.slitte.data.model.ThreeStateCheckBoxPreference;
import com.Renrivo.android.slitte.events.OnBackPressedEvent;
import com.Renrivo.android.slitte.events.OnUpdateCompleteEvent;
import com.Renrivo.android.slitte.manager.MyChaynsPushManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.WebDialog;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity list push notification settings
 */
public class NewPushPreferenceActivity extends BaseActivity implements AdapterView.OnItemClickListener, SitesPushPreferenceAdapter.PushChanges {

    /**
     * Position 0 is always the master row built in initPrefs, and positions 1..n are the push type
     * rows, so every loop over type rows starts at index 1.
     */
    private PreferenceAdapter preferenceAdapter;

    /**
     * Stays null until setUpSitesRecyclerView runs, which only happens in chayns mode, so every
     * later use checks it for null first.
     */
    private RecyclerView rvSitePush;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the entry animation slides in from the right; onBackPressed
        // plays the matching slide out to the right.
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference);


        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // Outside chayns mode the background comes from ColorManager; inside it, dark is used when
        // SlitteActivity reports a DARK location color mode or the system dark mode is on.
        ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
        if (!SlitteApp.isChaynsApp()) {
            viewGroup.setBackgroundColor(ColorManager.getINSTANCE().getTappBackground());
        } else {
            if ((SlitteActivity.getInstance() != null && SlitteActivity.getInstance().getLocationColorMode() == ColorManager.MODE.DARK)
                    || SlitteApp.isDarkModeOn(this)) {
                viewGroup.setBackgroundColor(Color.parseColor("#1E1E1E"));
            } else {
                viewGroup.setBackgroundColor(Color.parseColor("#F9F9F9"));
            }
        }

        final ScrollView mainScroll = (ScrollView) this.findViewById(R.id.mainScroll);

        // Below API 23 the scroll view gets top padding equal to the status bar height plus the
        // theme's action bar size. For example, a 24 px status bar and a 56 px action bar give 80
        // px of padding.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // apply manual padding to root view on older androids...
            TypedValue tv = new TypedValue();
            int padding = SlitteApp.getStatusBarHeight();

            if (this.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                padding += TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            }

            if (mainScroll != null) {
                mainScroll.setPadding(0, padding, 0, 0);
            }

        }


        // Starts with an empty list; initPrefs fills it once the adapter is attached to the
        // ListView.
        preferenceAdapter = new PreferenceAdapter(getApplicationContext(), R.id.lvPushPreferences, new ArrayList<ThreeStateCheckBoxPreference>());

        final ListView listView = (ListView) this.findViewById(R.id.lvPushPreferences);
        listView.setAdapter(preferenceAdapter);
        listView.setOnItemClickListener(this);

        // Must run after setAdapter, because it only fills preferenceAdapter and notifies it.
        initPrefs();

        // Asks the data service for site push data. A failure to start is caught and logged so the
        // screen still opens, and any result arrives later through onUpdateCompleteEvent.
        Intent chaynsIntent = new Intent(SlitteApp.getAppContext(), SlitteDataService.class);
        chaynsIntent.putExtra("GET_MYCHAYNS_PUSH", 1);
        try {
            SlitteApp.getAppContext().startService(chaynsIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextView tvSitesTitle = (TextView) findViewById(R.id.tvSitesTitle);
        TextView tvPushTitle = (TextView) findViewById(R.id.tvPushTitle);
        // Same dark test as the background choice, so the titles match the background.
        boolean useDarkMode = (SlitteActivity.getInstance() != null && SlitteActivity.getInstance().getLocationColorMode() == ColorManager.MODE.DARK)
                || SlitteApp.isDarkModeOn(this);
        // The ColorManager menu color is used outside chayns mode. Inside it, titles are white in
        // dark mode and the default scheme color otherwise.
        int menuTextColor = ColorManager.getINSTANCE().getMenuActiveIcon();
        if (SlitteApp.isChaynsApp()) {
            if (useDarkMode) {
                menuTextColor = Color.WHITE;
            } else {
                menuTextColor = SlitteApp.getDefaultColorSchemeColor();
            }
        }
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.white)));
        tvSitesTitle.setTextColor(menuTextColor);
        tvPushTitle.setTextColor(menuTextColor);
        // The site section stays hidden unless this runs and finds stored data.
        if (SlitteApp.isChaynsApp()) {
            setUpSitesRecyclerView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with the unregister in onStop; without it, data service updates would not refresh
        // the site rows.
        EventBus.getInstance().register(this);
        // Any WebDialog left open is reset on resume and again on pause, so a dialog from a past
        // visit does not stay on screen.
        if (WebDialog.getInstance().getWebViewDialog() != null) {
            WebDialog.getInstance().returnDefaultValue();
            WebDialog.getInstance().resetWebDialogs();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (WebDialog.getInstance().getWebViewDialog() != null) {
            WebDialog.getInstance().returnDefaultValue();
            WebDialog.getInstance().resetWebDialogs();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // While a web dialog is shown, back only posts OnBackPressedEvent for the dialog side to
        // handle, and the activity stays open. Otherwise the activity finishes with the slide-out
        // animation.
        if (WebDialog.getInstance().isWebDialogIsShown()) {
            EventBus.getInstance().post(new OnBackPressedEvent());
        } else {

            super.onBackPressed();
            overridePendingTransition(R.anim.no_anim, R.anim.slide_out_to_right);
        }
    }

    /** The data service completed the followed sites' names and icons: the rows show them. */
    @Subscribe
    public void onUpdateCompleteEvent(OnUpdateCompleteEvent event) {
        // Redraws the site rows with the names and icons that arrived.
        if (rvSitePush != null && rvSitePush.getAdapter() != null) {
            rvSitePush.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Skips the master row at index 0, whose PushSetting is created locally in initPrefs
        // rather than loaded for a push type.
        for (int i = 1; i < preferenceAdapter.getCount(); i++) {
            ThreeStateCheckBoxPreference preference = preferenceAdapter.getItem(i);
            SettingsManager.getINSTANCE().savePushSetting(preference.getSettings());
        }
        try {
            // Sends only after each type row's setting has been saved above. Site data is likewise
            // saved from the adapter before sendMyChaynsPush.
            SettingsManager.getINSTANCE().sendPushSettings();
            if (rvSitePush != null && rvSitePush.getAdapter() != null) {
                MyChaynsPushDatas datas = ((SitesPushPreferenceAdapter) rvSitePush.getAdapter()).getPushData();
                MyChaynsPushManager.getINSTANCE().saveMyChaynsPush(datas);
            }
            MyChaynsPushManager.getINSTANCE().sendMyChaynsPush();
            // Ends the EventBus registration made in onResume.
            EventBus.getInstance().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow goes through onBackPressed, so it also forwards to an open web
        // dialog.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Key 0 marks the master row; every other key is a push type id.
        ThreeStateCheckBoxPreference preferences = preferenceAdapter.getItem(position);
        if (preferences == null) {
            return;
        }
        switch (preferences.getKey()) {
            case 0: // de/activate everything
                //noinspection ConstantConditions
                preferences.setActivePush(!preferences.getActivePush());

                for (int i = 1; i < preferenceAdapter.getCount(); i++) {
                    ThreeStateCheckBoxPreference preference = preferenceAdapter.getItem(i);
                    if (preference != null) {
                        preference.setEnabled(preferences.getActivePush());
                        SettingsManager.getINSTANCE().savePushSetting(preference.getSettings());
                    }
                }
                preferenceAdapter.notifyDataSetChanged();
                break;
            default: {
                // Rows disabled by the master switch ignore taps.
                if (!preferences.isEnabled()) {
                    return;
                }
                // The speech option is offered only when the row has a non-null speech value.
                final boolean speechAvailable = preferences.getActiveSpeech() != null;

                // Builds the dialog config: a save button (buttonType 1), a cancel button
                // (buttonType -1) and a multi-select list with display, sound and vibration, plus
                // speech when available. Each item is preselected from the row's current state and
                // tagged with its NotificationModes value.
                final String json = "{"
                        + "\"buttons\":["
                        + "{"
                        + "\"text\": \"" + getString(R.string.save) + "\","
                        + "\"buttonType\": 1"
                        + "},"
                        + "{"
                        + "\"text\": \"" + getString(R.string.cancel) + "\","
                        + "\"buttonType\": -1"
                        + "}"
                        + "],"
                        + "\"callType\":174,"
                        + "\"message\":\"\","
                        + "\"multiselect\":true,"
                        + "\"preventCloseOnClick\":false,"
                        + "\"quickfind\":false,"
                        + "\"list\": ["
                        + "{"
                        + "\"name\":\"" + getString(R.string.title_push_display) + "\","
                        + "\"isSelected\": " + preferences.getActivePush() + ", "
                        + "\"value\": " + NotificationModes.DISPLAY
                        + "},"
                        + "{"
                        + "\"name\":\"" + getString(R.string.title_push_sound) + "\","
                        + "\"isSelected\": " + preferences.getActiveSound() + ", "
                        + "\"value\": " + NotificationModes.SOUND
                        + "},"
                        + "{"
                        + "\"name\":\"" + getString(R.string.title_push_vibration) + "\","
                        + "\"isSelected\": " + preferences.getActiveVibrate() + ", "
                        + "\"value\": " + NotificationModes.VIBRATION
                        + "}"
                        + (speechAvailable
                        ? "," + "{"
                        + "\"name\":\"" + getString(R.string.title_push_language) + "\","
                        + "\"isSelected\": " + preferences.getActiveSpeech() + ", "
                        + "\"value\": " + NotificationModes.SPEECH
                        + "}"
                        : "")
                        + "]"
                        + "}";

                // Runs when the dialog closes. A null result, a missing buttonType, cancel (-1) or
                // a missing selection leaves the row unchanged.
                Callback<JsonObject> callback = result -> {

                    if (result == null) {
                        return;
                    }
                    if (!result.has("buttonType") || result.get("buttonType").getAsInt() == -1 || !result.has("selection")) {
                        return;
                    }
                    // All flags start false, so any option missing from the selection is turned
                    // off. For example, selection [{value:0},{value:2}] gives display true, sound
                    // false, vibration true and speech false.
                    boolean active = false;
                    boolean sound = false;
                    boolean vibration = false;
                    boolean speech = false;

                    JsonArray selection = result.getAsJsonArray("selection");
                    for (JsonElement jsonElement : selection) {
                        JsonObject selectionJson = jsonElement.getAsJsonObject();

                        if (selectionJson.has("value")) {
                            switch (selectionJson.get("value").getAsInt()) {
                                case NotificationModes.DISPLAY:
                                    active = true;
                                    break;
                                case NotificationModes.SOUND:
                                    sound = true;
                                    break;
                                case NotificationModes.VIBRATION:
                                    vibration = true;
                                    break;
                                case NotificationModes.SPEECH:
                                    speech = true;
                                    break;
                                default:
                                    break;
                            }
                        }

                    }
                    //noinspection ConstantConditions
                    preferences.setActivePush(active);
                    preferences.setActiveSound(sound);
                    preferences.setActiveVibrate(vibration);
                    // Speech is written only when it was offered, so a null speech value stays
                    // null.
                    if (speechAvailable) {
                        preferences.setActiveSpeech(speech);
                    }

                    // Checks whether any type row still has any channel on; a null speech value
                    // counts as off.
                    boolean allIsFalse = true;

                    for (int i = 1; i < preferenceAdapter.getCount(); i++) {
                        ThreeStateCheckBoxPreference preference = preferenceAdapter.getItem(i);
                        if (preference != null && (preference.getActivePush() || preference.getActiveSound() || preference.getActiveVibrate() || (preference.getActiveSpeech() != null && preference.getActiveSpeech()))) {
                            allIsFalse = false;
                            break;
                        }
                    }

                    ThreeStateCheckBoxPreference mainPreference = preferenceAdapter.getItem(0);
                    if (mainPreference != null) {
                        // If no type row has a channel on, the master row is disabled; otherwise
                        // its push flag is set. Either way its setting is saved.
                        if (allIsFalse) {
                            mainPreference.setEnabled(false);
                        } else {
                            mainPreference.setActivePush(true);
                        }
                        SettingsManager.getINSTANCE().savePushSetting(mainPreference.getSettings());
                    }
                    preferenceAdapter.notifyDataSetChanged();
                    // Saves the edited row after the master row, then the list is redrawn.
                    SettingsManager.getINSTANCE().savePushSetting(preferences.getSettings());
                };

                // Gson turns the JSON text into generic maps and lists, which are passed as the
                // dialog parameter.
                final Object parameter = new Gson().fromJson(json, Object.class);
                WebDialog.getInstance().createWebDialog(NewPushPreferenceActivity.this, callback, false, false, false, null, parameter, null);
            }
            break;
        }
    }

    private void initPrefs() {
        // With no push types the adapter stays empty, so no master row exists and the loop in
        // onStop saves nothing.
        List<PushType> pushTypes = SettingsManager.getINSTANCE().getPushTypes();
        if (pushTypes == null || pushTypes.size() <= 0) {
            return;
        }

        List<ThreeStateCheckBoxPreference> preferenceList = new ArrayList<>();

        // The master row's setting is a fresh PushSetting with key 0, not one loaded from
        // SettingsManager.
        PushSetting mainPushSetting = new PushSetting();
        preferenceList.add(new ThreeStateCheckBoxPreference(getString(R.string.STR_SETTINGS_notification), getString(R.string.STR_SETTINGS_notification_summary), 0, mainPushSetting));

        int noDisplay = 0;

        for (int i = 0; i < pushTypes.size(); i++) {

            // Types without a stored setting get no row, but they still count in pushTypes.size()
            // below. For example, with 3 types, one without a setting and two with display off,
            // noDisplay is 2, not 3, so the master display is set to true.
            PushSetting pushSetting = SettingsManager.getINSTANCE().getPushSetting(pushTypes.get(i).getId());
            if (pushSetting == null) {
                continue;
            }
            if (!pushSetting.isDisplay()) {
                noDisplay++;
            }
            preferenceList.add(new ThreeStateCheckBoxPreference(pushTypes.get(i).getName(), pushTypes.get(i).getSummary(), pushTypes.get(i).getId(), pushSetting));
        }

        // Only when every type has display off does the master start off, with all type rows
        // disabled.
        if (noDisplay == pushTypes.size()) {
            mainPushSetting.setDisplay(false);
            for (int i = 1; i < preferenceList.size(); i++) {
                preferenceList.get(i).setEnabled(false);
            }
        } else {
            mainPushSetting.setDisplay(true);
        }

        // Clearing first keeps the list from holding duplicate rows if this runs again.
        preferenceAdapter.clear();
        preferenceAdapter.addAll(preferenceList);
        preferenceAdapter.notifyDataSetChanged();
    }

    private void setUpSitesRecyclerView() {

        rvSitePush = (RecyclerView) findViewById(R.id.lvSitesPreferences);
        // If there is no stored data or no view, the method returns before rlPushSites is made
        // visible, so the site section stays in its layout default.
        final MyChaynsPushDatas datas = MyChaynsPushManager.getINSTANCE().getMyChaynsPushDatas();

        if (datas == null || rvSitePush == null) {
            return;
        }

        SitesPushPreferenceAdapter sitesPushPreferenceAdapter = new SitesPushPreferenceAdapter(datas);
        rvSitePush.setLayoutManager(new LinearLayoutManager(this));
        rvSitePush.setAdapter(sitesPushPreferenceAdapter);
        // Nested scrolling is turned off so the list scrolls with the outer ScrollView rather than
        // on its own.
        rvSitePush.setHasFixedSize(true);
        rvSitePush.setNestedScrollingEnabled(false);
        RelativeLayout rlPushSites = (RelativeLayout) findViewById(R.id.rlPushSites);
        if (rlPushSites != null) {
            rlPushSites.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets up "swipe to delete" for the site list, drawing a red background with a delete icon behind the swiped item.
     */
    private void setUpItemTouchHelper() {

        // No drag directions and a left swipe only.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

            Drawable background;
            Drawable xMark;
            int xMarkMargin;
            // Drawables and the margin are loaded on the first draw and cached in these fields;
            // initiated prevents reloading.
            boolean initiated;

            private void init() {
                background = new ColorDrawable(Color.RED);
                xMark = ContextCompat.getDrawable(NewPushPreferenceActivity.this, R.drawable.chayns_site_push_delete_icon);
                if (xMark != null) {
                    xMark.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP));
                }
                xMarkMargin = (int) NewPushPreferenceActivity.this.getResources().getDimension(R.dimen.chayns_push_swipe_gesture_icon_margin);
                initiated = true;
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Defers to the swipe directions given in the constructor.
                return super.getSwipeDirs(recyclerView, viewHolder);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Returning false refuses every move, so rows cannot be reordered.
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                // The row is removed by adapter position; the adapter's PushChanges callbacks
                // report removals back to this activity.
                int adapterPosition = viewHolder.getAdapterPosition();
                SitesPushPreferenceAdapter sitesPushPreferenceAdapter = (SitesPushPreferenceAdapter) rvSitePush.getAdapter();
                if (sitesPushPreferenceAdapter != null) {
                    sitesPushPreferenceAdapter.remove(adapterPosition);
                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // During a left swipe dX is negative, so the red background spans from right + dX
                // to right. With right at 1080 and dX at -200, it covers x 880..1080.
                View itemView = viewHolder.itemView;

                // skip view holders that no longer have an adapter position
                if (viewHolder.getAdapterPosition() == -1) {
                    // A position of -1 means the holder is no longer bound, for example while an
                    // item is being removed, so nothing is drawn.
                    return;
                }

                if (!initiated) {
                    init();
                }

                // draw red background
                background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                background.draw(c);

                // draw x mark
                int itemHeight = itemView.getBottom() - itemView.getTop();
                int intrinsicWidth = xMark.getIntrinsicWidth();
                int intrinsicHeight = xMark.getIntrinsicWidth();

                // The icon sits xMarkMargin in from the right edge and is centered vertically. For
                // example, top 0, item height 120 and icon size 48 give bounds from 36 to 84.
                int xMarkLeft = itemView.getRight() - xMarkMargin - intrinsicWidth;
                int xMarkRight = itemView.getRight() - xMarkMargin;
                int xMarkTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
                int xMarkBottom = xMarkTop + intrinsicHeight;
                xMark.setBounds(xMarkLeft, xMarkTop, xMarkRight, xMarkBottom);

                xMark.draw(c);

                // Draws the item itself at its translated position on top of the background.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };

        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        mItemTouchHelper.attachToRecyclerView(rvSitePush);
    }

    private void setUpAnimationDecoratorHelper() {

        // While items animate to close the gap left by a removed row, a red rectangle fills the
        // gap.
        rvSitePush.addItemDecoration(new RecyclerView.ItemDecoration() {

            // cached so onDraw does not allocate repeatedly
            Drawable background;
            boolean initiated;

            private void init() {
                background = new ColorDrawable(Color.RED);
                initiated = true;
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                // Builds the drawable once on the first draw instead of on every frame.
                if (!initiated) {
                    init();
                }

                // only if animation is in progress
                if (parent.getItemAnimator().isRunning()) {

                    // some items might be animating down and some items might be animating up to close the gap left by the removed item
                    // this is not exclusive, both movement can be happening at the same time

                    // find first child with translationY > 0
                    // and last one with translationY < 0
                    // we're after a rect that is not covered in recycler-view views at this point in time
                    View lastViewComingDown = null;
                    View firstViewComingUp = null;

                    // this is fixed
                    int left = 0;
                    // The rectangle spans the full width; only top and bottom depend on the
                    // animating views.
                    int right = parent.getWidth();

                    // this we need to find out
                    int top = 0;
                    int bottom = 0;

                    // find relevant translating views
                    int childCount = parent.getLayoutManager().getChildCount();
                    // Children are visited in layout order, so the last one with negative
                    // translation and the first one with positive translation bound the gap.
                    for (int i = 0; i < childCount; i++) {
                        View child = parent.getLayoutManager().getChildAt(i);
                        if (child.getTranslationY() < 0) {
                            // view is coming down
                            lastViewComingDown = child;
                        } else if (child.getTranslationY() > 0) {
                            // view is coming up
                            if (firstViewComingUp == null) {
                                firstViewComingUp = child;
                            }
                        }
                    }

                    // With a view coming down at bottom 300 and translation -80, and a view coming
                    // up at top 300 and translation 80, the gap runs from 220 to 380. A single
                    // side uses that view's resting edge as the other bound.
                    if (lastViewComingDown != null && firstViewComingUp != null) {
                        // views are coming down AND going up to fill the void
                        top = lastViewComingDown.getBottom() + (int) lastViewComingDown.getTranslationY();
                        bottom = firstViewComingUp.getTop() + (int) firstViewComingUp.getTranslationY();
                    } else if (lastViewComingDown != null) {
                        // views are going down to fill the void
                        top = lastViewComingDown.getBottom() + (int) lastViewComingDown.getTranslationY();
                        bottom = lastViewComingDown.getBottom();
                    } else if (firstViewComingUp != null) {
                        // views are coming up to fill the void
                        top = firstViewComingUp.getTop();
                        bottom = firstViewComingUp.getTop() + (int) firstViewComingUp.getTranslationY();
                    }

                    // If no view is translating, top and bottom stay 0 and the rectangle has no
                    // height.
                    background.setBounds(left, top, right, bottom);
                    background.draw(c);
                }
                // Lets the base decoration draw after the gap fill.
                super.onDraw(c, parent, state);
            }

        });
    }

    @Override
    public void onRemoveSitePushSettings(int key) {
        // Called by the site adapter through PushChanges when a site row is removed; the manager
        // drops the data for that key.
        MyChaynsPushManager.getINSTANCE().removeMyChaynsPushData(key);
    }

    @Override
    public void onUpdateSitePushSettings(int key, boolean isSelected) {
        // Called by the site adapter when a site's switch changes; the manager stores the new
        // selection for that key.
        MyChaynsPushManager.getINSTANCE().updateMyChaynsPushData(key, isSelected);
    }

    /**
     * These values tag the dialog options and are matched in the click callback, so they must stay
     * distinct and the same in both places.
     */
    public static class NotificationModes {
        public static final int DISPLAY = 0;
        public static final int SOUND = 1;
        public static final int VIBRATION = 2;
        public static final int SPEECH = 3;
    }

}
