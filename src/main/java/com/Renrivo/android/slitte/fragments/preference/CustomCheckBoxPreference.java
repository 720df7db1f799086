/*
 * A CheckBoxPreference that inflates its own row and, on each bind, restyles the title, summary,
 * checkbox, a trailing arrow and a text button for the current light or dark color mode. The
 * constructors choose a row variant through flags: no checkbox, full width, arrow, text button, or
 * last item. onBindView looks up the views, clears the row background for the last item, then
 * applies colors and then visibility. setSummary, setEnabled, setCheckBoxEnabled and setText can
 * run before any bind, so they work with possibly null view references and otherwise only store
 * state for the next bind.
 */
package com.Renrivo.android.slitte.fragments.preference;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.CheckBoxPreference;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.SlittePreferenceActivity;

public class CustomCheckBoxPreference extends CheckBoxPreference {
    /**
     * Row returned by onCreateView; it is invalidated after every recolor so the new colors are
     * drawn.
     */
    private View mViCustomView;
    private TextView mViTvTitle, mViTvSummary, ivText;
    private CheckBox mViCheckBox;
    /**
     * Variant flags set by the constructors and read in setViewsVisibility; only mLastItem and
     * mCheckboxDisabled change after construction.
     */
    private boolean mWithoutCheckbox = false;
    private boolean mLastItem = false;
    private boolean mCheckboxDisabled = false;
    private boolean mWithMore = false;
    private boolean mWithText = false;
    private boolean mFullWidth = false;
    private ImageView ivMore;
    private String mDefaultText;

    /**
     * Unlike the other constructors, this one sets no layout resource, so the superclass default
     * layout resource stays in place.
     */
    CustomCheckBoxPreference(Context context) {
        super(context);
    }


    /**
     * This controller's constructor
     *
     * @param context the context to be used
     * @param withoutCheckbox determines if the checkbox shall be invisible
     */
    CustomCheckBoxPreference(Context context, boolean withoutCheckbox, boolean lastItem) {
        super(context);
        setLayoutResource(R.layout.custompreference_layout);
        mWithoutCheckbox = withoutCheckbox;
        setLastItem(lastItem);
    }


    /**
     * This controller's constructor
     *
     * @param context the context to be used
     * @param withoutCheckbox determines if the checkbox shall be invisible
     */
    CustomCheckBoxPreference(Context context, boolean withoutCheckbox, boolean fullWidth, boolean lastItem) {
        super(context);
        setLayoutResource(R.layout.custompreference_layout);
        mWithoutCheckbox = withoutCheckbox;
        mFullWidth = fullWidth;
        setLastItem(lastItem);
    }

    /**
     * This controller's constructor
     *
     * @param context the context to be used
     */
    CustomCheckBoxPreference(Context context, boolean withMore) {
        // Arrow variant: the checkbox is hidden and ivMore is shown at bind.
        super(context);
        setLayoutResource(R.layout.custompreference_layout);
        mWithMore = withMore;
    }

    /**
     * This controller's constructor
     *
     * @param context the context to be used
     */
    CustomCheckBoxPreference(boolean withText, Context context, String defaultText) {
        // Text-button variant; Context is the second parameter so this signature differs from the
        // (Context, boolean) one.
        super(context);
        setLayoutResource(R.layout.custompreference_layout);
        mWithText = withText;
        mDefaultText = defaultText;
    }


    @Override
    protected View onCreateView(ViewGroup parent) {
        // The view built by super is not used; the returned row comes from
        // checkboxpreference_layout, inflated with attachToRoot false so the list can attach it
        // itself.
        super.onCreateView(parent);
        final LayoutInflater viInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mViCustomView = viInflater.inflate(R.layout.checkboxpreference_layout, parent, false);
        return mViCustomView;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        loadViews(view);
        if(mLastItem){
            // The last row loses the background of the sos container, so no trailing background is
            // drawn below it.
            LinearLayout ll = (LinearLayout) view.findViewById(R.id.sos);
           ll.setBackground(null);
        }
        // Colors come before visibility, and both rely on the references that loadViews just
        // refreshed.
        setViewColors();
        setViewsVisibility();

    }

