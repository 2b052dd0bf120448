package com.obsatro.mydrive.authentication;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obsatro.mydrive.authentication.businessLogic.StringSerializer;
import com.obsatro.mydrive.commons.logging.Logger;
import com.obsatro.mydrive.commons.utils.Preferences;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKey;

/**
 * Handle encryption for credential data
 */
public class MyDriveEncryption {

    /**
     * Name of the private SharedPreferences file that holds the encrypted random key.
     */
    public static final String AUTH_NAME = "auth";
    /**
     * FIXED_KEY and FIXED_KEY_SALT derive mKeyFixed. FIXED_KEY is also the preference name of the
     * stored password. Changing either makes data already stored unreadable.
     */
    private static final String FIXED_KEY = "FIXED_KEY_PLACEHOLDER";
    private static final byte[] FIXED_KEY_SALT = {
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
    };

    /**
     * Both keys are static, so one pair is shared by every caller in the process.
     */
    private static SecretKey mKeyFixed; // fixed key, based on a string

    private static SecretKey mKey; // random key, stored in the app preferences encrypted with the fixed key

    /**
     * Initialize the encryption mechanism if needed. This loads the random key from the app preferences, or generates
     * and stores a new one.
     *
     * @param appContext application context
     */
    public static synchronized void initializeEncryptionIfNeeded(@NonNull final Context appContext) {
        // Only mKey is checked. If creation fails, the next call retries, and mKeyFixed is derived
        // again each time.
        if (mKey == null) {
            try {
                // Initialize the fixed key
                mKeyFixed = Encryption.generateNewKey(FIXED_KEY, FIXED_KEY_SALT);

                // Check for pre-existence of the encryption key
                mKey = getEncryptionKey(appContext);
            } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
                // mKey stays null here, so every method below returns null or stores nothing.
                Logger.e("Could not create encryption keys");
            }
        }
    }

    @Nullable
    private static SecretKey loadKeyFromPreferences(@NonNull final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(AUTH_NAME, Context.MODE_PRIVATE);
        if (prefs.contains("key")) {
            final String encodedKey = prefs.getString("key", null);
            try {
                final Object object = StringSerializer.fromString(encodedKey);
                // A missing value, or anything that is not EncryptedData, yields null. The caller
                // then generates a new key and overwrites the stored one, after which passwords
                // encrypted with the old key can no longer be decrypted.
                if (object instanceof Encryption.EncryptedData) {
                    // Needs mKeyFixed, which initializeEncryptionIfNeeded derives before calling
                    // getEncryptionKey.
                    return (SecretKey) ((Encryption.EncryptedData) object).getDecryptedPayload(mKeyFixed);
                }
            } catch (IOException | ClassNotFoundException e) {
                Logger.e("Could not get random key from SharedPreferences");
            }
        }
        return null;
    }

    /**
     * @return the random key stored encrypted in the app preferences; if not present, it generates a random key store it encrypted (using a "fixed key") in
     * the app preferences.
     */
    @Nullable
    private static SecretKey getEncryptionKey(@NonNull final Context context) {
        SecretKey key = loadKeyFromPreferences(context);

        if (key != null) {
            return key;
        }

        // Else: No key stored, generate one
        final SecretKey newKey;
        try {
            // encrypt before storing
            final SharedPreferences prefs = context.getSharedPreferences(AUTH_NAME, Context.MODE_PRIVATE);
            // The new key is used only if it was also persisted. If commit() fails, null is
            // returned and nothing is encrypted with a key that would be lost.
            newKey = Encryption.generateRandomKey();
            final Encryption.EncryptedData encryptedKey = Encryption.encrypt(newKey, mKeyFixed);
            final String encodedKey = StringSerializer.toString(encryptedKey);
            // commit() writes synchronously, so its boolean reports whether the key actually
            // reached storage.
            if (prefs.edit().putString("key", encodedKey).commit()) {
                return newKey;
            }
        } catch (NoSuchAlgorithmException e) {
            Logger.e("Could not generate random encryption key");
        } catch (IOException e) {
            Logger.e("Error serializing key");
        }
        return null;
    }

    /**
     * Encrypts the input string using the pre-existent encryption key or generating a new one if it doesn't exist
     *
     * @param appContext android context
     * @param inputClearText the string to encrypt
     *
     * @return the encrypted string
     */
    @Nullable
    public static String getEncryptedPassword(@NonNull final Context appContext,
                                              @NonNull final String inputClearText) {
        // Initializes lazily, so this works even if no authenticator has been constructed in this
        // process.
        initializeEncryptionIfNeeded(appContext);

        if (mKey != null) {
            try {
                // The result is Base64 of a serialized EncryptedData. getDecryptedPassword
                // reverses exactly this format.
                final Encryption.EncryptedData encryptedPassword = Encryption.encrypt(inputClearText, mKey);
                if (encryptedPassword != null) {
                    return StringSerializer.toString(encryptedPassword);
                }
            } catch (IOException e) {
                Logger.e("Failed to encrypt password");
            }
        }
        return null;
    }

    /**
     * @return the account password stored in the account manager, decrypted
     */
    @Nullable
    static String getDecryptedPassword(@NonNull final Context context, @NonNull final Account account, @NonNull final AccountManager am) {
        initializeEncryptionIfNeeded(context);
        // A local copy, so the whole call uses one key even if the static field changes meanwhile.
        final SecretKey key = mKey;
        if (key != null) {
            // The Account Manager password is expected to be the output of getEncryptedPassword.
            final String encryptedPassword = am.getPassword(account);
            if (encryptedPassword != null) {
                try {
                    Class<Encryption.EncryptedData> encryptedPasswordClass = Encryption.EncryptedData.class;
                    Object object = StringSerializer.fromString(encryptedPassword);
                    // A value in any other format yields null instead of an exception.
                    if (encryptedPasswordClass.isInstance(object)) {
                        return (String) encryptedPasswordClass.cast(object).getDecryptedPayload(key);
                    }
                } catch (final IOException | ClassNotFoundException | ClassCastException e) {
                    Logger.e("Failed to decrypt stored password");
                }
            }
        }
        return null;
    }

    /**
     * Retrieves the password stored in the app preferences, decrypted.
     *
     * @return the retrieved password
     */
    @Nullable
    public static String getAccountPassword(@NonNull final Context appContext) {
        initializeEncryptionIfNeeded(appContext);
        final SecretKey key = mKey;
        if (key != null) {
            final String encryptedPassword;
            // This lives in app preferences under FIXED_KEY, separate from the Account Manager
            // password. storeAccountPassword writes the same entry.
            encryptedPassword = Preferences.getStringPreferenceSimpleDecryption(appContext, FIXED_KEY, null);
            if (encryptedPassword != null) {
                try {
                    Class<Encryption.EncryptedData> encryptedPasswordClass = Encryption.EncryptedData.class;
                    Object object = StringSerializer.fromString(encryptedPassword);
                    if (encryptedPasswordClass.isInstance(object)) {
                        return (String) encryptedPasswordClass.cast(object).getDecryptedPayload(key);
                    }
                } catch (final IOException | ClassNotFoundException | ClassCastException e) {
                    Logger.e("Failed to decrypt stored password");
                }
            }
        }
        return null;
    }

    /**
     * Stores the input password in the app preferences, encrypting it
     */
    public static void storeAccountPassword(@NonNull final Context appContext,
                                            @NonNull final String inputPassword) {
        initializeEncryptionIfNeeded(appContext);
        final SecretKey key = mKey;
        if (key != null) {
            try {
                final Encryption.EncryptedData encryptedPassword = Encryption.encrypt(inputPassword, key);

                if (encryptedPassword != null) {
                    Preferences.storeStringPreferenceSimpleEncryption(appContext, FIXED_KEY, StringSerializer.toString(encryptedPassword));
                }
            } catch (IOException e) {
                Logger.e("Failed to encrypt password");
            }
        }
    }

    public static void clearSensitiveData(@NonNull final Context context) {
        // Removes only the stored password. The random key in the AUTH_NAME preferences stays, so
        // later stores reuse it.
        Preferences.clearPreference(context, FIXED_KEY);
    }
}
