/*
 * Exposes device, push-token, auth-token and app-version data to page script in the app's WebView,
 * plus one call that opens the native settings screen. Storage goes through SecurityStore, where
 * the messaging service saves the push token returned here.
 */
package com.synevo.exchange;

import android.content.Intent;
import android.os.Build;
import android.webkit.JavascriptInterface;

public class MonvexAppBridge {
    private final MainActivity activity;
    private final SecurityStore store;

    public MonvexAppBridge(MainActivity activity, SecurityStore store) {
        this.activity = activity;
        this.store = store;
    }

    @JavascriptInterface
    public String getDeviceId() {
        return store.getDeviceId();
    }

    @JavascriptInterface
    public String getPushToken() {
        // Returns the token that MonvexFirebaseMessagingService.onNewToken last saved.
        return store.getFcmToken();
    }

    @JavascriptInterface
    public String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    @JavascriptInterface
    public void saveAuthToken(String token) {
        // Null becomes an empty string and surrounding whitespace is trimmed before storing.
        store.saveAuthToken(token == null ? "" : token.trim());
    }

    @JavascriptInterface
    public int getAppVersionCode() {
        try {
            return activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0)
                    .versionCode;
        } catch (Exception e) {
            // Falls back to 0 when the package lookup fails.
            return 0;
        }
    }

    @JavascriptInterface
    public String getAppVersionName() {
        try {
            return activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0)
                    .versionName;
        } catch (Exception e) {
            return "";
        }
    }

    @JavascriptInterface
    public void openAppSettings() {
        // JavaScript interface calls arrive off the UI thread, so starting the activity is posted
        // to it.
        activity.runOnUiThread(() ->
                activity.startActivity(new Intent(activity, AppSettingsActivity.class)));
    }

    @JavascriptInterface
    public boolean isNativeApp() {
        return true;
    }
}
