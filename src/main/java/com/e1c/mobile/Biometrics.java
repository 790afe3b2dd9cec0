/*
 * Bridges native code to Android secure storage and user verification: each value is encrypted
 * with a new AES key that is stored in the AndroidKeyStore, and the result is saved in the
 * activity's private SharedPreferences under the same name as the keystore alias. The begin*
 * methods report to native code through the *Complete and verificationFinished callbacks, with
 * status 0 for success and 2 for failure. Reads and verifications post a task to the UI thread.
 * showBiometricPrompt and showDeviceCredentialPrompt then show a prompt and pass the outcome to a
 * ValueCallback2. The support checks decide which protection and verification methods a put may
 * use.
 */
package com.e1c.mobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.PowerManager;
import android.provider.Settings;
import android.security.keystore.KeyProtection;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class Biometrics {

    /**
     * Listener from the latest showDeviceCredentialPrompt call; a newer call replaces it and then
     * reports status 1 to the replaced one.
     */
    public static ValueCallback2 pendingListener;

    /**
     * Lets callbacks such as OngoingServiceConnection pass a verification outcome to native code
     * for their request id.
     */
    public static void reportVerificationResult(int status, String error, long requestId) {
        verificationFinished(status, error, requestId);
    }

    public static void reportGetDataError(int status, String error, long requestId) {
        getDataComplete(status, error, null, requestId);
    }

    /**
     * Finishes a read. The cipher must already be set up to decrypt with the entry's key and IV.
     * The plaintext is decoded as UTF-8 and reported with status 0. Padding and block-size
     * failures are thrown to the caller instead of being reported here.
     */
    public static void reportDecryptedData(Cipher cipher, byte[] encryptedData, long requestId)
            throws UnsupportedEncodingException, BadPaddingException, IllegalBlockSizeException {
        byte[] data = cipher.doFinal(encryptedData);
        getDataComplete(0, null, new String(data, "UTF-8"), requestId);
    }

    /**
     * Removes both the keystore entry and the preferences record named key. The alias is deleted
     * only if it exists, so a record whose key is already gone still deletes. A missing
     * preferences record is reported as not found with status 2, and the keystore is left alone.
     * commit() writes synchronously, so success is reported only after the write.
     */
    @Keep
    public static void beginDeleteData(String key, long requestId) {
        SharedPreferences preferences = App.sActivity.getPreferences(Context.MODE_PRIVATE);
        String error;
        if (preferences.contains(key)) {
            try {
                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
                if (keyStore.containsAlias(key)) {
                    keyStore.deleteEntry(key);
                }
                SharedPreferences.Editor editor = preferences.edit();
                editor.remove(key);
                editor.commit();
                deleteDataComplete(0, null, requestId);
                return;
            } catch (Exception e) {
                error = e.getLocalizedMessage();
            }
        } else {
            error = Utils.NativeLoadString("IDS_SECURE_STORAGE_DATA_NOT_FOUND");
        }
        deleteDataComplete(2, error, requestId);
    }

    private static native void deleteDataComplete(int status, String error, long requestId);

    /**
     * Reads a record written by encryptAndStore, shaped "code,base64(IV followed by ciphertext)".
     * It prepares a decrypting cipher and hands the request, key store, alias, IV and ciphertext
     * to an AuthCallback, which rides along with a BiometricTask posted to the UI thread. The
     * method returns before the user responds.
     */
    @Keep
    public static void beginGetData(final String key, String title, final long requestId) {
        SharedPreferences preferences = App.sActivity.getPreferences(Context.MODE_PRIVATE);
        // A missing key gives "", which splits into a single empty element. parseInt then throws,
        // and the not-found error is reported. A record with no comma fails on info[1] in the same
        // way.
        String saved = preferences.getString(key, "");
        String[] info = saved.split(",");
        int protectionMethod;
        byte[] encoded;
        try {
            protectionMethod = Integer.parseInt(info[0]);
            encoded = Base64.decode(info[1], 0);
        } catch (Exception e) {
            reportGetDataError(2, Utils.NativeLoadString("IDS_SECURE_STORAGE_DATA_NOT_FOUND"), requestId);
            return;
        }
        // On API levels below 28, method 1 will not start while the screen is not interactive; it
        // reports the screen-locked error instead.
        if (protectionMethod == 1 && Build.VERSION.SDK_INT < 28) {
            PowerManager pm = (PowerManager) App.sActivity.getSystemService(Context.POWER_SERVICE);
            if (!pm.isInteractive()) {
                String error = Utils.NativeLoadString("IDS_VERIFICATION_SCREEN_LOCKED");
                reportGetDataError(2, error, requestId);
                return;
            }
        }
        // Method 2 records cannot be read below API 23, so they are reported as not found.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && protectionMethod == 2) {
            String error = Utils.NativeLoadString("IDS_SECURE_STORAGE_DATA_NOT_FOUND");
            reportGetDataError(2, error, requestId);
            return;
        }
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            // The first 16 bytes are the CBC IV that encryptAndStore wrote first, and the rest is
            // ciphertext. For example, a 48-byte decoded value splits into a 16-byte IV and 32
            // bytes of data. With fewer than 16 bytes, arraycopy throws, and the catch below
            // reports it as status 2.
            byte[] iv = new byte[16];
            System.arraycopy(encoded, 0, iv, 0, iv.length);
            byte[] data = new byte[encoded.length - iv.length];
            System.arraycopy(encoded, iv.length, data, 0, data.length);
            Cipher cipher;
            // Method 3 gets no cipher, so the prompt runs without a crypto object. Every other
            // method loads the stored key and starts CBC decryption with the saved IV here. A key
            // that cannot be loaded or used therefore fails before any prompt is shown.
            if (protectionMethod != 3) {
                SecretKey secretKey = (SecretKey) keyStore.getKey(key, null);
                cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));
            } else {
                cipher = null;
            }
            AuthCallback authCallback = new AuthCallback(requestId, cipher, keyStore, key, iv, data);
            BiometricTask task = new BiometricTask(protectionMethod, cipher, title, authCallback);
            App.sActivity.runOnUiThread(task);
        } catch (Exception e) {
            reportGetDataError(2, e.getLocalizedMessage(), requestId);
        }
    }

    private static native void getDataComplete(int status, String error, String value, long requestId);

    /**
     * Checks the method pair first. It then encrypts value under a new keystore entry and saves
     * the record under the same key, replacing any earlier record and key. Any failure while
     * encrypting or saving is reported as status 2 with the exception's message.
     */
    @Keep
    public static void beginPutData(String key, String value, int protectionMethod, int verificationMethod, long requestId) {
        if (!isProtectionMethodSupported(protectionMethod, verificationMethod)) {
            String error = Utils.NativeLoadString("IDS_PROTECTION_METHOD_NOT_SUPPORTED");
            putDataComplete(2, error, requestId);
            return;
        }
        try {
            SharedPreferences preferences = App.sActivity.getPreferences(Context.MODE_PRIVATE);
            String encoded = encryptAndStore(protectionMethod, verificationMethod, key, value);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, encoded);
            editor.commit();
            putDataComplete(0, null, requestId);
        } catch (Exception e) {
            putDataComplete(2, e.getLocalizedMessage(), requestId);
        }
    }

    private static native void putDataComplete(int status, String error, long requestId);

    /**
     * Verifies the user without touching stored data. An unsupported method fails at once.
     * Otherwise a BiometricAuthTask is posted to the UI thread, and its OngoingServiceConnection
     * reports the outcome for this requestId.
     */
    @Keep
    public static void beginVerification(final int verificationMethod, String message, final long requestId) {
        if (!isVerificationMethodSupported(verificationMethod)) {
            String error = Utils.NativeLoadString("IDS_VERIFICATION_METHOD_NOT_SUPPORTED");
            verificationFinished(2, error, requestId);
            return;
        }
        OngoingServiceConnection listener = new OngoingServiceConnection(requestId);
        BiometricAuthTask task = new BiometricAuthTask(verificationMethod, message, listener, requestId);
        App.sActivity.runOnUiThread(task);
    }

    private static native void verificationFinished(int status, String error, long requestId);

    /**
     * Checks only the preferences record, not whether the keystore entry still exists.
     */
    @Keep
    public static boolean containsKey(String key) {
        SharedPreferences preferences = App.sActivity.getPreferences(Context.MODE_PRIVATE);
        return preferences.contains(key);
    }

    /**
     * Picks the prompt by API level: BiometricPrompt from 28, FingerprintDialog with
     * FingerprintManager from 23 to 27, and a not-supported error below 23. A non-null cipher is
     * passed with the authentication as a crypto object; a null cipher authenticates without one.
     * Any exception during setup goes to listener as status 2.
     */
    public static void showBiometricPrompt(Cipher cipher, String message, ValueCallback2 listener) {
        try {
            String title = getAppLabel();
            if (Build.VERSION.SDK_INT >= 28) {
                App activity = App.sActivity;
                String negativeText = Utils.NativeLoadString("IDS_CANCEL");
                CancellationSignal cancellationSignal = new CancellationSignal();
                BiometricApiCompat.BiometricApiHelper.checkPromptSupport();
                BiometricPrompt.Builder builder = BiometricApiCompat.BiometricApiHelper.createPromptBuilder(activity);
                builder.setTitle(title);
                builder.setDescription(message);
                // The Cancel button listener shares the CancellationSignal that is passed to
                // authenticate below.
                builder.setNegativeButton(negativeText, activity.getMainExecutor(),
                        new CancelOnClickListener(cancellationSignal, listener));
                BiometricPrompt prompt = builder.build();
                BiometricAuthCallback callback = new BiometricAuthCallback(1, listener);
                if (cipher != null) {
                    BiometricApiCompat.BiometricApiHelper.requireCryptoObjectSupport();
                    BiometricPrompt.CryptoObject cryptoObject = BiometricApiCompat.BiometricApiHelper.createCryptoObject(cipher);
                    prompt.authenticate(cryptoObject, cancellationSignal, activity.getMainExecutor(), callback);
                } else {
                    prompt.authenticate(cancellationSignal, activity.getMainExecutor(), callback);
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The fields are set on the new fragment before show(), and onCreateDialog reads
                // title and description from them when it builds the dialog.
                FingerprintDialog dialog = new FingerprintDialog();
                dialog.title = title;
                if (dialog.getDialog() != null) {
                    dialog.getDialog().setTitle(title != null ? title : "");
                }
                dialog.description = message;
                if (dialog.descriptionView != null) {
                    dialog.descriptionView.setText(message != null ? message : "");
                }
                dialog.callback = listener;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    FingerprintManager fingerprintManager = dialog.fingerprintManager;
                    FingerprintManager.CryptoObject cryptoObject = null;
                    if (cipher != null) {
                        cryptoObject = AudioDeviceUtils.createCryptoObject(cipher);
                    }
                    CallEvent callback = new CallEvent(dialog);
                    // Authentication starts before the dialog is shown and uses the dialog's own
                    // cancellationSignal, so the dialog's Cancel button, via onClick, stops it.
                    AudioDeviceUtils.authenticate(fingerprintManager, cryptoObject, dialog.cancellationSignal, callback);
                    dialog.show(App.sActivity.getFragmentManager(), "");
                }
            } else {
                String error = Utils.NativeLoadString("IDS_VERIFICATION_METHOD_NOT_SUPPORTED");
                listener.onValue(2, error);
            }
        } catch (Exception e) {
            listener.onValue(2, e.getLocalizedMessage());
        }
    }

    /**
     * Opens the system confirm-credential screen with startActivityForResult and request code
     * 6000. It reports not supported when no KeyguardManager is available. If building or starting
     * the intent throws, it reports status 2 with the message.
     */
    public static void showDeviceCredentialPrompt(String message, ValueCallback2 listener) {
        try {
            KeyguardManager keyguardManager = (KeyguardManager) App.sActivity.getSystemService(Context.KEYGUARD_SERVICE);
            if (keyguardManager != null) {
                // The new listener is installed before the old one is told status 1, so at most
                // one listener is waiting when the old one runs.
                ValueCallback2 previousListener = pendingListener;
                pendingListener = listener;
                if (previousListener != null) {
                    previousListener.onValue(1, null);
                }
                String title = getAppLabel();
                Intent credentialIntent = keyguardManager.createConfirmDeviceCredentialIntent(title, message);
                App.sActivity.startActivityForResult(credentialIntent, 6000);
                return;
            }
        } catch (Exception e) {
            listener.onValue(2, e.getLocalizedMessage());
            return;
        }
        String error = Utils.NativeLoadString("IDS_VERIFICATION_METHOD_NOT_SUPPORTED");
        listener.onValue(2, error);
    }

    /**
     * Maps the request to a stored code: method 1 becomes 1, method 2 becomes 2 (or 3 when
     * verificationMethod is 1), and anything else becomes 0. A new 256-bit AES key replaces any
     * entry under alias key. The value is encrypted with AES/CBC/PKCS7 and an IV the cipher
     * generates. The return value is "code,base64(IV then ciphertext)", which the caller saves.
     */
    public static String encryptAndStore(int protectionMethod, int verificationMethod, String key, String value)
            throws IOException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] data = value.getBytes("UTF-8");
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        StringBuffer builder = new StringBuffer();
        int protection = 0;
        if (protectionMethod == 1) {
            protection = 1;
        } else if (protectionMethod == 2) {
            protection = 2;
            if (verificationMethod == 1) {
                protection = 3;
            }
        }
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
        keyGenerator.init(256);
        SecretKey secretKey = keyGenerator.generateKey();
        KeyProtection keyProtection = null;
        // Below API 23, keyProtection stays null, and the entry is stored with no protection
        // parameters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            KeyProtection.Builder builder1 = AudioDeviceUtils.newKeyProtectionBuilder();
            builder1.setBlockModes("CBC");
            builder1.setEncryptionPaddings("PKCS7Padding");
            // Code 2 passes the builder to requireUserAuthentication, and code 3 also passes it to
            // configureDeviceCredential. Code 1 goes to configureAuthenticators only on API 28–30
            // and 35 or later. Every other case gets only the CBC and PKCS7 limits.
            if (protection == 2) {
                AudioDeviceUtils.requireUserAuthentication(builder1);
            } else if (protection == 3) {
                AudioDeviceUtils.requireUserAuthentication(builder1);
                AudioDeviceUtils.configureDeviceCredential(builder1);
            } else if (protection == 1 && (Build.VERSION.SDK_INT >= 28 && Build.VERSION.SDK_INT < 31 || Build.VERSION.SDK_INT >= 35)) {
                BiometricApiCompat.BiometricApiHelper.configureAuthenticators(builder1);
            }
            keyProtection = builder1.build();
        }
        // Any old entry under this alias is removed before storing. Data encrypted under the
        // previous key can no longer be decrypted afterwards.
        if (keyStore.containsAlias(key)) {
            keyStore.deleteEntry(key);
        }
        KeyStore.SecretKeyEntry secretKeyEntry = new KeyStore.SecretKeyEntry(secretKey);
        keyStore.setEntry(key, secretKeyEntry, keyProtection);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        // The cipher uses the in-memory key made by the generator above, not the keystore entry,
        // so encrypting never waits for the user.
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputStream.write(cipher.getIV());
        outputStream.write(cipher.doFinal(data));
        if (builder.length() > 0) {
            builder.append(',');
        }
        builder.append(protection);
        builder.append(',');
        builder.append(Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP));
        return builder.toString();
    }

    /**
     * Gives the application's display label for prompt titles, or an empty string if the label
     * cannot be read.
     */
    public static String getAppLabel() {
        try {
            PackageManager packageManager = App.sActivity.getPackageManager();
            String packageName = App.sActivity.getPackageName();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            return packageManager.getApplicationLabel(applicationInfo).toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Reads the secure setting biometrics_prompt_type: 1 and 2 map to themselves, -1 maps to 0,
     * and any other value maps to 3. If the setting cannot be read, getInt throws, and the result
     * comes from the device instead: 1 if fingerprint is usable, 2 if the BiometricPrompt probe
     * passes, else 0.
     */
    @Keep
    public static int getCurrentBiometricVerificationMethod() {
        try {
            int type = Settings.Secure.getInt(App.sActivity.getContentResolver(), "biometrics_prompt_type");
            if (type != -1) {
                switch (type) {
                    case 1:
                        return 1;
                    case 2:
                        return 2;
                    default:
                        return 3;
                }
            }
            return 0;
        } catch (Exception e) {
            if (isFingerprintAvailable()) {
                return 1;
            } else if (isBiometricPromptUsable()) {
                return 2;
            }
            return 0;
        }
    }

    /**
     * From API 28, this requires the USE_BIOMETRIC permission and then builds a real
     * BiometricPrompt and calls authenticate with an already cancelled signal. The callback is
     * handed the shared result array. The prompt counts as usable only if authenticate does not
     * throw and result[0] still holds 0 afterwards.
     */
    public static boolean isBiometricPromptUsable() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (App.sActivity.checkSelfPermission("android.permission.USE_BIOMETRIC") != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            App activity = App.sActivity;
            CancellationSignal cancellationSignal = new CancellationSignal();
            Integer noResult = 0;
            Object[] result = new Object[2];
            result[0] = noResult;
            result[1] = null;
            DirectExecutor executor = new DirectExecutor();
            BiometricPrompt prompt = BiometricApiCompat.BiometricApiHelper.setNegativeButton(
                    BiometricApiCompat.BiometricApiHelper.configureBuilder(
                            BiometricApiCompat.BiometricApiHelper.createPromptBuilder(activity)),
                    executor, new NoOpClickListener()).build();
            BiometricAuthCallback callback = new BiometricAuthCallback(0, result);
            // Authenticating with an already cancelled signal probes the prompt without showing it
            cancellationSignal.cancel();
            try {
                prompt.authenticate(cancellationSignal, executor, callback);
                return noResult.equals(result[0]);
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * True only from API 23, and only when the fingerprint service exists, USE_FINGERPRINT is
     * granted, hardware is detected and a fingerprint is enrolled. The && chain stops at the first
     * failed check, so the manager is never queried without the permission.
     */
    public static boolean isFingerprintAvailable() {
        FingerprintManager fingerprintManager = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fingerprintManager = (FingerprintManager) App.sActivity.getSystemService(Context.FINGERPRINT_SERVICE);
        }
        return fingerprintManager != null &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || App.sActivity.checkSelfPermission("android.permission.USE_FINGERPRINT") == PackageManager.PERMISSION_GRANTED) &&
                fingerprintManager.isHardwareDetected() &&
                fingerprintManager.hasEnrolledFingerprints();
    }

    /**
     * Protection methods 0 and 1 are always accepted. Method 2 needs a supported verification
     * method. With verification 1 it is accepted at once; otherwise, from API 23 it is accepted
     * only if a user-authentication key can actually be stored, and below 23 it is refused. Any
     * other method returns false.
     */
    @Keep
    public static boolean isProtectionMethodSupported(int protectionMethod, int verificationMethod) {
        if (protectionMethod == 0) {
            return true;
        } else if (protectionMethod == 1) {
            return true;
        } else if (protectionMethod == 2 && isVerificationMethodSupported(verificationMethod)) {
            if (verificationMethod == 1) {
                return true;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Probe: store and remove a throwaway key that requires user authentication
                try {
                    KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                    keyStore.load(null);
                    // A fixed probe alias: any old entry under it is removed first, and the new
                    // entry is deleted right after it is stored.
                    String name = "CB290078-8E1B-4773-88DF-4C5B8D88759D";
                    KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
                    keyGenerator.init(256);
                    SecretKey secretKey = keyGenerator.generateKey();
                    AudioDeviceUtils.checkKeyProtectionSupport();
                    KeyProtection.Builder builder = AudioDeviceUtils.newKeyProtectionBuilder();
                    builder.setBlockModes("CBC");
                    builder.setEncryptionPaddings("PKCS7Padding");
                    AudioDeviceUtils.requireUserAuthentication(builder);
                    KeyProtection keyProtection = builder.build();
                    if (keyStore.containsAlias(name)) {
                        keyStore.deleteEntry(name);
                    }
                    KeyStore.SecretKeyEntry secretKeyEntry = new KeyStore.SecretKeyEntry(secretKey);
                    keyStore.setEntry(name, secretKeyEntry, keyProtection);
                    keyStore.deleteEntry(name);
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Any verification method counts as supported when fingerprint or BiometricPrompt is usable.
     * Otherwise only method 1 is supported, and only if the lock screen is secure.
     */
    @Keep
    public static boolean isVerificationMethodSupported(int verificationMethod) {
        if (isFingerprintAvailable()) {
            return true;
        } else if (isBiometricPromptUsable()) {
            return true;
        } else if (verificationMethod == 1) {
            KeyguardManager keyguardManager = (KeyguardManager) App.sActivity.getSystemService(Context.KEYGUARD_SERVICE);
            return keyguardManager != null && keyguardManager.isKeyguardSecure();
        }
        return false;
    }

    /**
     * Fingerprint dialog used by showBiometricPrompt on API 23–27. The caller fills title,
     * description and callback before show(). onCreateDialog builds the views, onResume resets the
     * icon, and the Cancel button cancels cancellationSignal, the same signal that is passed to
     * authenticate.
     */
    public static class FingerprintDialog extends DialogFragment implements DialogInterface.OnClickListener {

        public static final int STATE_NONE = 0;
        public Context context;

        public String title;
        public String description;

        public final CancellationSignal cancellationSignal = new CancellationSignal();

        /**
         * Null below API 23. The field initialiser reads App.sActivity, so the fragment must be
         * created after that field is set.
         */
        public final FingerprintManager fingerprintManager = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? (FingerprintManager) App.sActivity.getSystemService(Context.FINGERPRINT_SERVICE) : null;
        public final BiometricHandler authCallback = new BiometricHandler(this);

        public ImageView iconView;
        public TextView statusView;
        public TextView descriptionView;
        public int state;
        public int errorColor;
        public int defaultTextColor;

        public ValueCallback2 callback;

        /**
         * Moves the icon from the current state to the given one. The steps 0→1 and 1→2 show
         * ic_fingerprint, and 2→1 and 1→3 show fingerprint_error_state_to_fingerprint. Any other
         * pair returns without changing state. An animated drawable starts only when the step
         * enters or leaves state 2, so 1→2 and 2→1 animate, but 1→3 does not.
         */
        public final void updateIcon(int state) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Drawable nextIcon = null;
                if ((this.state == STATE_NONE && state == 1) ||
                        (this.state == 1 && state == 2)) {
                    nextIcon = context.getDrawable(R.drawable.ic_fingerprint);
                } else if ((this.state == 2 && state == 1) ||
                        (this.state == 1 && state == 3)) {
                    nextIcon = context.getDrawable(R.drawable.fingerprint_error_state_to_fingerprint);
                }
                if (nextIcon == null) {
                    return;
                }
                AnimatedVectorDrawable anim = null;
                if (nextIcon instanceof AnimatedVectorDrawable) {
                    anim = (AnimatedVectorDrawable) nextIcon;
                }
                iconView.setImageDrawable(nextIcon);
                if (anim != null && (this.state == 2) != (state == 2)) {
                    anim.start();
                }
                this.state = state;
            }
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                cancellationSignal.cancel();
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The retained instance keeps caller-set fields such as callback and
            // cancellationSignal across configuration changes. Because it is not cancelable, back
            // presses and outside taps do not dismiss it.
            setRetainInstance(true);
            setCancelable(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setStyle(STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog);
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // updateIcon loads drawables through this cached context, and the views found below
            // are kept for later updates.
            context = getContext();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title != null ? title : "");
            builder.setNegativeButton(Utils.NativeLoadString("IDS_CANCEL"), this);
            View v = LayoutInflater.from(context).inflate(R.layout.fingerprint_dialog_content, null);
            descriptionView = v.findViewById(R.id.fingerprint_description);
            iconView = v.findViewById(R.id.fingerprint_icon);
            statusView = v.findViewById(R.id.fingerprint_text);
            statusView.setText(Utils.NativeLoadString("IDS_TOUCH_SENSOR"));
            errorColor = Color.RED;
            defaultTextColor = statusView.getCurrentTextColor();
            if (description != null) {
                descriptionView.setText(description);
            }
            builder.setView(v);
            return builder.create();
        }

        @Override
        public void onResume() {
            super.onResume();
            // Resetting to 0 on each resume makes updateIcon(1) always take the 0→1 step and show
            // the fingerprint icon.
            state = STATE_NONE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                updateIcon(1);
            }
        }
    }
}
