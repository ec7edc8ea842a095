/*
 * Robolectric tests of the settings screen. The switches start from the store's defaults and save
 * each click. The biometric switch turns off and disables itself without a strong sensor. The
 * change-PIN path replaces the stored PIN end to end, from the button through setup to a later
 * unlock.
 */
package com.synevo.exchange;

import static com.synevo.exchange.TestSupport.context;
import static com.synevo.exchange.TestSupport.nextStarted;
import static com.synevo.exchange.TestSupport.setStrongBiometric;
import static com.synevo.exchange.TestSupport.storePin;
import static com.synevo.exchange.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsActivityTest {

    private static AppSettingsActivity open() {
        return Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
    }

    @Test
    public void switchesShowAndSaveTheirSettings() {
        AppSettingsActivity activity = open();
        SecurityStore store = new SecurityStore(activity);
        CompoundButton push = activity.findViewById(R.id.pushSwitch);
        CompoundButton bio = activity.findViewById(R.id.bioSwitch);
        // A fresh store has push on and biometrics off, so one click on each flips both stored
        // values.
        assertTrue(push.isChecked());
        assertFalse(bio.isChecked());
        push.performClick();
        // This click only saves if the switch is enabled, which needs the strong-biometric check
        // to pass in the test environment.
        bio.performClick();
        assertFalse(store.isPushEnabled());
        assertTrue(store.isBiometricEnabled());
        assertEquals(activity.getString(R.string.settings_device, store.getDeviceId()),
                ((TextView) activity.findViewById(R.id.deviceInfo)).getText().toString());
    }

    @Test
    public void bioSwitchIsDisabledWithoutStrongBiometric() {
        setStrongBiometric(false);
        CompoundButton bio = open().findViewById(R.id.bioSwitch);
        assertFalse(bio.isEnabled());
        assertEquals(bio.getContext().getString(R.string.settings_bio_unavailable), bio.getText().toString());
    }

    @Test
    public void changePinReplacesTheOldPin() throws Exception {
        setStrongBiometric(false);
        // A four-digit PIN, 1111, with its length recorded and the lock on, but no unlocked
        // session yet.
        storePin("1111", true);
        // Opened from the lock screen, before unlocking, it offers no way to replace the PIN.
        assertEquals(View.GONE, open().findViewById(R.id.changePinBtn).getVisibility());
        SessionState.markUnlocked(context());
        AppSettingsActivity settings = open();
        settings.findViewById(R.id.changePinBtn).performClick();
        // The button is expected to launch LockActivity with the forced-setup extra, and that same
        // intent drives the setup screen below.
        Intent setupIntent = nextStarted(settings);
        assertTrue(setupIntent.getBooleanExtra(LockActivity.EXTRA_FORCE_SETUP, false));

        LockActivity setup = Robolectric.buildActivity(LockActivity.class, setupIntent).setup().get();
        setup.findViewById(R.id.pinLen6).performClick();
        // Entered twice, 222222 is confirmed and saved as the new six-digit PIN.
        type(setup, "222222");
        type(setup, "222222");

        LockActivity unlock = Robolectric.buildActivity(LockActivity.class).setup().get();
        // The unlock screen now takes six digits, so 111111 is rejected as a wrong PIN and only
        // 222222 unlocks.
        type(unlock, "111111");
        assertEquals(unlock.getString(R.string.lock_wrong_pin), ShadowToast.getTextOfLatestToast());
        type(unlock, "222222");
        assertTrue(SessionState.isUnlocked(unlock));
    }
}
