package com.Renrivo.android.slitte;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.renrivo.utilities.logger.Log;

/**
 * A {@link RequestListener} that prints Glide loading failures to the debug
 * log.
 */
class GlideLoadFailureLogger implements RequestListener<Drawable> {
    final SlitteActivity activity;

    GlideLoadFailureLogger(SlitteActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // Logs the failure using the TAG of the activity.
        Log.d(SlitteActivity.TAG, e);
        // we do not consume the exception here
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        // we are not at all interested here
        return false;
    }
}
