/*
 * A PreferenceCategory header that inflates preferences_category and, on each bind, sets the top
 * margin of its text block, colors the title by app type and color mode, and can hide the summary.
 * The flags come from the constructors; the two-argument constructors leave them all false and
 * keep the default layout resource.
 */
package com.Renrivo.android.slitte.fragments.preference;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.SlittePreferenceActivity;

public class CustomPreferenceCategory extends PreferenceCategory {

    /**
     * Package-private flags, set only by the constructors and read in onBindView.
     */
    boolean withoutSummary;
    boolean withTopMargin;
    boolean firstCat;
    TextView txtSum;
    TextView txtTitle;
    View customView;

    public CustomPreferenceCategory(Context context){
        super(context);
    }

    public CustomPreferenceCategory(Context context, AttributeSet attrs){
        super(context,attrs);
    }

    /**
     * This controller's constructor
     *

     */
    public CustomPreferenceCategory(Context context, boolean withoutSummary, boolean withTopMarg) {
        super(context);
        setLayoutResource(R.layout.preferences_category);
        this.withoutSummary = withoutSummary;
        this.withTopMargin=withTopMarg;
    }


    /**
     * This controller's constructor
     *

     */
    public CustomPreferenceCategory(Context context, boolean withoutSummary, boolean withTopMarg, boolean firstCat) {
        super(context);
        setLayoutResource(R.layout.preferences_category);
        this.withoutSummary = withoutSummary;
        this.withTopMargin=withTopMarg;
        this.firstCat = firstCat;
    }

    @Override
    protected void onBindView(View view){
        super.onBindView(view);
        Context ct1 = getContext();
        txtTitle = (TextView) view.findViewById(android.R.id.title);
        txtSum = (TextView) view.findViewById(android.R.id.summary);
        LinearLayout ll = (LinearLayout) view.findViewById((R.id.llTexts));
        // One params object serves both margin cases, and setLayoutParams replaces whatever params
        // the layout gave llTexts. This happens only when one of the flags is set.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if(withTopMargin){
            params.setMargins(0, (int) SlitteApp.getAppContext().getResources().getDimension(R.dimen.preferences_cat_spacer), 0, 0);
            ll.setLayoutParams(params);
        }

        // Applied after the spacer margin on the same params, so when both flags are set, the
        // first-category margin wins.
        if(firstCat){
            params.setMargins(0, (int) SlitteApp.getAppContext().getResources().getDimension(R.dimen.preferences_left_right_margin),0, 0);
            ll.setLayoutParams(params);
        }
        // The accent color is used outside the isChaynsApp case, in dark mode, or when no
        // SlitteActivity is running. For example, in that case with dark mode off and a LIGHT
        // location mode, the title takes the default scheme color instead.
        if(!SlitteApp.isChaynsApp() || SlitteApp.isDarkModeOn(SlittePreferenceActivity.getPrefActivity())
                || SlitteActivity.getInstance() == null
                || SlitteActivity.getInstance().getLocationColorMode() == ColorManager.MODE.DARK) {
            txtTitle.setTextColor(ColorManager.getINSTANCE().getMenuActiveIcon());
        }
        else {
            txtTitle.setTextColor(SlitteApp.getDefaultColorSchemeColor());
        }

        // The summary is hidden only when requested; otherwise it keeps whatever visibility the
        // superclass bind gave it.
        if (withoutSummary && txtSum != null){
            txtSum.setVisibility(View.GONE);
        }
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // As in the checkbox row, the view built by super is not used; the inflated row is kept in
        // customView and returned.
        super.onCreateView(parent);
        final LayoutInflater viInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        customView = viInflater.inflate(R.layout.preferences_category, parent, false);
        return customView;
    }

}