    @Override
    public void setSummary(CharSequence text) {
        // A null summary is passed on as null; HTML markup in the text is rendered rather than
        // shown literally.
        super.setSummary(text == null ? null : Html.fromHtml(text.toString()));
        // Before the first bind, only the stored summary changes; setViewsVisibility applies the
        // same visibility rule at bind.
        if(mViTvSummary == null){
            return;
        }
       // Visibility follows the raw text, so an empty string hides the summary just as null does.
       int visibility = ((text != null && text.length() > 0) ? View.VISIBLE : View.GONE);
        mViTvSummary.setVisibility(visibility);
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        // Recomputes colors right away; any view that is not bound yet is skipped by the null
        // checks in setViewColors.
        setViewColors();
    }

    public void setText(String text){
        // The text is also kept as the default, so setViewsVisibility can fill an empty button on
        // a later bind.
        if(ivText != null) {
            ivText.setText(text);
        }
        mDefaultText = text;

    }

    /**
     * Retrieves the views from it's layout
     *
     * @param view the view from the layout for retrieving the views
     */
    private void loadViews(final View view) {
        // The android.R.id views are the ones the superclass fills with title, summary and check
        // state; the last two are custom, and any of them may be null if the layout lacks it.
        mViTvTitle = (TextView) view.findViewById(android.R.id.title);
        mViTvSummary = (TextView) view.findViewById(android.R.id.summary);
        mViCheckBox = (CheckBox) view.findViewById(android.R.id.checkbox);
        ivMore = (ImageView) view.findViewById(R.id.ivMore);
        ivText = (TextView) view.findViewById((R.id.ivButton));
    }

    /**
     * Set the desired colors for the single views
     */
    private void setViewColors() {

        Resources resources =SlitteApp.getAppContext().getResources();
        ColorManager cm = ColorManager.getINSTANCE();

        int colorTitle = Color.BLACK;
        int colorSummary = resources.getColor(R.color.settings_tint_grey_light);
        int colorCheckboxen = resources.getColor(R.color.settings_checkboxen);

        // In the isChaynsApp case, the mode is dark when the running SlitteActivity reports DARK
        // or dark mode is on for the preference activity; otherwise only ColorManager's mode
        // counts. For example, with that flag false and a LIGHT mode, the title stays black and
        // the summary uses the light grey.
        boolean isDarkMode =
                SlitteApp.isChaynsApp() && (
                        (SlitteActivity.getInstance() != null && (SlitteActivity.getInstance().getLocationColorMode() == ColorManager.MODE.DARK ))
                                || SlitteApp.isDarkModeOn(SlittePreferenceActivity.getPrefActivity()))
                    || !SlitteApp.isChaynsApp() && cm.getMode() == ColorManager.MODE.DARK;


        if(isDarkMode) {
            colorTitle = Color.WHITE;
            colorSummary = resources.getColor(R.color.settings_tint_grey_dark);
        }

        // This flag only changes colorCheckboxen, which tints the text button below; the checkbox
        // itself is styled the same either way.
        if(mCheckboxDisabled){

            colorCheckboxen = resources.getColor(R.color.grey);
        }
        if(mViTvTitle != null) {
            mViTvTitle.setTextColor(colorTitle);
        }
        if(mViTvSummary != null) {
            mViTvSummary.setTextColor(colorSummary);
        }


        // The checkbox is resized in place to preference_checkbox_size on both sides and drawn
        // from custom_checkbox. View.setForeground exists only from M, so earlier versions use the
        // background instead.
        if (mViCheckBox != null && SlitteApp.getAppContext()!= null) {

            ViewGroup.LayoutParams params = mViCheckBox.getLayoutParams();


            params.height = (int) SlitteApp.getAppContext().getResources().getDimension(R.dimen.preference_checkbox_size);
            params.width = (int) SlitteApp.getAppContext().getResources().getDimension(R.dimen.preference_checkbox_size);

            Drawable drawable = SlitteApp.getAppContext().getResources().getDrawable(R.drawable.custom_checkbox);

                if (drawable != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        mViCheckBox.setForeground(drawable);
                    }
                    else{
                        mViCheckBox.setBackground(drawable);
                    }
                }
                // Removing the platform button drawable leaves only the custom drawable visible.
                mViCheckBox.setButtonDrawable(null);

                // Outside the isChaynsApp case, the check drawable takes ColorManager's active
                // menu icon color.
                if (!SlitteApp.isChaynsApp()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mViCheckBox.setForegroundTintList(ColorStateList.valueOf(cm.getMenuActiveIcon()));
                } else {
                    // The background drawable set here on pre-M versions holds the check state
                    // and is kept below, so this tint stays.
                    mViCheckBox.setBackgroundTintList(ColorStateList.valueOf(cm.getMenuActiveIcon()));
                }
            }

