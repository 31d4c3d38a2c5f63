/*
 * Lazily created singleton around FirebaseAnalytics for the application context. logEvent sends
 * the category as the event name, with action and label as string parameters.
 */
package com.norrebex.music.service.firebase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Hands the app's events to Firebase Analytics.
 */
public class FirebaseTracker {

    @SuppressLint("StaticFieldLeak")
    private static FirebaseTracker instance;

    private final FirebaseAnalytics analytics;

    private FirebaseTracker(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * synchronized so that concurrent first calls create a single tracker; the context passed on
     * later calls is ignored.
     */
    public static synchronized FirebaseTracker getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseTracker(context.getApplicationContext());
        }
        return instance;
    }

    public void logEvent(String category, String action, String label) {
        Bundle params = new Bundle();
        params.putString("action", action);
        params.putString("label", label);
        analytics.logEvent(category, params);
    }
}
