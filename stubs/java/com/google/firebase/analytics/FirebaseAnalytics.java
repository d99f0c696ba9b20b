/*
 * Stand-in for Firebase Analytics (firebase-analytics): the real library needs google-services
 * configuration and Play services, which the Robolectric host lacks. Called members only.
 */
package com.google.firebase.analytics;

import android.content.Context;

/**
 * Collects nothing; it only keeps the collection switch the app sets.
 */
public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    boolean collectionEnabled = true;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }
}
