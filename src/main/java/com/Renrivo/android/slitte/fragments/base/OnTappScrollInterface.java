package com.Renrivo.android.slitte.fragments.base;

import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.web.call.ChaynsUIFactory;

/**
 * What a tapp's page needs of the screen that hosts it: the navigation, the header that scrolls
 * with the page, pull-to-refresh, the floating button's margin, and the end of the site view's
 * animations.
 */
public interface OnTappScrollInterface {

    BaseNavigationManager getNavigationManager();

    /** The page scrolled by {@code scrollX} to {@code scrollY}; the header follows. */
    void onTappScroll(int scrollX, int scrollY);

    /**
     * Vertical scroll position that the header currently follows.
     */
    float getScrollY();

    void scrollWebView(int y);

    void showActionBar();

    void recalculateFABMargin();

    void forceRerenderWebview();

    /**
     * Pull-to-refresh is switched per web view type; ask isPTREnabled with the same type to learn
     * its state.
     */
    void pullToRefresh(boolean enable, ChaynsUIFactory.WebviewType type);

    boolean isPTREnabled(ChaynsUIFactory.WebviewType type);

    void onLocationAnimationInEnd();

    void onLocationAnimationOutEnd(boolean clearTerminals);
}
