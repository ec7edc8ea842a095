/*
 * Persists the app's PIN hash and length, the lock, biometric and push flags, a generated device
 * id and two tokens in one SharedPreferences instance. The constructor picks that instance once:
 * an AES-encrypted file if it can be built, or else a private plain file. Every accessor then
 * reads or writes through the shared prefs field, and writes use apply(), so they are queued
 * asynchronously. PIN checks compare hashes that callers supply, and the lock state also depends
 * on a PIN hash being stored.
 */
package com.synevo.exchange;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import java.util.UUID;

public class SecurityStore {
    private static final String FILE = "monvex_secure";
    private static final String KEY_PIN = "pin_hash";
    private static final String KEY_PIN_LEN = "pin_length";
    private static final String KEY_LOCK = "lock_enabled";
    private static final String KEY_BIO = "bio_enabled";
    private static final String KEY_PUSH = "push_enabled";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_AUTH = "auth_token";
    private static final String KEY_FCM = "fcm_token";

    private final SharedPreferences prefs;

    public SecurityStore(Context context) {
        SharedPreferences sp;
        try {
            MasterKey key = new MasterKey.Builder(context)
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    .build();
            sp = EncryptedSharedPreferences.create(
                    context,
                    FILE,
                    key,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
        } catch (Exception ignored) {
            // Any exception while building the master key or the encrypted file leaves sp null,
            // which selects the plain fallback below.
            sp = null;
        }
        // Falls back to unencrypted preferences when encrypted storage cannot be created
        prefs = sp != null ? sp : context.getSharedPreferences(FILE + "_plain", Context.MODE_PRIVATE);
    }

    public boolean hasPin() {
        // A missing entry and a stored empty string both read as "", so either case counts as no
        // PIN.
        return !getString(KEY_PIN, "").isEmpty();
    }

    public void setPinHash(String hash) {
        putString(KEY_PIN, hash);
    }

    public void setPinLength(int len) {
        // Lengths other than 4, 6 or 8 are dropped without error, and the previously stored length
        // stays.
        if (len == 4 || len == 6 || len == 8) {
            prefs.edit().putInt(KEY_PIN_LEN, len).apply();
        }
    }

    public int getPinLength() {
        int len = prefs.getInt(KEY_PIN_LEN, 0);
        // A missing entry reads as 0, and any stored value outside 4, 6 or 8 is also returned as
        // 0, which hasPinLength treats as unset.
        return len == 4 || len == 6 || len == 8 ? len : 0;
    }

    public boolean hasPinLength() {
        return getPinLength() > 0;
    }

    public boolean verifyPinHash(String enteredHash) {
        String saved = getString(KEY_PIN, "");
        // A null entry never matches; otherwise it is exact, case-sensitive string equality with
        // the stored hash.
        return enteredHash != null && enteredHash.equals(saved);
    }

    public void setLockEnabled(boolean enabled) {
        putBoolean(KEY_LOCK, enabled);
    }

    public boolean isLockEnabled() {
        // The lock reads as off while no PIN hash is stored, even if the flag was saved as true.
        return getBoolean(KEY_LOCK, false) && hasPin();
    }

    public void setBiometricEnabled(boolean enabled) {
        putBoolean(KEY_BIO, enabled);
    }

    public boolean isBiometricEnabled() {
        return getBoolean(KEY_BIO, false);
    }

    public void setPushEnabled(boolean enabled) {
        putBoolean(KEY_PUSH, enabled);
    }

    public boolean isPushEnabled() {
        // Push counts as enabled until it is explicitly turned off.
        return getBoolean(KEY_PUSH, true);
    }

    public String getDeviceId() {
        String id = getString(KEY_DEVICE_ID, "");
        if (id.isEmpty()) {
            // A 36-character UUID loses its four hyphens, leaving 32 hex characters, of which the
            // first 16 are kept, so the id is "mvx-" plus 16 hex characters. It is saved, so later
            // calls return the same id.
            id = "mvx-" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            putString(KEY_DEVICE_ID, id);
        }
        return id;
    }

    public void saveAuthToken(String token) {
        // Null is stored as "" and surrounding whitespace is trimmed, so getAuthToken returns ""
        // when no token was saved.
        putString(KEY_AUTH, token == null ? "" : token.trim());
    }

    public String getAuthToken() {
        return getString(KEY_AUTH, "");
    }

    public void saveFcmToken(String token) {
        putString(KEY_FCM, token == null ? "" : token.trim());
    }

    public String getFcmToken() {
        return getString(KEY_FCM, "");
    }

    private String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    private void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    private boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    private void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
