/*
 * Extends ViewPager so that an IllegalArgumentException thrown while handling touches is logged
 * and swallowed instead of crashing the app.
 */
package com.Renrivo.android.slitte.components

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

import com.renrivo.utilities.logger.Log

open class CustomViewPager : ViewPager {
    private val TAG = "CustomViewPager"

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        try {
            return super.onTouchEvent(ev)
        }
        catch (e: IllegalArgumentException) {
            //catch native error of ViewPager
            Log.e(TAG, e, "Native error in ViewPager onTouchEvent()")
        }

        // Reached only after the exception; false tells the framework the event was not consumed.
        return false
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        try {
            return super.onInterceptTouchEvent(ev)
        }
        catch (e: IllegalArgumentException) {
            //catch native error of ViewPager
            Log.e(TAG, e, "Native error in ViewPager onInterceptTouchEvent()")
        }

        // Returning false lets the event pass on to the child views instead of being intercepted.
        return false
    }

}
