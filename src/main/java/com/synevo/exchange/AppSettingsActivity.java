/*
 * Shows and edits the app's security settings. Each control reads its current value from a
 * SecurityStore and writes changes back to it as soon as it flips. The biometric switch depends on
 * the same strong-sensor check as the lock screen. Changing the PIN hands off to LockActivity in
 * forced setup mode.
 */
package com.synevo.exchange;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;

/**
 * Push and biometric switches, change PIN and the device id.
 */
public class AppSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        SecurityStore store = new SecurityStore(this);

        CompoundButton pushSwitch = findViewById(R.id.pushSwitch);
        // The state is set before the listener is attached, so loading the saved value does not
        // write it back.
        pushSwitch.setChecked(store.isPushEnabled());
        pushSwitch.setOnCheckedChangeListener((button, checked) -> store.setPushEnabled(checked));

        // The same strong-sensor test as the lock screen.
        CompoundButton bioSwitch = findViewById(R.id.bioSwitch);
        if (BiometricManager.from(this).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                == BiometricManager.BIOMETRIC_SUCCESS) {
            bioSwitch.setChecked(store.isBiometricEnabled());
            bioSwitch.setOnCheckedChangeListener((button, checked) -> store.setBiometricEnabled(checked));
        } else {
            // No listener is attached on this path, so the stored biometric setting stays as it
            // was while the switch shows off and disabled.
            bioSwitch.setChecked(false);
            bioSwitch.setEnabled(false);
            bioSwitch.setText(R.string.settings_bio_unavailable);
        }

        // The lock screen opens settings too; a new PIN there would unlock without the old one.
        View changePinBtn = findViewById(R.id.changePinBtn);
        // Hidden only when the lock is on and the session is not unlocked. With the lock off, the
        // button shows even before any unlock.
        changePinBtn.setVisibility(store.isLockEnabled() && !SessionState.isUnlocked(this) ? View.GONE : View.VISIBLE);
        changePinBtn.setOnClickListener(v -> startActivity(
                new Intent(this, LockActivity.class).putExtra(LockActivity.EXTRA_FORCE_SETUP, true)));

        TextView deviceInfo = findViewById(R.id.deviceInfo);
        deviceInfo.setText(getString(R.string.settings_device, store.getDeviceId()));
    }
}
