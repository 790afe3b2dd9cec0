/*
 * Static helpers that connect native code to the Android platform. They cover reading assets and
 * unpacking native libraries from APKs, decoding, rotating, joining and compressing bitmaps,
 * resolving storage and media paths, gathering device metrics, and building intents, URIs,
 * addresses and locations. The @Keep annotation stops code shrinking from removing or renaming
 * these methods. Many methods reach the platform through the static App.sActivity, so they depend
 * on it being set first. Several results are cached in static fields that last for the life of the
 * process: the device ID, the cache directory, the manifest permission list and the
 * screen-orientation flag.
 */
package com.e1c.mobile;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.webkit.MimeTypeMap;

import androidx.annotation.Keep;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.window.layout.WindowMetricsCalculator;

import dalvik.system.DexClassLoader;

import files.PathUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import text.StringUtils;

public class Utils {
    /**
     * The brand is compared exactly, so case matters. Only a brand equal to "Allwinner" switches
     * fillDeviceInfo to its diagonal-based tablet test and its averaged dpi.
     */
    public static final boolean isAllwinnerDevice = "Allwinner".compareTo(Build.BRAND) == 0;
    /**
     * Caches the manifest's declared permissions. hasPermissions fills it on first use, and it
     * stays null when the manifest declares none.
     */
    public static List requestedPermissions = null;

    public static long startTimeMillis = 0;

    /**
     * Adds the default zone's offset at this instant to UTC epoch millis. For example, at UTC+3
     * the result is 10,800,000 ms ahead of System.currentTimeMillis().
     */
    @Keep
    public static long getLocalTimeMillis() {
        long localMillis = System.currentTimeMillis();
        TimeZone defaultTimeZone = TimeZone.getDefault();
        localMillis += defaultTimeZone.getOffset(localMillis);
        return localMillis;
    }

    /**
     * Only records the first call's wall-clock time in startTimeMillis. Later calls change
     * nothing, and nothing is printed.
     */
    @Keep
    public static void printTime() {
        long nowTimeMillis = System.currentTimeMillis();
        if (startTimeMillis == 0)
            startTimeMillis = nowTimeMillis;
    }

    @Keep
    public static float getScreenDensity() {
        return App.sActivity.getResources().getDisplayMetrics().density;
    }

    @Keep
    public static byte[] loadAsset(String fileName) {
        byte[] data = null;
        InputStream is = null;
        try {
            AssetManager assetManager = App.sActivity.getAssets();
            is = assetManager.open(fileName);
            int size = is.available();
            data = new byte[size];
            is.read(data);
        } catch (Exception ex) {
            data = null;
        } finally {
            closeQuietly(is);
        }
        return data;
    }

    @Keep
    public static boolean copyAssetToFile(String assetName, String dstName, String dirName) {
        // Both paths have backslashes turned into slashes, then "//" pairs collapsed in one pass.
        // For example, "a\\b\\" becomes "a/b/". Three slashes in a row become two.
        dstName = dstName.replace('\\', '/').replaceAll("//", "/");
        dirName = dirName.replace('\\', '/').replaceAll("//", "/");
        File dstDirFile = new File(dirName);
        // The target directory is created if needed. If it cannot be created, the method returns
        // false without touching the asset.
        if (dstDirFile.exists() || dstDirFile.mkdirs()) {
            InputStream is = null;
            OutputStream os = null;
            try {
                AssetManager assetManager = App.sActivity.getAssets();
                is = assetManager.open(dstName + assetName);
                os = new FileOutputStream(dirName + assetName);

                copyStream(1024, is, os);

                return true;
            } catch (Exception ex) {
            } finally {
                closeQuietly(is);
                closeQuietly(os);
            }
        }
        return false;
    }

