/*
 * Gates the app behind a PIN and optional strong biometrics. On launch it runs either a three-step
 * setup (pick a 4, 6 or 8 digit length, enter, confirm) or an unlock screen, depending on the
 * force-setup extra and whether SecurityStore holds a PIN. Keypad taps fill pinBuffer, which
 * drives the dot row, the action button's enabled state and auto-submit. onActionClick advances
 * the setup steps, or checks the PIN's SHA-256 hex against the stored hash. Setup saves hash,
 * length and lock flag, then may offer biometric enrollment; every success path ends in
 * finishUnlock.
 */
package com.synevo.exchange;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import java.security.MessageDigest;
import java.util.concurrent.Executor;

public class LockActivity extends AppCompatActivity {

    /**
     * Intent extra; when true, setup runs even if a PIN is already stored, so an existing PIN can
     * be replaced.
     */
    public static final String EXTRA_FORCE_SETUP = "force_setup";

    /**
     * Setup steps held in setupStep. They matter only while setupMode is true, and onActionClick
     * advances them in order 0, 1, 2.
     */
    private static final int STEP_PICK_LENGTH = 0;
    private static final int STEP_SETUP = 1;
    private static final int STEP_CONFIRM = 2;

    private SecurityStore store;
    /**
     * Digits typed so far. Its length never exceeds the cap that appendDigit enforces, and
     * refreshUi empties it on every screen change.
     */
    private final StringBuilder pinBuffer = new StringBuilder();
    /**
     * First setup entry, kept from STEP_SETUP into STEP_CONFIRM so the confirmation can be
     * compared with it; reset to empty on a mismatch.
     */
    private String firstPin = "";
    private boolean setupMode;
    private int setupStep = STEP_PICK_LENGTH;
    private int selectedPinLength = 6;
    /**
     * Length that the keypad and the checks enforce. In setup it follows the chosen length; in
     * unlock it comes from the store, and 0 means a free length of 4 to 8 with up to 8 dots.
     */
    private int requiredPinLength = 6;
    /**
     * Set once the automatic biometric prompt has been shown, so onResume raises it at most once
     * per activity instance; the biometric button can still show it again.
     */
    private boolean bioPromptShown;

