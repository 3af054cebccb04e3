/*
 * Wraps a single FirebaseAnalytics instance, created lazily from the application context, to
 * record the current screen and named tap events.
 */
package com.lorrator.keyboard.firebase;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsHelper {
    private static AnalyticsHelper analyticsHelper;
    private final FirebaseAnalytics firebaseAnalytics;

    private AnalyticsHelper(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
    }

    public static AnalyticsHelper getAnalyticsHelper(Context context) {
        // Lazy and unsynchronized: the first caller's context builds the instance, and contexts
        // passed in later calls are ignored.
        if (analyticsHelper == null)
            analyticsHelper = new AnalyticsHelper(context);
        return analyticsHelper;
    }

    public void logScreenEvent(String screen, Activity activity) {
        firebaseAnalytics.setCurrentScreen(activity, screen, activity.getClass().getSimpleName());
    }

    public void logTapEvent(String tap) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, tap);
        // Each tap is logged as one event named "tap", with the tapped item under ITEM_NAME.
        firebaseAnalytics.logEvent("tap", bundle);
    }
}