    @Keep
    public static boolean copyNativeLibFromApk(String nativeLibName, String extractPath) {
        extractPath = extractPath.replace('\\', '/').replaceAll("//", "/");
        // Split APKs sit beside the base APK, so the directory holding sourceDir is searched.
        File parentDir = new File(App.sActivity.getApplicationInfo().sourceDir).getParentFile();
        ZipInputStream is = null;
        boolean res = false;
        try {
            // The per-ABI split is named from the primary ABI with dashes replaced by underscores.
            // For example, "arm64-v8a" gives "split_config.arm64_v8a.apk", searched for the entry
            // "lib/arm64-v8a/<nativeLibName>".
            File apkFile = new File(parentDir, "split_config." + Build.SUPPORTED_ABIS[0].replace('-', '_') + ".apk");
            is = new ZipInputStream(new FileInputStream(apkFile));
            ZipEntry ze;
            String name = "lib/" + Build.SUPPORTED_ABIS[0] + "/";

            while ((ze = is.getNextEntry()) != null) {
                if (!ze.isDirectory() && (name + nativeLibName).equals(ze.getName())) {
                    // The ZipInputStream is positioned at the matched entry, so copyStream reads
                    // only that entry's bytes. Output goes to extractPath + nativeLibName, and the
                    // loop stops at the first match.
                    try (OutputStream os = new FileOutputStream(extractPath + nativeLibName)) {
                        copyStream(1024, is, os);
                        res = true;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeQuietly(is);
        }
        return res;
    }

    @Keep
    public static boolean extractAllNativeLibsFromApk(String extractPath, String apkName) {
        extractPath = extractPath.replace('\\', '/').replaceAll("//", "/");
        ZipInputStream is = null;
        boolean res = false;
        try {
            File apkFile = new File(extractPath, apkName);
            is = new ZipInputStream(new FileInputStream(apkFile));
            ZipEntry ze;
            String name = "lib/" + Build.SUPPORTED_ABIS[0] + "/";

            while ((ze = is.getNextEntry()) != null) {
                if (!ze.isDirectory() && ze.getName().startsWith(name) && ze.getName().endsWith(".so")) {
                    // Only the last path segment is kept. For example, "lib/x86_64/libfoo.so" is
                    // written as extractPath + "libfoo.so", so extractPath must end with a
                    // separator.
                    String extractName = extractPath + new File(ze.getName()).getName();

                    File outputFile = new File(extractName);

                    // Any existing copy is deleted before the new one is written.
                    if (outputFile.exists())
                        outputFile.delete();

                    try (OutputStream os = new FileOutputStream(outputFile)) {
                        copyStream(1024 * 20, is, os);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            res = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeQuietly(is);
        }
        return res;
    }

    /**
     * Copies until end of stream in chunks of size bytes, then flushes. Neither stream is closed;
     * the caller owns both.
     */
    public static void copyStream(int size, InputStream is, OutputStream os) throws IOException {
        byte[] buf = new byte[size];
        while (true) {
            int l = is.read(buf, 0, buf.length);
            if (l == -1) {
                break;
            }
            os.write(buf, 0, l);
        }
        os.flush();
    }

    @Keep
    public static int getDeviceCpuMhzFrequency() {
        int freq = 0;
        try (RandomAccessFile reader = new RandomAccessFile("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq", "r")) {
            // The sysfs value is in kHz, so dividing by 1000 gives MHz. For example, "2841600"
            // becomes 2841. The method returns 0 if the file is missing or unreadable.
            freq = Integer.parseInt(reader.readLine()) / 1000;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return freq;
    }

    @Keep
    public static Bitmap createBitmap(String fileName) {
        return BitmapFactory.decodeFile(fileName);
    }

    @Keep
    public static Bitmap createBitmap(InputStream is) {
        return BitmapFactory.decodeStream(is);
    }

    @Keep
    public static Bitmap createBitmap(int[] colors, int width, int height) {
        // Colors are packed ARGB ints, row by row. The array must hold at least width × height
        // entries.
        return Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
    }

    @Keep
    public static long getUsedMemory() {
        ActivityManager am = (ActivityManager) App.sActivity.getSystemService(Context.ACTIVITY_SERVICE);
        // The shared pidHolder array is reused for the query rather than allocating a new one on
        // every call.
        pidHolder[0] = android.os.Process.myPid();
        Debug.MemoryInfo[] mi = am.getProcessMemoryInfo(pidHolder);

        // Total PSS is reported in kilobytes, so it is multiplied by 1024 to give bytes.
        return mi[0].getTotalPss() * 1024L;
    }

    @Keep
    public static long getTotalMemory() {
        // This fallback is returned when /proc/meminfo cannot be read.
        long totalMemory = 128_000_000;
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
            String load = reader.readLine();
            // The first line looks like "MemTotal:   3809036 kB". Splitting on " kB" and then on
            // spaces leaves "3809036" as the last token, which times 1024 gives 3,900,452,864
            // bytes.
            String[] totMem = load.split(" kB")[0].split(" ");

            totalMemory = Long.parseLong(totMem[totMem.length - 1]) * 1024;
            reader.close();
        } catch (IOException ex) {
        }
        return totalMemory;
    }

    @Keep
    public static boolean compressBitmap(Bitmap bitmap, boolean toJPEG, OutputStream os) {
        Bitmap.CompressFormat format = toJPEG ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;

        // JPEG quality is 100, lowered to 95 on API 26 through 28. PNG is lossless and ignores the
        // quality value.
        int quality = 100;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            quality = 95;
        }

        return bitmap.compress(format, quality, os);
    }

    @Keep
    public static Bitmap concatBitmap(Bitmap bmp1, Bitmap bmp2) {
        // The result takes bmp1's width and the sum of both heights.
        int width = bmp1.getWidth(), height = bmp1.getHeight();
        height += bmp2.getHeight();

        Bitmap comboBmp = Bitmap.createBitmap(width, height, bmp1.getConfig());
        Canvas canvas = new Canvas(comboBmp);
        canvas.drawBitmap(bmp1, new Matrix(), null);
        // bmp2 is scaled into a rectangle as wide as bmp1, directly below it. For example, bmp1 at
        // 100×50 and bmp2 at 200×30 give a 100×80 bitmap with bmp2 squeezed to 100×30 at y = 50.
        canvas.drawBitmap(bmp2, null, new Rect(0, bmp1.getHeight(), bmp1.getWidth(), bmp1.getHeight() + bmp2.getHeight()), null);

        return comboBmp;
    }

    @Keep
    public static boolean canUseExternalStorage() {
        // From API 29 the method only checks that MANAGE_EXTERNAL_STORAGE is declared in the
        // manifest, through hasPermissions; it does not check that the permission is granted.
        // Earlier versions always return true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return hasPermissions(new String[]{permission.MANAGE_EXTERNAL_STORAGE});
        }

        return true;
    }

    @Keep
    public static String getAppNameFromPkgName() {
        try {
            PackageManager packageManager = App.sActivity.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(App.sActivity.getPackageName(), PackageManager.GET_META_DATA);
            // An empty string is returned if the package cannot be found.
            return (String) packageManager.getApplicationLabel(applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    @Keep
    public static void clearJavaCache() {
        File appDir = App.sActivity.getFilesDir().getParentFile();
        // Removes the files under code_cache, the same directory loadJavaLibrary gives
        // DexClassLoader for its optimized output.
        deleteRecursively(new File(appDir, "code_cache"));
    }

    /**
     * Deletes every regular file below dir, recursing into subdirectories. The directories
     * themselves are left in place, and a path that does not exist is ignored.
     */
    public static void deleteRecursively(File dir) {
        if (dir.exists()) {
            if (dir.isDirectory()) {
                File[] fileList = dir.listFiles();
                if (fileList != null)
                    for (File file : fileList)
                        deleteRecursively(file);
            } else {
                dir.delete();
            }
        }
    }

    /**
     * Accepts null and swallows close failures, so it can sit in finally blocks after partial
     * setup.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Keep
    public static String getMimeType(String url) {
        String type = null;

        Uri uri = Uri.parse(url);
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            ContentResolver cr = App.sActivity.getContentResolver();
            type = cr.getType(uri);
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(url);
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
        }
        return type;
    }

    @Keep
    public static String getAppDirectory() {
        // Returns the app's private data root, the parent of getFilesDir().
        File file = App.sActivity.getFilesDir();
        File parent = file.getParentFile();
        return parent.getAbsolutePath();
    }

    @Keep
    public static String getDataDirectory() {
        return App.sActivity.getFilesDir().getAbsolutePath();
    }

    @Keep
    public static String getLibraryPath() {
        Context sActivity = App.sActivity;
        return sActivity.getApplicationInfo().nativeLibraryDir;
    }

    /**
     * Starts false so the first getScreenRotation call measures the display. After that
     * isLandscape is reused for the life of the process.
     */
    public static boolean screenSizeResolved = false;
    public static boolean isLandscape;

    /**
     * Maps a display rotation index (0–3) to an ActivityInfo orientation constant. Any other value
     * returns -1.
     */
    public static int getScreenRotation(int cur) {
        if (!screenSizeResolved) {
            Point pt = new Point();
            if (App.sActivity != null)
                App.sActivity.getWindowManager().getDefaultDisplay().getRealSize(pt);
            // The flag is true when the reported rotation and the real display shape agree on a
            // tall-or-square natural display. For example, cur 0 with a 1080×1920 display gives
            // true, so cur 0 maps to PORTRAIT. Without an activity the point stays 0×0, so both
            // comparisons hold and the flag is true.
            isLandscape = ((cur == 0 || cur == 2) && pt.x <= pt.y) || ((cur == 1 || cur == 3) && pt.x >= pt.y);
            screenSizeResolved = true;
        }

        if (isLandscape) {
            if (cur == 0) return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            if (cur == 1) return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            if (cur == 2) return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            if (cur == 3) return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        } else {
            if (cur == 0) return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            if (cur == 1) return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            if (cur == 2) return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            if (cur == 3) return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }

        return -1;
    }

    @Keep
    public static void fillDeviceInfo() {
        boolean isTablet = false;

        if (isAllwinnerDevice) {
            Display display = App.sActivity.getWindowManager().getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);

            // On Allwinner devices, tablet status comes from the physical diagonal. For example,
            // 1280×800 px at 160 dpi is 8 × 5 inches, a diagonal of about 9.4, so it counts as a
            // tablet at 7 inches or more.
            float xInches = displayMetrics.widthPixels / displayMetrics.xdpi;
            float yInches = displayMetrics.heightPixels / displayMetrics.ydpi;
            double diagonalInches = Math.sqrt(Math.pow(xInches, 2) + Math.pow(yInches, 2));

            if (diagonalInches >= 7)
                isTablet = true;
        } else {
            // Elsewhere a device is a tablet when its screen-layout size class is LARGE or XLARGE.
            isTablet =
                    (App.sActivity.getResources().getConfiguration().screenLayout &
                            Configuration.SCREENLAYOUT_SIZE_MASK)
                            >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        }

        DisplayMetrics metrics = App.sActivity.getResources().getDisplayMetrics();

        // On Allwinner the sum of xdpi and ydpi is cut to an int before the integer division. For
        // example, 160.5 + 159.7 gives 320, then 160.
        int dpi = isAllwinnerDevice ? (int) (metrics.xdpi + metrics.ydpi) / 2 : metrics.densityDpi;

        int curOrientation = App.getDeviceOrientation();

        Insets barInsets;
        // Root insets are null until the decor view is attached. In that case all four bar insets
        // are sent as zero.
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(App.sActivity.getWindow().getDecorView());
        if (insets != null)
            barInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        else
            barInsets = Insets.NONE;

        // The bounds are those of the current window, so they can be smaller than the full
        // display, for example in split-screen.
        Rect bounds = WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(App.sActivity).getBounds();

        // All gathered values go to native code in one call. No state is kept here.
        NativeFillDeviceInfo(bounds.width(),
                bounds.height(),
                dpi,
                curOrientation,
                isTablet, barInsets.left, barInsets.top, barInsets.right, barInsets.bottom);
    }

    /**
     * Reused as the argument array for getProcessMemoryInfo in getUsedMemory.
     */
    public static final int[] pidHolder = new int[1];
    public static final SecureRandom secureRandom = new SecureRandom();

    @Keep
    public static void generateGUID(byte[] s) {
        // Fills s with random bytes, then forces the version-4 nibble in byte 6 and the RFC 4122
        // variant bits in byte 8, matching a random UUID layout. s must hold at least 9 bytes,
        // normally 16.
        secureRandom.nextBytes(s);
        s[6] &= 0x0f;
        s[6] |= 0x40;
        s[8] &= 0x3f;
        s[8] |= 0x80;
    }

    /**
     * Holds the device ID in memory after the first lookup, so getDeviceID reads preferences only
     * once per process.
     */
    public static String deviceId;

    @SuppressLint("ApplySharedPref")
    @Keep
    public static String getDeviceID() {
        // The ID is looked up in three places: the static field, then "deviceID" in prefs.dat,
        // then a newly built ID. A built ID is saved to both.
        String deviceID = deviceId;

        if (deviceID == null) {
            Context sActivity = App.sActivity;
            SharedPreferences mPrefs = sActivity.getSharedPreferences("prefs.dat", Context.MODE_PRIVATE);
            deviceID = mPrefs.getString("deviceID", null);
            deviceId = deviceID;

            if (deviceID == null) {
                // The ID is the model with spaces turned into underscores, then "_", then the
                // Android ID. For example, model "Pixel 7" gives the prefix "Pixel_7_".
                deviceID = Build.MODEL.replace(" ", "_") + "_";
                String androidId = Settings.Secure.getString(sActivity.getContentResolver(), Settings.Secure.ANDROID_ID);

                //check for null result from getString()
                if (androidId == null) {
                    //build a random hex value from a UUID
                    StringBuilder sb = new StringBuilder();
                    UUID randomUUID = UUID.randomUUID();
                    long leastSigBits = randomUUID.getLeastSignificantBits();
                    long mostSigBits = randomUUID.getMostSignificantBits();

                    // Each half of the UUID adds 8 bytes, lowest byte first. Formatting a byte
                    // with %02x yields exactly two hex digits, even for negative bytes, so the
                    // fallback is 32 characters.
                    for (int i = 0; i < 8; i++) {
                        byte curByte = (byte) (mostSigBits & 0xff);
                        String curByteStr = String.format("%02x", curByte);
                        sb.append(curByteStr);

                        mostSigBits >>= 8;
                    }
                    for (int i = 0; i < 8; i++) {
                        byte curByte = (byte) (leastSigBits & 0xff);
                        String curByteStr = String.format("%02x", curByte);
                        sb.append(curByteStr);

                        leastSigBits >>= 8;
                    }

                    androidId = sb.toString();
                }
                deviceID += androidId;

                deviceId = deviceID;

                // The write uses commit() rather than apply(), so the ID is written to disk before
                // the method returns.
                mPrefs.edit().putString("deviceID", deviceId).commit();
            }
        }

        return deviceID;
    }

    @Keep
    public static String getGalleryDirectory() {
        return "content://gallery";
    }

    @SuppressLint("InlinedApi")
    @Keep
    public static String getRecentDirectory() {
        // The MediaStore Files URI for the "external" volume, returned as a string.
        return MediaStore.Files.getContentUri("external").toString();
    }

    @Keep
    public static String getExchangeDirectory() {
        String exchangeDirectory = null;

        Context sActivity = App.sActivity;
        if (sActivity != null) {
            // Prefers app-specific external storage and falls back to internal files when external
            // storage is unavailable. The result is null when there is no activity.
            File file = sActivity.getExternalFilesDir(null);
            if (file == null) {
                file = sActivity.getFilesDir();
            }
            exchangeDirectory = file.getAbsolutePath();
        }
        return exchangeDirectory;
    }

    @Keep
    public static String getExternalStorageDirectory() {
        File root = null;
        String path;
        // A removable primary external volume is returned directly. Otherwise the
        // SECONDARY_STORAGE environment variable is used. Null is returned if either path is unset
        // or does not exist.
        if (Environment.isExternalStorageRemovable()) {
            root = Environment.getExternalStorageDirectory();
            path = root.getAbsolutePath();
        } else {
            path = System.getenv("SECONDARY_STORAGE");
        }

        if (path == null || !new File(path).exists())
            return null;
        return path;
    }

    @Keep
    public static String getInternalStorageDirectory() {
        // The complement of getExternalStorageDirectory: the primary external path is reported
        // here only when it is not removable.
        if (Environment.isExternalStorageRemovable()) {
            return null;
        } else {
            File root = Environment.getExternalStorageDirectory();
            return root.getAbsolutePath();
        }
    }

    public static void logDebug(String message) {
        // Empty prefix and postfix still get their separating spaces, so the logged text is the
        // message followed by two spaces.
        consoleLog(message, "", "");
    }

    public static void logWithTag(String prefix, String message) {
        consoleLog(prefix, message, "");
    }

    /**
     * Filled on the first getCacheDirectory call and reused afterwards.
     */
    public static String cacheDir = null;

    @Keep
    public static String getCacheDirectory() {
        String cd = cacheDir;
        if (cd == null) {
            Context sActivity = App.sActivity;
            cd = sActivity.getCacheDir().getAbsolutePath();
            cacheDir = cd;
        }
        return cd;
    }

    @Keep
    public static String getDownloadsDirectory() {
        String res = null;

        // Creates the public Downloads folder if needed. Null is returned if it cannot be made.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (dir != null && (dir.exists() || dir.mkdirs())) {
            res = dir.getAbsolutePath();
        }
        return res;
    }

    @Keep
    public static String getDocumentsDirectory() {
        // Unlike getDownloadsDirectory, a Documents folder that is missing or cannot be created
        // yields an empty string, not null.
        String res = "";

        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        if (dir != null && (dir.exists() || dir.mkdirs())) {
            res = dir.getAbsolutePath();
        }

        return res;
    }

    @Keep
    public static int getTimeZoneCurrentOffset() {
        // The offset from UTC in milliseconds at this instant, including any daylight saving
        // currently in effect. getTimeZoneRawOffset excludes it.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis());
    }

    @Keep
    public static String getDefaultTimeZoneID() {
        return TimeZone.getDefault().getID();
    }

    @Keep
    public static int getTimeZoneDSTSavings() {
        return TimeZone.getDefault().getDSTSavings();
    }

    @Keep
    public static int getTimeZoneRawOffset() {
        return TimeZone.getDefault().getRawOffset();
    }

    @Keep
    public static int findAsset(String fileName) throws IOException {
        AssetManager amanager = App.sActivity.getAssets();

        InputStream is = amanager.open(fileName);
        int res = is.available();
        is.close();

        return res;
    }

    @Keep
    public static String[] getAssetList(String path) {
        String list[] = null;
        try {
            AssetManager amanager = App.sActivity.getAssets();
            list = amanager.list(path);
        } catch (IOException ex) {
            list = new String[0];
        }
        return list;
    }

    /**
     * Picks the "logo/logo_<w>x<h>.png" asset best suited to cover a width × height screen. Files
     * with other names, or sizes that cannot be parsed, keep width 0 and are skipped.
     */
    @Keep
    public static String chooseSplash(double width, double height) {
        String[] list = getAssetList("logo");
        if (list.length > 0) {
            int[] widths = new int[list.length];
            int[] heights = new int[list.length];
            for (int i = 0; i < list.length; ++i) {
                String aFileName = list[i];
                if (aFileName.startsWith("logo_") && aFileName.endsWith(".png")) {
                    String sizeInfo = aFileName.substring("logo_".length(), aFileName.length() - ".png".length());
                    String[] sizeInfoArr = sizeInfo.split("x");
                    try {
                        widths[i] = Integer.parseInt(sizeInfoArr[0]);
                        heights[i] = Integer.parseInt(sizeInfoArr[1]);
                    } catch (NumberFormatException e) {
                        widths[i] = 0;
                        heights[i] = 0;
                    }
                }
            }

            int chosenIdx = -1;
            double chosenRank = width;
            for (int j = 0; j < list.length; ++j) {
                if (widths[j] > 0 && heights[j] > 0) {
                    // The image is scaled up or down until it covers the screen in both
                    // directions. For example, a 1080×1920 screen with a 540×960 logo gives sratio
                    // 2, an exact fit, so rem = 0 and rank = 0.
                    double sratio = Math.max(width / widths[j], height / heights[j]);

                    double wwidth = widths[j] * sratio;
                    double hheight = heights[j] * sratio;
                    // Overflow is weighed differently on each axis: horizontal overflow counts
                    // half (it is split over two sides), vertical overflow counts in full.
                    double rem = Math.max((wwidth - width) / 2, hheight - height);

                    // Scaling further from 1:1 raises the rank. For example, a 1080×1080 logo on a
                    // 1080×1920 screen gives sratio ≈ 1.778 and rem = 420, so rank ≈ 420 × 1.778 ≈
                    // 747. It loses to the 540×960 logo at rank 0.
                    double rank = rem * (1 + Math.abs(sratio - 1));

                    if (chosenIdx == -1 || rank < chosenRank) {
                        chosenIdx = j;
                        chosenRank = rank;
                    }
                }
            }

            return "logo/" + list[chosenIdx];
        }
        return null;
    }

    /**
     * String forms of the external MediaStore content URIs for images, video and audio, set once
     * in the static block.
     */
    @Keep
    static final String sImageLibPath, sVideoLibPath, sAudioLibPath;

    static {
        new Rect();
        sImageLibPath = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString();
        sVideoLibPath = MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString();
        sAudioLibPath = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString();

        // A default that is only used until getScreenRotation's first call replaces it.
        isLandscape = true;
        "0123456789ABCDEF".toCharArray();
    }

    public static native void NativeFillDeviceInfo(int w, int h, int dpi, int curOrientation,
                                                   boolean isTablet, int insetLeft, int insetTop,
                                                   int insetRight, int insetBottom);

    /**
     * Decodes a content URI and rotates it upright. The angle comes from the provider's
     * ORIENTATION column when the query returns a cursor, otherwise from EXIF. Any exception
     * yields null.
     */
    private static Bitmap loadBitmapWithOrientation(Uri uri) {
        InputStream in = null;
        Bitmap bitmap = null;
        ContentResolver cr = App.sActivity.getContentResolver();
        try {
            // Check content orientation
            int orientation = 0;
            Cursor cursor = null;
            try {
                cursor = cr.query(uri, new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
            } catch (Exception e) {
            }

            // If a cursor comes back empty, the orientation stays 0 and EXIF is not consulted.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    orientation = cursor.getInt(0);
                }
                cursor.close();
            } else {
                // Check content orientation via metadata
                in = cr.openInputStream(uri);
                ExifInterface r = new ExifInterface(in);

                int exifOrientation = r.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1); // TOP-LEFT
                in.close();

                // Only the three plain rotations are mapped. Mirrored EXIF values and the default
                // 1 leave the angle at 0.
                switch (exifOrientation) {
                    case 6: // RIGHT-TOP
                        orientation = 90;
                        break;
                    case 3: // BOTTOM-RIGHT
                        orientation = 180;
                        break;
                    case 8: // LEFT-BOTTOM
                        orientation = 270;
                        break;
                }
            }

            in = cr.openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in);
            Matrix m = new Matrix();
            m.setRotate(orientation);

            // A rotated copy is made only for a non-zero angle. Otherwise the decoded bitmap is
            // returned as is.
            if (orientation != 0) {
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, false);
            }
        } catch (Exception e) {
            bitmap = null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        return bitmap;
    }

    @Keep
    public static boolean removeContent(String contentPath) {
        Uri uri = Uri.parse(contentPath);

        // Get real path of the media file
        String filePath = null;
        // Only below API 29 is a filesystem path looked for. From API 29 only the resolver row is
        // deleted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

            Uri file = Uri.parse(contentPath);
            Context appCtx = App.sActivity;
            boolean resolved = false;
            try {
                String host = file.getHost();
                // Document URIs from the media documents provider carry IDs like "image:1234". The
                // part after the colon is matched against _ID in the Images table to read its DATA
                // path.
                if (host != null && host.contains("com.android.providers.media")) {
                    String wholeID = DocumentsContract.getDocumentId(file);
                    String id = wholeID.split(":")[1];
                    String[] proj = new String[]{MediaStore.Images.Media.DATA};
                    String sel = MediaStore.Images.Media._ID + "=?";

                    Cursor cursor = appCtx.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            proj, sel, new String[]{id}, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            int columnIndex = cursor.getColumnIndex(proj[0]);
                            if (columnIndex != -1)
                                filePath = cursor.getString(columnIndex);
                        }
                        cursor.close();
                    }
                    resolved = true;
                }
            } catch (Exception e) {
            }

            // For any other URI, or when the document lookup throws, the DATA column is read from
            // the URI itself.
            if (!resolved) {
                // Fall back to the data column of the content itself
                try {
                    String[] proj = new String[]{MediaStore.Images.Media.DATA};
                    Cursor cursor = appCtx.getContentResolver().query(file, proj, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            int columnIndex = cursor.getColumnIndex(proj[0]);
                            if (columnIndex != -1)
                                filePath = cursor.getString(columnIndex);
                        }
                        cursor.close();
                    }
                } catch (Exception ex) {
                }
            }
        }

        boolean deleteRes = true;
        if (filePath != null) {
            File fileToDelete = new File(filePath);
            if (fileToDelete.exists())
                deleteRes = fileToDelete.delete();
        }

        // If the file existed but could not be deleted, the content row is left untouched.
        if (deleteRes) {
            Context sActivity = App.sActivity;
            ContentResolver resolver = sActivity.getContentResolver();

            if (resolver.delete(uri, null, null) > 0)
                return true;
        }

        return false;
    }

    @Keep
    public static Bitmap loadBitmapWithRotation(String bitmapName) {
        Bitmap bitmapOrig = null;

        try {
            bitmapOrig = loadBitmapWithOrientation(Uri.parse(bitmapName));
        } catch (Exception e) {
        }

        return bitmapOrig;
    }

    /**
     * Builds a class loader for the dex or jar at libDir/libName. It uses code_cache for optimized
     * output, searches libDir for native libraries and uses the app's loader as parent.
     */
    @Keep
    public static DexClassLoader loadJavaLibrary(String libDir, String libName) {
        File codeCacheDir = new File(App.sActivity.getFilesDir().getParentFile(), "code_cache");
        if (!codeCacheDir.exists())
            codeCacheDir.mkdirs();

        String dexPath = PathUtils.join(libDir, libName);
        File dexFile = new File(dexPath);
        // The file is made read-only before it is loaded by DexClassLoader.
        if (dexFile.exists())
            dexFile.setReadOnly();

        return new DexClassLoader(dexPath, codeCacheDir.getAbsolutePath(), libDir, App.sActivity.getClassLoader());
    }

    @Keep
    public static void scanContent(String ofPath) {
        MediaScannerConnection.scanFile(App.sActivity, new String[]{ofPath}, null, null);
    }

    public static native String NativeLoadString(String word);

    /**
     * Shared across calls: roundRectPath resets and returns this same Path each time. A caller
     * must finish using it before the next call.
     */
    public static final Path sharedPath = new Path();
    public static final RectF sharedRect = new RectF();

    /**
     * Traces the rounded rectangle counter-clockwise. It starts on the top edge at left + radius,
     * then draws each corner as a -90° arc inside a 2·radius square, joined by straight edges.
     * radius must not exceed half the width or height.
     */
    public static Path roundRectPath(float left, float top, float right, float bottom, float radius) {
        float bigRadius = 2 * radius;

        sharedPath.reset();

        sharedPath.moveTo(left + radius, top);

        sharedRect.set(left, top, left + bigRadius, top + bigRadius);  // topLeft
        sharedPath.arcTo(sharedRect, 270, -90);

        sharedPath.lineTo(left, bottom - radius);

        sharedRect.set(left, bottom - bigRadius, left + bigRadius, bottom);  // bottomLeft
        sharedPath.arcTo(sharedRect, 180, -90);

        sharedPath.lineTo(right - radius, bottom);

        sharedRect.set(right - bigRadius, bottom - bigRadius, right, bottom); // bottomRight
        sharedPath.arcTo(sharedRect, 90, -90);

        sharedPath.lineTo(right, top + radius);

        sharedRect.set(right - bigRadius, top, right, top + bigRadius); // topRight
        sharedPath.arcTo(sharedRect, 0, -90);

        sharedPath.close();
        return sharedPath;
    }

    /**
     * For example, 16 dp at density 2.75 gives Math.round(44.0) = 44 px.
     */
    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round((float) dp * density);
    }

    @Keep
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    @Keep
    public static int getAndroidVersionCode() {
        return Build.VERSION.SDK_INT;
    }

    @Keep
    public static boolean isDaylightTime() {
        return TimeZone.getDefault().inDaylightTime(new java.util.Date());
    }

    @Keep
    public static float appCpuTotalUsage() {
        int mPid = android.os.Process.myPid();
        int firstPosition = 1;
        // The shell command is built from this process's pid. Its output is expected to be a
        // header line followed by the CPU percentage.
        String str = StringUtils.concat(mPid, "ps -p ", " -o %cpu");

        try {
            Process process = Runtime.getRuntime().exec(str);
            final InputStream inputStream = process.getInputStream();

            String s;
            try (ByteArrayOutputStream os = new ByteArrayOutputStream()) {
                copyStream(1024, inputStream, os);
                s = new String(os.toByteArray());
            }

            if (!s.isEmpty()) {
                String[] arr = s.split("\n");
                if (arr.length >= firstPosition + 1) {
                    // The second line is parsed, and Float.parseFloat trims surrounding spaces.
                    // For example, "%CPU\n 3.5\n" gives 3.5. Any failure, or fewer than two lines,
                    // returns 0.
                    return Float.parseFloat(arr[firstPosition]);
                }
            }
        } catch (Exception e) {
        }
        return 0;
    }

    @Keep
    public static void consoleLog(String prefix, String message, String postfix) {
        // All parts go under the fixed tag "consoleLog", joined by single spaces.
        Log.d("consoleLog", prefix + " " + message + " " + postfix);
    }

    public static String formatTimestamp() {
        Calendar calendar = Calendar.getInstance();

        // Builds a local-time stamp: year, month (Calendar months start at 0, hence + 1), day,
        // "_", hour, minute, second. Each field is zero-padded to at least two digits, so 9:05:03
        // ends in "_090503".
        return String.format(Locale.US, "%02d", calendar.get(Calendar.YEAR)) +
                String.format(Locale.US, "%02d", calendar.get(Calendar.MONTH) + 1) +
                String.format(Locale.US, "%02d", calendar.get(Calendar.DATE)) + "_" +
                String.format(Locale.US, "%02d", calendar.get(Calendar.HOUR_OF_DAY)) +
                String.format(Locale.US, "%02d", calendar.get(Calendar.MINUTE)) +
                String.format(Locale.US, "%02d", calendar.get(Calendar.SECOND));
    }

    /**
     * Creates a file named by the current second plus suffix in cache/subDir. The directory is
     * opened to all users. Two calls within the same second with the same suffix get the same
     * existing file. Null is returned on failure.
     */
    public static File createCacheFile(String subDir, String suffix) {
        File file = null;
        try {
            File dir = new File(getCacheDirectory() + "/" + subDir);
            if (dir.exists() || dir.mkdirs()) {
                dir.setReadable(true, false);
                dir.setExecutable(true, false);
                dir.setWritable(true, false);

                File newFile = new File(dir, formatTimestamp() + suffix);
                newFile.setReadable(true, false);
                newFile.setExecutable(true, false);
                newFile.setWritable(true, false);

                if (newFile.exists() || newFile.createNewFile())
                    file = newFile;
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Keep
    public static boolean isDeviceSlow() {
        // The screen-layout size class (1 small to 4 xlarge) is compared with twice the core
        // count. For example, a large screen (3) with 1 core gives true, while 2 cores give 3 ≥ 4,
        // false.
        final int CORES_COUNT = Runtime.getRuntime().availableProcessors();

        return (App.sActivity.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK)
                >= CORES_COUNT * 2;
    }

    public static String stackTraceToString(Exception e) {
        StringWriter errors = new StringWriter();
        e.printStackTrace(new PrintWriter(errors));
        return errors.toString();
    }

    /**
     * Checks that every given permission is declared in this app's manifest; it does not check
     * that the permission is granted. An empty array, or a manifest with no declarations, returns
     * false.
     */
    public static boolean hasPermissions(String[] requestedPermissions) {
        Context sActivity = App.sActivity;
        // The manifest list is fetched once and cached. If the manifest declares none, the cache
        // stays null and the lookup repeats on each call.
        if (sActivity != null && Utils.requestedPermissions == null) {
            try {
                PackageInfo info = sActivity.getPackageManager()
                        .getPackageInfo(App.sActivity.getPackageName(), PackageManager.GET_PERMISSIONS);
                if (info != null) {
                    String[] req_perms = info.requestedPermissions;
                    if (req_perms != null && req_perms.length > 0)
                        Utils.requestedPermissions = Arrays.asList(req_perms);
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }

        if (requestedPermissions.length > 0 && Utils.requestedPermissions != null && Utils.requestedPermissions.containsAll(
                Arrays.asList(requestedPermissions)))
            return true;
        return false;
    }

    @Keep
    public static boolean isExternalStorageManager() {
        // Below API 30 there is no all-files-access switch, so true is returned.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.R || Environment.isExternalStorageManager();
    }

    @Keep
    public static void askForManageExternalStoragePermission() {
        Activity activity = App.sActivity;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && activity != null) {
            try {
                Uri uri = Uri.parse("package:" + activity.getPackageName());
                // Opens the all-files-access settings page for this package. If that launch
                // throws, the general all-apps page is opened instead. Nothing happens below API
                // 30 or without an activity.
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri);
                activity.startActivity(intent);
            } catch (Exception ignored) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                activity.startActivity(intent);
            }
        }
    }

    @Keep
    public static Uri createUri(String uriString) {
        // Conversion is delegated to ExFileProvider.toContentUri with the current activity.
        return ExFileProvider.toContentUri(App.sActivity, uriString);
    }

    @Keep
    public static ArrayList<Uri> createUriArrayList(String[] uris) {
        ArrayList<Uri> res = null;
        if (uris != null) {
            res = new ArrayList<>(uris.length);
            for (String u : uris)
                res.add(ExFileProvider.toContentUri(App.sActivity, u));
        }
        return res;
    }

    /**
     * Unlike createUriArrayList, each string goes through plain Uri.parse with no provider
     * conversion. Null input gives null.
     */
    @Keep
    public static Uri[] createUriArray(String[] uris) {
        Uri[] res = null;
        if (uris != null) {
            res = new Uri[uris.length];
            for (int i = 0; i < uris.length; i++)
                res[i] = Uri.parse(uris[i]);
        }
        return res;
    }

    @Keep
    public static ArrayList<String> createStringArrayList(String[] strings) {
        ArrayList<String> res = null;
        // Copies into a mutable ArrayList. A null array gives null, not an empty list.
        if (strings != null)
            res = new ArrayList<>(Arrays.asList(strings));
        return res;
    }

    @Keep
    public static ArrayList<Parcelable> createParcelableArrayList(Parcelable[] parcelables) {
        ArrayList<Parcelable> res = null;
        if (parcelables != null)
            res = new ArrayList<>(Arrays.asList(parcelables));
        return res;
    }

    @Keep
    public static Address createAddressData(String locality, String adminArea, String postalCode, String countryName,
                                            String thoroughfare, String subThoroughfare) {
        // Fields not passed in are left unset, and the address takes the current default locale.
        Address address = new Address(Locale.getDefault());
        address.setLocality(locality);
        address.setAdminArea(adminArea);
        address.setPostalCode(postalCode);
        address.setCountryName(countryName);
        address.setThoroughfare(thoroughfare);
        address.setSubThoroughfare(subThoroughfare);

        return address;
    }

    @Keep
    public static Location createLocation(long time, double latitude, double longitude, double altitude,
                                          float heading, float speed, float accuracy) {
        // The location is labelled with the passive provider name and filled only from the
        // arguments. Heading is stored as bearing.
        Location curLocation = new Location(LocationManager.PASSIVE_PROVIDER);

        curLocation.setTime(time);
        curLocation.setLongitude(longitude);
        curLocation.setLatitude(latitude);
        curLocation.setAltitude(altitude);
        curLocation.setBearing(heading);
        curLocation.setSpeed(speed);
        curLocation.setAccuracy(accuracy);

        return curLocation;
    }

    @Keep
    public static String getDefaultLocale() {
        String loc = Locale.getDefault().toString();
        // Java reports Indonesian under the legacy code "in". It is mapped to the modern "id_ID"
        // form.
        if (loc.compareTo("in_ID") == 0)
            loc = "id_ID";
        return loc;
    }

    @Keep
    public static Intent createIntent(String action, String data, String packageName, String className, String[] categories,
                                      String mimeType, Bundle extras, Intent selector, ClipData clipData) {
        // action, packageName and className must be non-null, because isEmpty is called on them.
        // An empty string means "not set".
        Intent intent = new Intent();

        if (!action.isEmpty())
            intent.setAction(action);

        if (!packageName.isEmpty()) {
            // With no class name the intent is only limited to the package. With one, it targets
            // that exact component.
            if (className.isEmpty())
                intent.setPackage(packageName);
            else
                intent.setClassName(packageName, className);
        }

        if (categories != null)
            for (String category : categories)
                intent.addCategory(category);

        boolean hasMimeType = mimeType != null && !mimeType.isEmpty();
        boolean hasData = data != null && !data.isEmpty();

        // Data and type are set together because Intent.setData clears the type and setType clears
        // the data. Data strings are first converted through ExFileProvider.toContentUri.
        if (hasMimeType && hasData) {
            intent.setDataAndType(ExFileProvider.toContentUri(App.sActivity, data), mimeType);
        } else if (hasMimeType) {
            intent.setType(mimeType);
        } else if (hasData) {
            intent.setData(ExFileProvider.toContentUri(App.sActivity, data));
        }

        if (clipData != null)
            intent.setClipData(clipData);

        if (selector != null)
            intent.setSelector(selector);

        if (extras != null && !extras.isEmpty())
            intent.putExtras(extras);

        return intent;
    }

    @Keep
    public static InputStream openFileInputStream(String fileUri) {
        // Opens any URI the ContentResolver supports. Null is returned if it cannot be opened or
        // parsed, and the caller must close the stream.
        InputStream res = null;
        Uri uri = Uri.parse(fileUri);

        try {
            res = App.sActivity.getContentResolver().openInputStream(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }
}
