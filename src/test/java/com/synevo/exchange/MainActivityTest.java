/*
 * Robolectric tests of the main screen. They cover which URL it loads, the redirect to the lock
 * screen while locked, and clearing the unlock on exit. They also cover the options menu and the
 * JavaScript bridge's methods as the page would call them.
 */
package com.synevo.exchange;

import static com.synevo.exchange.TestSupport.context;
import static com.synevo.exchange.TestSupport.idle;
import static com.synevo.exchange.TestSupport.nextStarted;
import static com.synevo.exchange.TestSupport.storePin;
import static com.synevo.exchange.TestSupport.unlockedMain;
import static com.synevo.exchange.TestSupport.webOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void loadsTheDefaultPageOrTheGivenUrl() throws Exception {
        // No url extra gives the built-in default page, while a url extra is loaded as given.
        assertEquals("https://app.example/exchange/app.html",
                webOf(unlockedMain(new Intent(context(), MainActivity.class))).getLastLoadedUrl());
        Intent withUrl = new Intent(context(), MainActivity.class).putExtra("url", "https://app.example/x");
        assertEquals("https://app.example/x", webOf(unlockedMain(withUrl)).getLastLoadedUrl());
    }

    @Test
    public void lockedAppGoesToLockScreenAndLeavingLocksAgain() throws Exception {
        storePin("1234", true);
        // With a PIN stored and no unlock, onCreate starts LockActivity and finishes at once.
        MainActivity locked = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LockActivity.class.getName(), nextStarted(locked).getComponent().getClassName());
        assertTrue(locked.isFinishing());

        ActivityController<MainActivity> open = Robolectric.buildActivity(MainActivity.class,
                new Intent(context(), MainActivity.class));
        // Marked unlocked after building but before setup, because onCreate reads the session
        // state when setup runs.
        SessionState.markUnlocked(context());
        open.setup();
        // Finishing before destroy makes isFinishing true in onDestroy, which is what clears the
        // unlock.
        open.get().finish();
        open.destroy();
        assertFalse(SessionState.isUnlocked(context()));
    }

    @Test
    public void menuReloadsAndOpensSettings() throws Exception {
        MainActivity activity = unlockedMain(new Intent(context(), MainActivity.class));
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_refresh));
        // One refresh click calls reload once on the WebView.
        assertEquals(1, webOf(activity).getReloadInvocations());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings));
        assertEquals(AppSettingsActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void bridgeServesThePage() throws Exception {
        MainActivity activity = unlockedMain(new Intent(context(), MainActivity.class));
        // The bridge is fetched under the same name the page uses, MonvexApp.
        MonvexAppBridge bridge = (MonvexAppBridge) webOf(activity).getJavascriptInterface("MonvexApp");
        SecurityStore store = new SecurityStore(context());
        // Surrounding spaces are trimmed before the token is stored.
        bridge.saveAuthToken("  token-1 ");
        assertEquals("token-1", store.getAuthToken());
        assertEquals(store.getDeviceId(), bridge.getDeviceId());
        // These values match the test build's version code and name.
        assertEquals(1, bridge.getAppVersionCode());
        assertEquals("1.0", bridge.getAppVersionName());
        assertTrue(bridge.isNativeApp());
        bridge.openAppSettings();
        // The main looper is drained before checking, so a settings launch posted to it by the
        // bridge has run.
        idle();
        assertEquals(AppSettingsActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }
}
