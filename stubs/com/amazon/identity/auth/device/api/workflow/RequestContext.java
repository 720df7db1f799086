/*
 * Stand-in for the Login with Amazon SDK, which is not served here (a vendor download without a
 * Maven coordinate): the context of a sign-in started from an activity, with the listeners that
 * get its result.
 */
package com.amazon.identity.auth.device.api.workflow;

import android.app.Activity;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The activity a sign-in runs from and the listeners of its result. */
public class RequestContext {

    private final Activity mActivity;
    private final List<AuthorizeListener> mListeners = new CopyOnWriteArrayList<>();

    private RequestContext(Activity activity) {
        mActivity = activity;
    }

    public static RequestContext create(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("activity must not be null");
        }
        return new RequestContext(activity);
    }

    public void registerListener(AuthorizeListener listener) {
        mListeners.add(listener);
    }

    /** Called from the activity's onResume; results are handed on at once here, none waits. */
    public void onResume() {
    }

    /** Hands a sign-in error to the listeners. */
    public void onError(AuthError error) {
        for (AuthorizeListener listener : mListeners) {
            listener.onError(error);
        }
    }
}
