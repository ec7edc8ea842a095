package com.synevo.exchange;

import android.app.Activity;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

/**
 * Asks Google Play's in-app update service for an update and starts the immediate flow when one is
 * available and allowed. Without Google Play the task fails and nothing happens.
 */
public final class AppUpdateHelper {

    private AppUpdateHelper() {
    }

    public static void check(Activity activity) {
        check(activity, AppUpdateManagerFactory.create(activity));
    }

    static void check(Activity activity, AppUpdateManager manager) {
        manager.getAppUpdateInfo().addOnSuccessListener(info -> {
            if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                manager.startUpdateFlow(info, activity,
                        AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE));
            }
        });
    }
}