            // Dark non-chayns apps skip the background so only the tinted foreground shows; before
            // M the background holds the check drawable and is kept.
            if((SlitteApp.isChaynsApp() || cm.getMode() != ColorManager.MODE.DARK)
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mViCheckBox.setBackgroundResource(R.drawable.custom_checkbox_background);
            }

            // The layout params were changed in place instead of through setLayoutParams, so a
            // relayout must be requested for the new size to apply.
            mViCheckBox.requestLayout();

            }

        if(mViCustomView != null){
            mViCustomView.invalidate();
        }

        if (ivText != null){
            ivText.setBackgroundTintList(ColorStateList.valueOf(colorCheckboxen));
        }
        if(ivMore != null){
            // A new arrow drawable is tinted with the summary color on each call, so it follows
            // the dark or light choice above.
            Drawable img = resources.getDrawable( R.drawable.baseline_keyboard_arrow_right_black_48dp);

            if (img != null){
                img.setColorFilter(colorSummary, PorterDuff.Mode.SRC_ATOP);
                ivMore.setImageDrawable(img);
            }
        }
    }

    /**
     * Only the flag and the text-button tint change here; the checkbox's check state and enabled
     * state are not touched.
     */
    public void setCheckBoxEnabled(boolean enabled) {
        mCheckboxDisabled = !enabled;
        setViewColors();
    }

    /**
     * Set the desired visibilities for the single views
     */
    private void setViewsVisibility() {
        // The rules run in order and later ones override earlier ones. Full width removes the
        // checkbox and its space (GONE), while withoutCheckbox keeps the space (INVISIBLE). The
        // arrow and text variants hide the checkbox either way.
        if (mFullWidth) {
            mViCheckBox.setVisibility(View.GONE);
        } else if(mWithoutCheckbox){
            mViCheckBox.setVisibility(View.INVISIBLE);
        }

        if(mWithMore){
            mViCheckBox.setVisibility(View.GONE);
            ivMore.setVisibility(View.VISIBLE);
        }

        if(mWithText){
            mViCheckBox.setVisibility(View.GONE);
            // The default is only filled into an empty button, so text already on the view is
            // kept.
            if(ivText.getText().toString().equals("")){
                ivText.setText(mDefaultText);
            }
            ivText.setTextColor(Color.WHITE);
            ivText.setVisibility(View.VISIBLE);
        }

        if(mViTvSummary == null){
            return;
        }
        if (mViTvSummary.getText() != null && mViTvSummary.getText().length() > 0){

            mViTvSummary.setVisibility(View.VISIBLE);
        } else {
            mViTvSummary.setVisibility(View.GONE);
        }
    }

    /**
     * Read only in onBindView, so a change takes effect on the next bind.
     */
    void setLastItem(boolean lItem) {
        mLastItem = lItem;
    }
}
