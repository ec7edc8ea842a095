/*
 * Tracks whether the app is unlocked as one boolean in its own private, unencrypted preferences
 * file. Every static method opens that file from the given context, and an unlock that was never
 * recorded reads as false.
 */
package com.synevo.exchange;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionState {
    private static final String FILE = "monvex_session";
    private static final String KEY_UNLOCKED = "unlocked";

    public static void markUnlocked(Context context) {
        prefs(context).edit().putBoolean(KEY_UNLOCKED, true).apply();
    }

    public static void clearUnlock(Context context) {
        prefs(context).edit().putBoolean(KEY_UNLOCKED, false).apply();
    }

    public static boolean isUnlocked(Context context) {
        return prefs(context).getBoolean(KEY_UNLOCKED, false);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }
}
