/*
 * Robolectric tests of the lock screen as the launcher starts it. They cover first-run PIN setup
 * with confirmation, unlocking by PIN or by biometric prompt, the biometric offer after setup, and
 * the update check. Each success path is checked the same way by assertOpensMain: session
 * unlocked, MainActivity started, lock screen finishing. Typing digits and seeding a stored PIN
 * come from TestSupport.
 */
package com.synevo.exchange;

import static com.synevo.exchange.TestSupport.context;
import static com.synevo.exchange.TestSupport.idle;
import static com.synevo.exchange.TestSupport.nextStarted;
import static com.synevo.exchange.TestSupport.setStrongBiometric;
import static com.synevo.exchange.TestSupport.storePin;
import static com.synevo.exchange.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LockActivityTest {

    private static LockActivity launch() {
        // Started as the launcher starts the app: from the manifest's MAIN/LAUNCHER intent.
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        // Fails early if the manifest's launcher entry is not LockActivity, since every test here
        // relies on starting there.
        assertEquals(LockActivity.class.getName(), intent.getComponent().getClassName());
        LockActivity activity = Robolectric.buildActivity(LockActivity.class, intent).setup().get();
        // Drains the main looper so work posted during startup, such as the biometric prompt
        // checked in biometricUnlockOpensMain, has run before any assertion.
        idle();
        return activity;
    }

    private static void assertOpensMain(LockActivity activity) {
        assertTrue(SessionState.isUnlocked(activity));
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstLaunchSetsUpPinAndOpensMain() {
        setStrongBiometric(false);
        LockActivity activity = launch();
        // The keypad is hidden before a PIN length is picked.
        assertEquals(View.GONE, activity.findViewById(R.id.pinPadBlock).getVisibility());
        activity.findViewById(R.id.pinLen4).performClick();
        type(activity, "1234");
        // A confirmation that differs from the first entry shows the mismatch toast and stores
        // nothing. The test then enters a fresh matching pair.
        type(activity, "1235");
        assertEquals(activity.getString(R.string.lock_pin_mismatch), ShadowToast.getTextOfLatestToast());
        assertFalse(new SecurityStore(activity).hasPin());

        type(activity, "4321");
        type(activity, "4321");
        SecurityStore store = new SecurityStore(activity);
        // The chosen four-digit length is recorded alongside the hash.
        assertEquals(4, store.getPinLength());
        assertTrue(store.isLockEnabled());
        assertEquals(activity.getString(R.string.lock_saved), ShadowToast.getTextOfLatestToast());
        // With strong biometrics off, no biometric offer appears and setup goes straight to the
        // main screen.
        assertOpensMain(activity);
    }

    @Test
    public void unlocksOnlyWithTheRightPin() throws Exception {
        storePin("123456", true);
        LockActivity activity = launch();
        type(activity, "654321");
        assertEquals(activity.getString(R.string.lock_wrong_pin), ShadowToast.getTextOfLatestToast());
        assertFalse(SessionState.isUnlocked(activity));
        // A wrong PIN starts nothing, so no activity is queued.
        assertNull(nextStarted(activity));

        type(activity, "123456");
        assertOpensMain(activity);
    }

    @Test
    public void pinWithoutRecordedLengthTakesEightDigits() throws Exception {
        // With no length stored the screen expects eight digits and shows the plain unlock
        // subtitle.
        storePin("12345678", false);
        LockActivity activity = launch();
        assertEquals(activity.getString(R.string.lock_unlock_sub),
                ((TextView) activity.findViewById(R.id.lockSubtitle)).getText().toString());
        type(activity, "12345678");
        assertOpensMain(activity);
    }

    /**
     * Runs first-time setup with 1234 without calling setStrongBiometric, and the tests using it
     * expect the biometric offer to follow.
     */
    private static LockActivity setUpFourDigitPin() {
        LockActivity activity = launch();
        activity.findViewById(R.id.pinLen4).performClick();
        type(activity, "1234");
        type(activity, "1234");
        return activity;
    }

    @Test
    public void setupOffersBiometricsAndSkipLeavesThemOff() {
        LockActivity activity = setUpFourDigitPin();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bioOfferBlock).getVisibility());
        activity.findViewById(R.id.skipBioBtn).performClick();
        assertFalse(new SecurityStore(activity).isBiometricEnabled());
        assertOpensMain(activity);
    }

    @Test
    public void enablingBiometricsNeedsASuccessfulPrompt() {
        LockActivity activity = setUpFourDigitPin();
        // Biometrics are only stored as enabled after the prompt reports success, so the looper is
        // drained both before and after simulating it.
        activity.findViewById(R.id.enableBioBtn).performClick();
        idle();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        assertTrue(new SecurityStore(activity).isBiometricEnabled());
        assertOpensMain(activity);
    }

    @Test
    public void biometricUnlockOpensMain() throws Exception {
        storePin("1234", true);
        new SecurityStore(context()).setBiometricEnabled(true);
        LockActivity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.biometricBtn).getVisibility());
        // No click on biometricBtn is needed, because the prompt is already showing right after
        // launch.
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        assertOpensMain(activity);
    }

    @Test
    public void updateCheckStartsImmediateFlowOnlyWhenAvailable() {
        LockActivity activity = launch();
        // A fake manager with no update set leaves the immediate flow unstarted.
        FakeAppUpdateManager none = new FakeAppUpdateManager(activity);
        AppUpdateHelper.check(activity, none);
        idle();
        assertFalse(none.isImmediateFlowVisible());

        FakeAppUpdateManager available = new FakeAppUpdateManager(activity);
        // Once an update is reported, check asks for the immediate flow and the fake shows it.
        available.setUpdateAvailable(2);
        AppUpdateHelper.check(activity, available);
        idle();
        assertTrue(available.isImmediateFlowVisible());
    }
}
