/*
 * Static helpers for an advertising-ID (OAID) feature: they build and cache the server URLs for
 * statement and script pages, and they read and write the pps_oaid and pps_track_limit global
 * settings. getOaidManager creates one process-wide manager lazily and shares it, and
 * sendOaidResetBroadcast uses it. The sync and update entry points check the user and platform
 * first, then post a task to r.m. The URL getters keep their result in static fields after the
 * first non-empty lookup. handleStatementUrlResult passes the resolved statement URL to the
 * activity and then notifies the registered forwarder.
 */
package app.callbacks;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.android.gms.internal.ads.Uc_2;
import com.huawei.openalliance.ad.ppskit.beans.inner.CountryCodeBean;
import com.huawei.openalliance.ad.ppskit.handlers.ab_2;
import com.huawei.openalliance.ad.ppskit.lw;
import com.huawei.openalliance.ad.ppskit.utils.ServerConfig;
import com.huawei.openalliance.ad.ppskit.utils.ad_2;
import com.huawei.openalliance.ad.ppskit.utils.ay;
import com.huawei.openalliance.ad.ppskit.utils.cp;
import com.huawei.openalliance.ad.ppskit.utils.de_2;
import com.huawei.openalliance.ad.ppskit.utils.dh;
import com.huawei.openalliance.ad.ppskit.utils.dn;
import com.huawei.openalliance.ad.ppskit.utils.dp;
import com.huawei.opendevice.open.BaseWebActivity;
import com.huawei.opendevice.open.IOaidManager;
import com.huawei.opendevice.open.PpsOaidManager;

import actions.ActivityAction;
import prerequisite.PrerequisiteConfig;
import command.CommandBuilder;
import audio.AudioStateNames;
import strings.StringUtils;
import arrays.ArrayUtils;
import tasks.SettingsTask;

import java.util.Locale;

public abstract class OaidSettingsUtils {

    private final static String TAG = "OaidSettingsUtil";
    /**
     * This empty array serves only as the monitor that getOaidManager synchronizes on.
     */
    public static final byte[] lock = new byte[0];

    /**
     * Being volatile, a fully created manager is seen by threads that check it outside the lock.
     */
    public static volatile OaidPreferences oaidManager;

    public static WeakEventForwarder statementCallback;

    public static String amsServerUrl = "";

    public static String privacyUrl = "";

    public static String h5ServerUrl = "";

    public static String statementUrlCache = "";


    public static Payload buildPrivacyParams(String param) {
        Payload payload = new Payload();
        payload.params = CommandBuilder.build("privacy", param);
        return payload;
    }

    public static String buildScriptUrl(String url,
                                             Payload payload) {
        // The language, version and script values are appended as they are, with no escaping. For
        // example, "base?x" with en-us, 3 and s becomes base?x&language=en-us&version=3&script=s,
        // assuming newBuilder starts from url.
        StringBuilder localStringBuilder = ArrayUtils.newBuilder(url, "&language=");
        localStringBuilder.append(payload.language);
        localStringBuilder.append("&version=");
        localStringBuilder.append(payload.version);
        localStringBuilder.append("&script=");
        localStringBuilder.append(payload.script);
        return localStringBuilder.toString();
    }

    public static String buildStatementUrl(String url,
                                                Payload payload) {
        StringBuilder localStringBuilder = ArrayUtils.newBuilder(url, "&language=");
        localStringBuilder.append(payload.language);
        localStringBuilder.append("&branchid=0&version=");
        // The branch id is always 0. The version and a fixed default content tag are appended
        // through AudioStateNames.appendAll.
        return AudioStateNames.appendAll(localStringBuilder, payload.version, "&contenttag=default");
    }

    public static void clearOaidSetting(ContentResolver resolver,
                                             String key) {
        // The setting is written only when it currently holds a value, so an empty or absent key
        // causes no write.
        if (!TextUtils.isEmpty(Settings.Global.getString(resolver, key))) {
            Settings.Global.putString(resolver, key, null);
        }
    }

