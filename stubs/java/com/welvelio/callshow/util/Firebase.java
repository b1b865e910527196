package com.welvelio.callshow.util;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service (Firebase Analytics), which can't be had here: every event is
 * written to the log instead of being sent.
 */
public class Firebase {
    private static final Firebase INSTANCE = new Firebase();

    public static Firebase getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String category, String action) {
        Log.i("Firebase", category + ": " + action);
    }
}
