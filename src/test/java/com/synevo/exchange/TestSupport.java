/*
 * Helpers shared by the Robolectric tests. They all act on the one application context and main
 * looper. State set by one helper, such as a stored PIN or an unlocked session, is therefore seen
 * by activities built afterwards.
 */
package com.synevo.exchange;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.math.BigInteger;
import java.security.MessageDigest;

/** Shared steps of the tests: typing on the lock screen's keypad, seeding a stored PIN, opening the main screen. */
final class TestSupport {

    private TestSupport() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        // Runs every task queued on the main looper, so posted callbacks finish before the test
        // goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity activity, String digits) {
        for (char digit : digits.toCharArray()) {
            // Each character selects the view whose id name is key plus that character, so '7'
            // clicks key7.
            activity.findViewById(activity.getResources()
                    .getIdentifier("key" + digit, "id", activity.getPackageName())).performClick();
        }
        idle();
    }

    /** Stores a PIN as setup would, with or without its recorded length. */
    static void storePin(String pin, boolean withLength) throws Exception {
        SecurityStore store = new SecurityStore(context());
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(pin.getBytes("UTF-8"));
        // The hash is written as 64 lowercase hex digits with leading zeros kept, since a bare
        // BigInteger drops them; a hash starting with byte 0x0a stays "0a…".
        store.setPinHash(String.format("%064x", new BigInteger(1, hash)));
        // Without a recorded length, the lock screen expects eight digits, as LockActivityTest
        // shows.
        if (withLength) {
            store.setPinLength(pin.length());
        }
        store.setLockEnabled(true);
    }

    static void setStrongBiometric(boolean usable) {
        // Sets what the shadowed platform BiometricManager reports for canAuthenticate.
        ShadowBiometricManager manager = Shadow.extract(context().getSystemService(BiometricManager.class));
        manager.setCanAuthenticate(usable);
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The main screen opened with a PIN stored and the session unlocked. */
    static MainActivity unlockedMain(Intent intent) throws Exception {
        storePin("1234", true);
        SessionState.markUnlocked(context());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static ShadowWebView webOf(MainActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webView));
    }
}
