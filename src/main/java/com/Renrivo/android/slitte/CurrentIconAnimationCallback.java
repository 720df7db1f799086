package com.Renrivo.android.slitte;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.vectordrawable.graphics.drawable.Animatable2Compat;

/**
 * Animation callback for the first bottom bar item: adds a small icon padding
 * while the animation runs and restores the current icon when it ends.
 */
class CurrentIconAnimationCallback extends Animatable2Compat.AnimationCallback {
    final SlitteActivity activity;
    final Drawable currentIcon;

    CurrentIconAnimationCallback(SlitteActivity activity, Drawable iconDrawable) {
        this.activity = activity;
        this.currentIcon = iconDrawable;
    }

    @Override
    public void onAnimationEnd(Drawable drawable) {
        // Puts back the icon captured when the callback was made and removes the padding added at
        // the start.
        activity.customBottomNavigationView.getMenuItemAt(0).setIcon(this.currentIcon);
        activity.customBottomNavigationView.getMenuItemAt(0).setIconPadding(0);
        activity.setDragView();
        super.onAnimationEnd(drawable);
    }

    @Override
    public void onAnimationStart(Drawable drawable) {
        // A 2dp padding taken from the system display density, for example 2 * 3.0 = 6 px at
        // density 3.
        int padding = (int) (2 * Resources.getSystem().getDisplayMetrics().density);
        activity.customBottomNavigationView.getMenuItemAt(0).setIconPadding(padding);
        super.onAnimationStart(drawable);
    }
}