    public static void fillRequestInfo(BaseWebActivity activity,
                                   Payload payload,
                                   String version) {
        // The language tag is the lowercased default locale language and country joined by a dash,
        // for example en and US give en-us.
        String language = StringUtils.concat(Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()), "-",
                Locale.getDefault().getCountry().toLowerCase(Locale.getDefault()));
        String script = dh.e(activity);
        payload.version = version;
        payload.language = language;
        payload.script = script;
    }

    public static String getCountryCode(BaseWebActivity activity,
                                        boolean defaultChina) {
        // If this lookup is empty, a fallback is chosen and passed to k on the same object before
        // it is returned. A non-empty value is returned unchanged.
        String countryCode = cp.a(activity).o();
        if (TextUtils.isEmpty(countryCode)) {
            if (defaultChina) {
                countryCode = "CN";
            } else {
                countryCode = new CountryCodeBean(activity).a();
                // An UNKNOWN result from CountryCodeBean, in any letter case, is replaced by EU.
                if ("UNKNOWN".equalsIgnoreCase(countryCode)) {
                    countryCode = "EU";
                }
            }
            cp.a(activity).k(countryCode);
        }
        return countryCode;
    }

    /**
     * Double-checked locking: the second null check inside the lock stops two threads from both
     * creating a manager.
     */
    public static IOaidManager getOaidManager(Context context) {
        if (oaidManager == null) {
            byte[] monitor = lock;
            synchronized (monitor) {
                if (oaidManager == null) {
                    boolean crmDevice = com.huawei.openalliance.ad.ppskit.s_2.b(context);
                    boolean chinaRom = com.huawei.openalliance.ad.ppskit.s_2.a(context).c();
                    lw.b(TAG, "inner device: %s, chinaRom: %s", new Object[]{crmDevice, chinaRom});
                    // The inner manager is used only when both s_2 checks are true; in every other
                    // case the Pps manager is used.
                    oaidManager = crmDevice && chinaRom ? InnerOaidManager.getInstance(context) : PpsOaidManager.getInstance(context);
                }
            }
        }
        return oaidManager;
    }

    public static String getPrivacyUrl(BaseWebActivity context, String country) {

        // The lookup runs only while the cached value is empty, so a lookup that returns empty is
        // tried again on the next call.
        if (TextUtils.isEmpty(privacyUrl)) {
            // The key sent to t_2 is amsServer followed by the suffix from de_2.a.
            privacyUrl = com.huawei.openalliance.ad.ppskit.t_2.a(context)
                    .a(context, ServerConfig.a(), country, ServerConfig.c(), "amsServer" +
                    de_2.a(context));

            lw.a("PrivacyUrlUtil", "app: %s base url for %s is: %s",
                    ServerConfig.a(),
                    "amsServer", dp.a(privacyUrl));
        }
        return privacyUrl;
    }

    public static String getH5ServerUrl(BaseWebActivity context, String country) {
        if (TextUtils.isEmpty(h5ServerUrl)) {
            // The same caching pattern as getPrivacyUrl, but with the h5Server key and its own
            // field.
            h5ServerUrl = com.huawei.openalliance.ad.ppskit.t_2.a(context)
                    .a(context, ServerConfig.a(), country, ServerConfig.c(), "h5Server" +
                    de_2.a(context));

            lw.a("PrivacyUrlUtil", "app: %s base url for %s is: %s",
                    ServerConfig.a(),
                    "h5Server", dp.a(h5ServerUrl));
        }
        return h5ServerUrl;
    }

    public static String getLocalH5ServerUrl(BaseWebActivity context, String countryCode) {
        String configKey;
        // The four site checks are tried in order, and the first match chooses the suffixed config
        // key; a code that matches none falls back to the key with no suffix.
        if (ad_2.a(countryCode, null)) {
            configKey = "haid_h5_content_server_CN";
        } else if (ad_2.b(countryCode, null)) {
            configKey = "haid_h5_content_server_HK";
        } else if (ad_2.c(countryCode, null)) {
            configKey = "haid_h5_content_server_EU";
        } else if (ad_2.d(countryCode, null)) {
            configKey = "haid_h5_content_server_RU";
        } else {
            lw.c("PrivacyUrlUtil", "getLocalH5ServerUrl error, countryCode not belong to any site.");
            configKey = "haid_h5_content_server";
        }
        return de_2.a(context, configKey);
    }

    public static void handleStatementUrlResult(String statementUrl,
                                                BaseWebActivity activity,
                                                Payload requestParam) {
        // On success the URL goes to the activity's a method. On failure an ActivityAction with
        // code 15 is posted through dn.a.
        if (!TextUtils.isEmpty(statementUrl)) {

            lw.b("PrivacyUrlUtil", "statement url= %s", dp.a(statementUrl));
            activity.a(statementUrl);
        } else {
            lw.d("BaseWebActivity", "onGrsFailed");
            dn.a(new ActivityAction(
                    15, activity));
        }

        // The forwarder is called in both the success and failure cases, whenever one has been
        // registered.
        if (statementCallback != null) {
            statementCallback.forward(requestParam);
        }
    }

    public static void postSyncOaidSettings(Context paramContext,
                                            PrerequisiteConfig paramConfig,
                                            Boolean paramBoolean,
                                            boolean paramBoolean1) {
        // The user check is skipped when the last flag is true. The task is posted only on API 24
        // or later, so older versions do nothing.
        if(!paramBoolean1 && !dh.N(paramContext)){
            lw.b("OaidSettingsUtil", "Current Used UserId is different from Current Process UserId.");
        } else if (Build.VERSION.SDK_INT >= 24) {
            com.huawei.openalliance.ad.ppskit.utils.r.m(new SettingsTask(paramContext, paramConfig, paramBoolean, 8));
        }
    }

    public static void postUpdateOaidSettings(Context context, PrerequisiteConfig config,
                                              String oaid, Boolean isAllowed,
                                              boolean needPermission, boolean resetOaid,
                                              boolean needSendBroadcast) {
        // A null context returns at once and posts no task.
        if (context == null) {
            return;
        }
        // 校验当前使用的用户与当前进程的用户是否一致
        if (!needPermission && !dh.N(context)) {
            lw.b(TAG, "Current Used UserId is different from Current Process UserId.");
            return;
        }
        // The update is also dropped whenever dh.m is true.
        if (dh.m()) {
            return;
        }
        com.huawei.openalliance.ad.ppskit.utils.r.m(new NoopCallback(context, oaid, resetOaid, needSendBroadcast, isAllowed, config));
    }

    public static void sendOaidResetBroadcast(Context context) {
        if (ay.b(context)) {
            IOaidManager oaidManager = getOaidManager(context);
            oaidManager.setResetOaid(true);
            ab_2 sendTimeHandler = ab_2.a(context);
            final long lastSendTime = sendTimeHandler.a();
            lw.b(TAG, "LastSendTime is %s", new Object[]{lastSendTime});
            // 发送间隔小于1分钟的话，就不发了。
            if (System.currentTimeMillis() - lastSendTime < 60000) {
                lw.b(TAG, "oaidchanged Broadcast send too frequently!");
            } else {
                // The send time is recorded and the flag cleared before broadcasting. The intent
                // is limited to this package and needs the named permission to be received.
                sendTimeHandler.a(System.currentTimeMillis());
                oaidManager.setResetOaid(false);
                // Broadcast
                Intent res = new Intent("com.huawei.opendevice.open.action.OAID_RESET");
                res.setPackage(context.getPackageName());
                context.sendBroadcast(res, "com.huawei.hms.permission.signatureOrSystem");
                lw.b(TAG, "oaidchanged sendBroadcast successfully!");
            }

        }
    }

    public static void setStatementCallback(WeakEventForwarder forwarder) {
        statementCallback = forwarder;
    }

    public static void syncOaidSettings(ContentResolver contentResolver, PrerequisiteConfig config,
                                        boolean isRequestFromOs) {
        try {
            SharedPreferences sp = config.getPreferences();
            boolean hasSign = sp.getBoolean("user_oper_atc_switch", false);
            // For a request that is not from the OS and has no stored flag, the config's OAID and
            // limit flag are copied in unless both settings already hold the all-zero value and
            // true. For example, pps_track_limit false leads to a rewrite.
            if (!isRequestFromOs && !hasSign) {
                String oaid = Settings.Global.getString(contentResolver, "pps_oaid");
                String isAllowed = Settings.Global.getString(contentResolver, "pps_track_limit");
                if (!TextUtils.equals(oaid, "00000000-0000-0000-0000-000000000000") || !TextUtils.equals(Boolean.TRUE.toString(), isAllowed)) {
                    String write;
                    write = config.getOaid();
                    isAllowed = String.valueOf(config.getLimitTracking());
                    writeOaidSettings(contentResolver, write, isAllowed);
                }
            } else {
                // The first OS request, or the path where the flag is already set, stores the flag
                // once. The all-zero value and true are then written on each call down this
                // branch.
                if (!hasSign) {
                    config.getPreferences().edit().putBoolean("user_oper_atc_switch", true).apply();
                }
                writeOaidSettings(contentResolver, "00000000-0000-0000-0000-000000000000", Boolean.TRUE.toString());
            }
        } catch (Throwable th) {
            Uc_2.q("exception happen ", TAG, th);
        }
    }

    public static void writeOaidSettings(ContentResolver contentResolver, String oaid, String limitTracking) {
        // If either value is empty or null, nothing is written.
        if (TextUtils.isEmpty(oaid) || TextUtils.isEmpty(limitTracking)) {
            lw.b(TAG, "oaid or limitTracking is empty");
            return;
        }
        String currentOaid = Settings.Global.getString(contentResolver, "pps_oaid");
        String currentLimit = Settings.Global.getString(contentResolver, "pps_track_limit");
        // The settings are rewritten only when at least one value differs from what is stored, and
        // then both are written together.
        if (!TextUtils.equals(oaid, currentOaid) || !TextUtils.equals(limitTracking, currentLimit)) {
            lw.a(TAG, "rewrite oaid: %s limit: %s", new Object[]{dp.a(oaid), limitTracking});
            Settings.Global.putString(contentResolver, "pps_oaid", oaid);
            Settings.Global.putString(contentResolver, "pps_track_limit", limitTracking);
        }
    }


}