    private TextView titleView;
    private TextView subtitleView;
    private LinearLayout pinLengthPicker;
    private Button pinLen4;
    private Button pinLen6;
    private Button pinLen8;
    private LinearLayout pinDots;
    private View pinPadBlock;
    private View bioOfferBlock;
    private Button lockActionBtn;
    private Button biometricBtn;
    private Button openSettingsBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);

        store = new SecurityStore(this);
        Intent intent = getIntent();
        // Setup is forced when the extra asks for it or when no PIN exists yet, e.g. on first
        // launch.
        setupMode = intent.getBooleanExtra(EXTRA_FORCE_SETUP, false) || !store.hasPin();

        if (setupMode) {
            setupStep = STEP_PICK_LENGTH;
            selectedPinLength = 6;
        } else {
            // Unlock compares against the stored length. Without one it is 0, and any length from
            // 4 to 8 is accepted.
            requiredPinLength = store.getPinLength();
        }

        titleView = findViewById(R.id.lockTitle);
        subtitleView = findViewById(R.id.lockSubtitle);
        pinLengthPicker = findViewById(R.id.pinLengthPicker);
        pinLen4 = findViewById(R.id.pinLen4);
        pinLen6 = findViewById(R.id.pinLen6);
        pinLen8 = findViewById(R.id.pinLen8);
        pinDots = findViewById(R.id.pinDots);
        pinPadBlock = findViewById(R.id.pinPadBlock);
        bioOfferBlock = findViewById(R.id.bioOfferBlock);
        lockActionBtn = findViewById(R.id.lockActionBtn);
        biometricBtn = findViewById(R.id.biometricBtn);
        openSettingsBtn = findViewById(R.id.openSettingsBtn);

        pinLen4.setOnClickListener(v -> selectPinLength(4));
        pinLen6.setOnClickListener(v -> selectPinLength(6));
        pinLen8.setOnClickListener(v -> selectPinLength(8));

        wireKeypad();
        lockActionBtn.setOnClickListener(v -> onActionClick());
        biometricBtn.setOnClickListener(v -> showBiometricUnlock());
        openSettingsBtn.setOnClickListener(v ->
                startActivity(new Intent(this, AppSettingsActivity.class)));
        // Both buttons live in the biometric offer panel shown after a PIN is saved; skipping goes
        // straight to MainActivity without enabling biometrics.
        findViewById(R.id.enableBioBtn).setOnClickListener(v -> confirmBiometricEnrollment());
        findViewById(R.id.skipBioBtn).setOnClickListener(v -> finishUnlock());

        AppUpdateHelper.check(this);
        refreshUi();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Auto-prompts only on the unlock screen, only when the user has turned biometrics on, and
        // only while the device can still do strong biometric authentication.
        if (!setupMode && store.isBiometricEnabled() && canUseBiometric() && !bioPromptShown) {
            bioPromptShown = true;
            showBiometricUnlock();
        }
    }

    /**
     * Called from the 4/6/8 buttons. The first pick leaves the picker step and redraws the whole
     * screen. Later picks during entry or confirmation only change the length and clear the typed
     * digits, leaving setupStep and firstPin as they are.
     */
    private void selectPinLength(int length) {
        selectedPinLength = length;
        requiredPinLength = length;
        updateLengthButtons();
        if (setupStep == STEP_PICK_LENGTH) {
            setupStep = STEP_SETUP;
            refreshUi();
        } else {
            clearPinBuffer(true);
        }
    }

    private void updateLengthButtons() {
        pinLen4.setBackgroundResource(selectedPinLength == 4
                ? R.drawable.bg_pin_length_btn_active : R.drawable.bg_pin_length_btn);
        pinLen6.setBackgroundResource(selectedPinLength == 6
                ? R.drawable.bg_pin_length_btn_active : R.drawable.bg_pin_length_btn);
        pinLen8.setBackgroundResource(selectedPinLength == 8
                ? R.drawable.bg_pin_length_btn_active : R.drawable.bg_pin_length_btn);
        pinLen4.setTextColor(selectedPinLength == 4 ? Color.WHITE : 0xFFE2E8F0);
        pinLen6.setTextColor(selectedPinLength == 6 ? Color.WHITE : 0xFFE2E8F0);
        pinLen8.setTextColor(selectedPinLength == 8 ? Color.WHITE : 0xFFE2E8F0);
    }

    private void wireKeypad() {
        int[] digitIds = {
                R.id.key0, R.id.key1, R.id.key2, R.id.key3, R.id.key4,
                R.id.key5, R.id.key6, R.id.key7, R.id.key8, R.id.key9
        };
        // The array index equals the digit, so key0 to key9 must stay in this order; each lambda
        // captures its own digit string.
        for (int i = 0; i < digitIds.length; i++) {
            String digit = String.valueOf(i);
            findViewById(digitIds[i]).setOnClickListener(v -> appendDigit(digit));
        }
        findViewById(R.id.keyBack).setOnClickListener(v -> backspaceDigit());
        // The OK key and the action button share onActionClick, so both submit the same way.
        findViewById(R.id.keyOk).setOnClickListener(v -> onActionClick());
    }

    private void refreshUi() {
        // Typed digits are dropped on every redraw without updating the dots, because
        // configureDots below resets them to empty anyway.
        clearPinBuffer(false);
        bioOfferBlock.setVisibility(View.GONE);
        pinPadBlock.setVisibility(View.VISIBLE);
        // Settings are hidden only during a first-time setup with no stored PIN; a forced re-setup
        // and the unlock screen still offer them.
        openSettingsBtn.setVisibility(setupMode && !store.hasPin() ? View.GONE : View.VISIBLE);

        if (setupMode) {
            pinLengthPicker.setVisibility(View.VISIBLE);
            updateLengthButtons();
            configureDots(requiredPinLength);

            // On the picker step only the length buttons are usable; the keypad and the action
            // button stay hidden until a length is chosen.
            if (setupStep == STEP_PICK_LENGTH) {
                titleView.setText(R.string.lock_setup_title);
                subtitleView.setText(R.string.lock_pick_length_sub);
                pinPadBlock.setVisibility(View.GONE);
                lockActionBtn.setVisibility(View.GONE);
                biometricBtn.setVisibility(View.GONE);
                return;
            }

            pinPadBlock.setVisibility(View.VISIBLE);
            lockActionBtn.setVisibility(View.VISIBLE);
            if (setupStep == STEP_SETUP) {
                titleView.setText(R.string.lock_setup_title);
                subtitleView.setText(getString(R.string.lock_setup_sub_len, requiredPinLength));
                lockActionBtn.setText(R.string.lock_continue);
            } else {
                titleView.setText(R.string.lock_setup_confirm_title);
                subtitleView.setText(getString(R.string.lock_setup_confirm_sub_len, requiredPinLength));
                lockActionBtn.setText(R.string.lock_save_pin);
            }
            biometricBtn.setVisibility(View.GONE);
            updateActionEnabled();
            return;
        }

        pinLengthPicker.setVisibility(View.GONE);
        // With no stored length, 8 dots are shown as the upper bound, and Unlock becomes enabled
        // once 4 digits are typed.
        if (requiredPinLength <= 0) {
            configureDots(8);
        } else {
            configureDots(requiredPinLength);
        }
        titleView.setText(R.string.lock_unlock_title);
        subtitleView.setText(requiredPinLength > 0
                ? getString(R.string.lock_unlock_sub_len, requiredPinLength) : getString(R.string.lock_unlock_sub));
        lockActionBtn.setText(R.string.lock_unlock);
        lockActionBtn.setVisibility(View.VISIBLE);
        biometricBtn.setVisibility(store.isBiometricEnabled() && canUseBiometric()
                ? View.VISIBLE : View.GONE);
        updateActionEnabled();
    }

    private void configureDots(int length) {
        int max = pinDots.getChildCount();
        for (int i = 0; i < max; i++) {
            View dot = pinDots.getChildAt(i);
            if (i < length) {
                dot.setVisibility(View.VISIBLE);
                dot.setBackgroundResource(R.drawable.bg_pin_dot_empty);
            } else {
                dot.setVisibility(View.GONE);
            }
        }
    }

    private void appendDigit(String digit) {
        // The entry cap is the required length, or 8 when that is 0. Reaching the cap submits at
        // once: with length 4 the fourth tap calls onActionClick, while a free-length unlock PIN
        // shorter than 8 needs OK.
        int limit = requiredPinLength > 0 ? requiredPinLength : 8;
        if (pinBuffer.length() >= limit) {
            return;
        }
        pinBuffer.append(digit);
        updateDots();
        updateActionEnabled();
        if (pinBuffer.length() == limit && limit > 0) {
            onActionClick();
        }
    }

    private void backspaceDigit() {
        if (pinBuffer.length() == 0) {
            return;
        }
        pinBuffer.deleteCharAt(pinBuffer.length() - 1);
        updateDots();
        updateActionEnabled();
    }

    private void clearPinBuffer(boolean updateUi) {
        pinBuffer.setLength(0);
        if (updateUi) {
            updateDots();
            updateActionEnabled();
        }
    }

    private void updateDots() {
        // Uses the same cap as appendDigit. With length 6 and 2 typed, 2 dots are filled, 4 are
        // empty and any further dots are hidden.
        int total = requiredPinLength > 0 ? requiredPinLength : 8;
        int filled = pinBuffer.length();
        int max = pinDots.getChildCount();
        for (int i = 0; i < max; i++) {
            View dot = pinDots.getChildAt(i);
            if (i >= total) {
                dot.setVisibility(View.GONE);
                continue;
            }
            dot.setVisibility(View.VISIBLE);
            dot.setBackgroundResource(i < filled ? R.drawable.bg_pin_dot_filled
                    : R.drawable.bg_pin_dot_empty);
        }
    }

    private void updateActionEnabled() {
        int len = pinBuffer.length();
        boolean enabled;
        // Mirrors the checks in onActionClick. The exact length is required for setup entry and
        // confirmation, and for unlock with a stored length. Unlock without a stored length
        // accepts 4 to 8 digits, and the picker step never enables the button.
        if (setupMode && setupStep != STEP_PICK_LENGTH) {
            enabled = len == requiredPinLength;
        } else if (!setupMode && store.hasPinLength()) {
            enabled = len == requiredPinLength;
        } else if (!setupMode) {
            enabled = len >= 4 && len <= 8;
        } else {
            enabled = false;
        }
        lockActionBtn.setEnabled(enabled);
        // The disabled state is also dimmed to 45% opacity.
        lockActionBtn.setAlpha(enabled ? 1f : 0.45f);
    }

    private void onActionClick() {
        // If reached on the picker step, this advances using the currently selected length, 6 by
        // default.
        if (setupMode && setupStep == STEP_PICK_LENGTH) {
            setupStep = STEP_SETUP;
            refreshUi();
            return;
        }

        String pin = pinBuffer.toString();
        if (setupMode) {
            // Auto-submit and the disabled button normally prevent this, but the length is checked
            // again here.
            if (pin.length() != requiredPinLength) {
                toast(getString(R.string.lock_pin_exact_length, requiredPinLength));
                return;
            }
            if (setupStep == STEP_SETUP) {
                firstPin = pin;
                setupStep = STEP_CONFIRM;
                refreshUi();
                return;
            }
            // A mismatch restarts entry with the same length, so the user must type both entries
            // again.
            if (!pin.equals(firstPin)) {
                toast(R.string.lock_pin_mismatch);
                setupStep = STEP_SETUP;
                firstPin = "";
                refreshUi();
                return;
            }
            // Stored in this order: the hash, then the length (so unlock enforces it), then the
            // lock flag. Only after that comes the biometric offer or MainActivity.
            store.setPinHash(hashPin(pin));
            store.setPinLength(requiredPinLength);
            store.setLockEnabled(true);
            toast(R.string.lock_saved);
            maybeOfferBiometric();
            return;
        }

        // Unlock checks run cheapest first: the stored length, or the 4–8 range when none is
        // stored, then the hash. Each failure shows a toast and clears the entry so the user
        // starts over.
        if (store.hasPinLength() && pin.length() != requiredPinLength) {
            toast(getString(R.string.lock_pin_exact_length, requiredPinLength));
            clearPinBuffer(true);
            return;
        }
        if (!store.hasPinLength() && (pin.length() < 4 || pin.length() > 8)) {
            toast(R.string.lock_pin_length);
            clearPinBuffer(true);
            return;
        }
        // SecurityStore compares the hex hash; the plain PIN is not passed to it.
        if (!store.verifyPinHash(hashPin(pin))) {
            toast(R.string.lock_wrong_pin);
            clearPinBuffer(true);
            return;
        }
        finishUnlock();
    }

    private void maybeOfferBiometric() {
        // The offer appears only when the device supports strong biometrics and they are not yet
        // on; otherwise setup ends the same way as an unlock. The panels are swapped in place
        // rather than through refreshUi.
        if (canUseBiometric() && !store.isBiometricEnabled()) {
            pinPadBlock.setVisibility(View.GONE);
            pinLengthPicker.setVisibility(View.GONE);
            bioOfferBlock.setVisibility(View.VISIBLE);
            openSettingsBtn.setVisibility(View.GONE);
            lockActionBtn.setVisibility(View.GONE);
            titleView.setText(R.string.lock_bio_offer_title);
            subtitleView.setText(R.string.lock_bio_offer_sub);
        } else {
            finishUnlock();
        }
    }

    private void confirmBiometricEnrollment() {
        // Capability is checked again because it can change between the offer and the tap. When
        // biometrics are unavailable, the user is told and still let through, since the PIN is
        // already saved.
        if (!canUseBiometric()) {
            toast(R.string.settings_bio_unavailable);
            finishUnlock();
            return;
        }
        Executor executor = ContextCompat.getMainExecutor(this);
        BiometricPrompt prompt = new BiometricPrompt(this, executor,
                new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                        // The flag is set only after a successful scan, so a cancelled prompt
                        // leaves biometrics off.
                        store.setBiometricEnabled(true);
                        finishUnlock();
                    }

                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        // Cancel and the negative button are silent and leave the offer panel
                        // showing, so the user can retry or skip; any other error appears as a
                        // toast.
                        if (errorCode != BiometricPrompt.ERROR_NEGATIVE_BUTTON
                                && errorCode != BiometricPrompt.ERROR_USER_CANCELED) {
                            toast(errString.toString());
                        }
                    }
                });

        BiometricPrompt.PromptInfo info = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.lock_biometric_enable_title))
                .setSubtitle(getString(R.string.lock_biometric_enable_sub))
                .setNegativeButtonText(getString(R.string.lock_bio_offer_skip))
                .build();
        prompt.authenticate(info);
    }

    private void showBiometricUnlock() {
        // Guards both the onResume auto-prompt and the biometric button.
        if (!store.isBiometricEnabled() || !canUseBiometric()) {
            return;
        }
        Executor executor = ContextCompat.getMainExecutor(this);
        BiometricPrompt prompt = new BiometricPrompt(this, executor,
                new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                        finishUnlock();
                    }

                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        // Dismissing through the negative button or cancelling returns to the
                        // keypad silently.
                        if (errorCode != BiometricPrompt.ERROR_NEGATIVE_BUTTON
                                && errorCode != BiometricPrompt.ERROR_USER_CANCELED) {
                            toast(errString.toString());
                        }
                    }
                });

        BiometricPrompt.PromptInfo info = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.lock_biometric_title))
                .setSubtitle(getString(R.string.lock_biometric_sub))
                .setNegativeButtonText(getString(R.string.lock_use_pin))
                .build();
        prompt.authenticate(info);
    }

    private boolean canUseBiometric() {
        BiometricManager manager = BiometricManager.from(this);
        // Only BIOMETRIC_STRONG counts; any other status, such as no enrolled biometrics or no
        // hardware, reads as unavailable.
        return manager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                == BiometricManager.BIOMETRIC_SUCCESS;
    }

    /**
     * Single exit for every successful path. It records the unlock through SessionState, opens
     * MainActivity and finishes this activity so Back does not return to the lock screen.
     */
    private void finishUnlock() {
        SessionState.markUnlocked(this);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * SHA-256 over the UTF-8 bytes, written as lowercase hex. The 32 bytes become 64 characters
     * because "%02x" gives each byte two digits, e.g. -1 prints as ff. Setup stores and unlock
     * checks this same form, so changing it invalidates stored PINs.
     */
    private String hashPin(String pin) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(pin.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return pin;
        }
    }

    private void toast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    private void toast(String message) {
        // Skips empty messages, e.g. a biometric error that has no text.
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }
}
