/*
 * Static wrappers around single Android calls: permission status checks on the App context, a
 * permission request with a fixed request code, system-service lookups returned as plain Object, a
 * themed colour lookup, and setup steps on KeyStore, StrictMode and StaticLayout builders. The
 * methods keep no state, so each can be used on its own.
 */
package app.credential;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.StrictMode;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.telephony.TelephonyManager;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.view.WindowManager;

import com.e1c.mobile.App;
import com.huawei.opendevice.open.OAIDSettingActivity;

public abstract class AndroidHelpers {

  /**
   * checkSelfPermission returns the platform grant status, PERMISSION_GRANTED or
   * PERMISSION_DENIED, not a boolean; the other checks below return the same kind of value.
   */
  public static int checkCameraPermission(App ctx) {
    return ctx.checkSelfPermission(Manifest.permission.CAMERA);
  }

  public static int checkBackgroundLocationPermission(App ctx) {
    return ctx.checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
  }

  public static int checkReadExternalStoragePermission(App ctx) {
    return ctx.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
  }

  public static int checkMediaImagesPermission(App ctx) {
    return ctx.checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES);
  }

  /**
   * This permission covers partial media access, where the user granted only some selected photos
   * or videos.
   */
  public static int checkVisualUserSelectedPermission(App ctx) {
    return ctx.checkSelfPermission(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
  }

  public static int checkReadMediaVideoPermission(App ctx) {
    return ctx.checkSelfPermission(Manifest.permission.READ_MEDIA_VIDEO);
  }

  public static void requestPermissions(App ctx, String[] permissions) {
    // The fixed code identifies this request when the permission result is delivered.
    ctx.requestPermissions(permissions, 12361);
  }

  /**
   * getSystemService may return null if the service isn't available.
   */
  public static Object getTelephonyManager(Context ctx) {
    return ctx.getSystemService(TelephonyManager.class);
  }

  public static int getThemeColor(OAIDSettingActivity ctx) {
    return ctx.getColor(2131099756);
  }

  public static KeyGenParameterSpec.Builder newRootKeySpecBuilder() {
    // Only the alias and the four purposes, OR-ed into one mask, are set; other key parameters
    // stay at builder defaults.
    return new KeyGenParameterSpec.Builder(
            "ucs_alias_rootKey",
            KeyProperties.PURPOSE_ENCRYPT
                    | KeyProperties.PURPOSE_DECRYPT
                    | KeyProperties.PURPOSE_SIGN
                    | KeyProperties.PURPOSE_VERIFY);
  }

  public static void enableResourceMismatchDetection(StrictMode.ThreadPolicy.Builder builder) {
    builder.detectResourceMismatches();
  }

  public static void applyTextDirection(StaticLayout.Builder builder, TextDirectionHeuristic heuristic) {
    builder.setTextDirection(heuristic);
  }

  public static Object getWindowManagerFromActivity(Activity ctx) {
    return ctx.getSystemService(WindowManager.class);
  }

  public static Object getWindowManagerFromContext(Context ctx) {
    return ctx.getSystemService(WindowManager.class);
  }

}
