/*
 * One class that plays many unrelated roles. The kind passed at construction picks which object
 * the constructor puts in target, and each interface method casts target to the one type it needs,
 * so a method works only on an instance whose target holds that type. Kind 2 builds the root key
 * and cipher key that aesEncrypt and aesDecrypt read through DataHolder. onScanSuccess and
 * onWifiScanFailed pass scan results into LocationCache and end the scan on the scanner held in
 * target. readByte, readUnsignedShort, readFully and skip treat target as an InputStream.
 * loadProviders fills a PluginRegistry by reflection.
 */
package app.location2;

import app.tasks.WelriTecRepository;

import app.cell.CellListener;
import app.cell.PermissionRequestRunnable;

import app.util.BankInfoJsonSerializer;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import com.google.android.gms.internal.ads.Ac_2;
import com.google.android.gms.internal.ads.M6_2;
import com.google.android.gms.internal.ads.Wa_2;
import com.google.android.gms.internal.ads.l7_2;
import com.google.android.gms.internal.ads.sa_2;
import com.google.android.gms.internal.ads.tu;
import com.huawei.location.lite.common.plug.ProductId;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import app.ads.PushService;

import app.adapters.CacheBackedAdapter;

import app.agc.Decoder;
import app.agc.ReaderStrategy;

import app.cache.CacheStore;

import app.cipher.StringCipher;

import app.common.StringUtils;

import app.config.ConfigReader;

import app.crypto.AesCbc;

import app.encoding.ByteEncoder;

import app.futures.ResultCallback;

import app.io.CallMessage;
import app.io.EndOfStreamException;

import app.keys.RandomBytes;
import app.keys.RootKey;

import app.layout.BoundsCallback;
import app.layout.InvoicePaymentInfoJsonCompanion;
import app.layout.ValueTable;

import app.loader.AutoFocusTask;
import app.loader.LoaderAdapter;
import app.loader.OrientationListener;

import app.locationcache.LocationCache;

import app.log.LocationLog;

import app.messaging.BankInfoJson;
import app.messaging.DataHolder;

import app.parcel.ParcelReader;

import app.parsing.PooledParser;

import app.plugins.PluginRegistry;

import app.requests.RequestConfig;

import app.scan.ScanListener;

import app.signals.InitResult;
import app.signals.SignalGenerator;

import app.storage.ActionModePreDrawListener;
import app.storage.PrefStore;

import app.wifi.WifiResults;
import app.wifi.WifiScanner;

public final class MultiTypeHandler
        implements ScanListener,
                OrientationListener,
                CallMessage,
                ResultCallback,
                tu,
                BoundsCallback,
                CellListener,
                StringCipher {

    /**
     * After construction, only onScanSuccess reads this. Other methods ignore it and depend only
     * on the runtime type of target.
     */
    public final int kind;
    /**
     * Public and mutable: ServiceHolder replaces it right after construction. A wrong type here
     * shows up as a ClassCastException in whichever method casts it.
     */
    public Object target;

    /**
     * Only kinds 1, 2 and 9 get a target here. Any other kind leaves target null until a caller
     * assigns it.
     */
    public MultiTypeHandler(int kind) {
        this.kind = kind;
        switch (kind) {
            case 1:
                // createAdapter later wraps this store.
                this.target = new CacheStore(29);
                break;
            case 2:
                // Four stored root key parts are created on first use; the cipher key is kept encrypted with the root key.
                DataHolder dataHolder = new DataHolder();
                dataHolder.rootStoreA = new PrefStore("LocationCaptainA");
                dataHolder.rootStoreB = new PrefStore("LocationIronMan");
                dataHolder.rootStoreC = new PrefStore("LocationCaptainM");
                dataHolder.rootStoreD = new PrefStore("LocationJarvis");
                // If any one of the four parts is missing, all four are regenerated and the stored
                // cipher key is cleared. The check below then wraps a new cipher key under the new
                // root key instead of keeping one encrypted under the old root key. The fourth
                // part is read under a different key name from the store's own name.
                if (((PrefStore) dataHolder.rootStoreA).getString("LocationCaptainA").isEmpty()
                        || ((PrefStore) dataHolder.rootStoreB).getString("LocationIronMan").isEmpty()
                        || ((PrefStore) dataHolder.rootStoreC).getString("LocationCaptainM").isEmpty()
                        || ((PrefStore) dataHolder.rootStoreD).getString("LocationSpiderMan").isEmpty()) {
                    LocationLog.info("RootKey", "generate new root and work key");
                    // Each part is 32 random bytes turned into a string by ByteEncoder, and is
                    // stored before the next part is made.
                    String str = ByteEncoder.encode(RandomBytes.nextBytes(32));
                    ((PrefStore) dataHolder.rootStoreA).putString("LocationCaptainA", str);
                    String partB = ByteEncoder.encode(RandomBytes.nextBytes(32));
                    ((PrefStore) dataHolder.rootStoreB).putString("LocationIronMan", partB);
                    String partC = ByteEncoder.encode(RandomBytes.nextBytes(32));
                    ((PrefStore) dataHolder.rootStoreC).putString("LocationCaptainM", partC);
                    String partD = ByteEncoder.encode(RandomBytes.nextBytes(32));
                    ((PrefStore) dataHolder.rootStoreD).putString("LocationSpiderMan", partD);
                    ((PrefStore) dataHolder.rootStoreD).putString("LocationJarvis", "");
                }
                // The root key is derived from all four stored strings in order A, B, C, D, so
                // reordering the arguments gives a different key.
                dataHolder.rootKey = RootKey.fromParts(((PrefStore) dataHolder.rootStoreA).getString("LocationCaptainA"), ((PrefStore) dataHolder.rootStoreB).getString("LocationIronMan"), ((PrefStore) dataHolder.rootStoreC).getString("LocationCaptainM"), ((PrefStore) dataHolder.rootStoreD).getString("LocationSpiderMan"));
                if (((PrefStore) dataHolder.rootStoreD).getString("LocationJarvis").isEmpty()) {
                    // A fresh 32-byte cipher key is encrypted with a clone of the root key bytes.
                    // AesCbc receives a copy, so it never holds the RootKey's own array.
                    String encryptedKey = AesCbc.encryptBytes(RandomBytes.nextKeyBytes(32), (byte[]) ((RootKey) dataHolder.rootKey).bytes.clone());
                    ((PrefStore) dataHolder.rootStoreD).putString("LocationJarvis", encryptedKey);
                }
                // aesEncrypt and aesDecrypt get the cipher key from this holder through
                // getCipherKey.
                this.target = dataHolder;
                break;
            case 9:
                char[] chars = BankInfoJsonSerializer.chars;
                // This is an empty pool that recycle fills with cleared parsers.
                this.target = new ArrayDeque(0);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the "crypto" value under the "agc_plugin_" prefix and decodes it to UTF-8 text. Mode 1
     * is chosen only when that text is non-empty and the SDK is 26 or higher. For example, a valid
     * value on SDK 25 still gets mode 0.
     */
    public MultiTypeHandler(Context context, String str) {
        this.kind = 8;
        String encodedValue = ConfigReader.readString(context, str, "agc_plugin_", "crypto");
        String decoded;
        if (encodedValue != null) {
            try {
                decoded = new String(Decoder.decode(encodedValue), "utf-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                Log.e("ReaderStrategy", "UnsupportedEncodingException" + e.getMessage());
                decoded = null;
            }
        } else {
            decoded = null;
        }
        this.target = (TextUtils.isEmpty(decoded) || Build.VERSION.SDK_INT < 26) ? new ReaderStrategy(context, str, 0) : new ReaderStrategy(context, str, 1);
    }

    public MultiTypeHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Static, so it does not use any instance state. When both flags are true, the work runs on
     * the Ac_2.b executor. Otherwise Wa_2.q runs on the caller's thread.
     */
    public static void scanAndReport(Context context, RequestConfig requestConfig, ActionModePreDrawListener actionModePreDrawListener) {
        M6_2.a(context);
        if (((Boolean) l7_2.j.s()).booleanValue() && ((Boolean) BankInfoJson.instance.flags.get(M6_2.K9)).booleanValue()) {
            Ac_2.b.execute(new WelriTecRepository(context, requestConfig, actionModePreDrawListener, 14));
        } else {
            new Wa_2(context, 0, requestConfig.value).q(actionModePreDrawListener);
        }
    }

    @Override
    public void onScanSuccess(List list) {
        switch (this.kind) {
            case 12:
                // This default message is never logged. It is replaced by the cache-match message
                // before the log call below, and the empty-filter case logs its own literal.
                String str = "handlerWifiScanResult, filterResult is empty";
                if (list.isEmpty()) {
                    LocationLog.error("WifiAndCell", "wifi scan success, scanResultList is empty");
                    return;
                }
                LocationLog.info("WifiAndCell", "wifi scan success, scanResultList size is " + list.size());
                WifiScanner scanner = (WifiScanner) this.target;
                // The pair's first is the scan timestamp and its second is the filtered list, as
                // the casts below read them.
                Pair pair = WifiResults.filter(list);
                if (((List) pair.second).size() < 1) {
                    LocationLog.error("WifiAndCell", "handlerWifiScanResult, filterResult is empty");
                    return;
                } else if (WifiResults.isSameAs((List) pair.second, LocationCache.getInstance().wifiResults)) {
                    str = "The Wi-Fi scanning result is the same as that in the cache.";
                } else {
                    LocationCache cache = LocationCache.getInstance();
                    List results = (List) pair.second;
                    Long timestamp = (Long) pair.first;
                    cache.wifiTimestamp = timestamp;
                    cache.wifiResults = results;
                    // The scan finishes only while a -1 message is still queued. It removes the
                    // message, clears scanning and calls onScanFinished, so that work runs once
                    // per queued message.
                    if (!scanner.handler.hasMessages(-1)) {
                        return;
                    }
                    scanner.handler.removeMessages(-1);
                    scanner.scanning = false;
                    scanner.callback.onScanFinished();
                    return;
                }
                LocationLog.error("WifiAndCell", str);
                return;
            default:
                // Only this branch accepts a null list; the kind 12 branch calls list.isEmpty()
                // directly.
                if (list == null || list.isEmpty()) {
                    LocationLog.error("OnlyCell", "scan cell success, cellInfoList is empty");
                    return;
                }
                LocationLog.info("OnlyCell", "cell scan success, result size is " + list.size());
                LocationCache cellCache = LocationCache.getInstance();
                PermissionRequestRunnable permissionRequestRunnable = (PermissionRequestRunnable) this.target;
                // Raw cell entries are converted before they are stored. After that, scanning is
                // cleared and the callback runs.
                cellCache.updateCells(permissionRequestRunnable.convertCells(list));
                permissionRequestRunnable.scanning = false;
                permissionRequestRunnable.callback.onScanFinished();
                return;
        }
    }

    @Override
    public int readUnsignedShort() throws IOException {
        // Big-endian: the first byte is the high one. Java evaluates operands left to right, so
        // bytes 0x12 then 0x34 give 0x1234 = 4660. An EndOfStreamException from either read
        // propagates.
        return (readByte() << 8) | readByte();
    }

    @Override
    public void onWebViewInitialized(Object obj) {
        InitResult result = (InitResult) obj;
        sa_2.m("Initialized webview successfully for SDKCore.");
        // Only when flag C8 is on does this log "sgs" with the current retry count and set
        // initialized. Setting initialized stops later retries in onWebViewInitFailed.
        if (((Boolean) BankInfoJson.instance.flags.get(M6_2.C8)).booleanValue()) {
            SignalGenerator generator = (SignalGenerator) this.target;
            Pair[] pairArr = {new Pair("sgi_rn", Integer.toString(generator.retryCount.get()))};
            Context context = generator.context;
            ParcelReader.logEvent(context, generator.reportSink, "sgs", pairArr);
            generator.initialized.set(true);
        }
    }

    @Override
    public void onWifiScanFailed() {
        LocationLog.info("WifiAndCell", "wifi scan fail, code is 10000");
        WifiScanner scanner = (WifiScanner) this.target;
        if (!scanner.handler.hasMessages(-1)) {
            return;
        }
        scanner.handler.removeMessages(-1);
        scanner.handler.sendEmptyMessage(-1);
    }

    @Override
    public int getTopOffset(View view) {
        ValueTable valueTable = (ValueTable) view.getLayoutParams();
        return (view.getTop() - ((ValueTable) view.getLayoutParams()).insets.top) - valueTable.topMargin;
    }

    @Override
    public short readByte() throws IOException {
        int read = ((InputStream) this.target).read();
        if (read != -1) {
            return (short) read;
        }
        throw new EndOfStreamException();
    }

    @Override
    public int getItemCount() {
        return ((InvoicePaymentInfoJsonCompanion) this.target).getStartPadding();
    }

    @Override
    public String aesDecrypt(String text, String extra) {
        DataHolder dataHolder = (DataHolder) this.target;
        if (dataHolder == null) {
            LocationLog.error("ACECipher", "rootKey is null");
            return "";
        } else if (text.isEmpty()) {
            return "";
        } else {
            try {
                return AesCbc.decrypt(text, dataHolder.getCipherKey());
            } catch (Exception unused) {
                LocationLog.error("ACECipher", "AesCbc decrypt failed");
                return "";
            }
        }
    }

    @Override
    public LoaderAdapter createAdapter(AutoFocusTask autoFocusTask) {
        return new CacheBackedAdapter((CacheStore) this.target);
    }

    @Override
    public int getOffsetRange() {
        InvoicePaymentInfoJsonCompanion invoicePaymentInfoJsonCompanion = (InvoicePaymentInfoJsonCompanion) this.target;
        return invoicePaymentInfoJsonCompanion.extent - invoicePaymentInfoJsonCompanion.getEndPadding();
    }

    @Override
    public String aesEncrypt(String text, String extra) {
        DataHolder dataHolder = (DataHolder) this.target;
        if (dataHolder == null) {
            LocationLog.error("ACECipher", "rootKey is null");
            return "";
        } else if (text.isEmpty()) {
            return "";
        } else {
            try {
                return AesCbc.encrypt(text, dataHolder.getCipherKey());
            } catch (Exception unused) {
                LocationLog.error("ACECipher", "AesCbc encrypt failed");
                return "";
            }
        }
    }

    @Override
    public void onWebViewInitFailed(Throwable th) {
        PushService.instance.errorReporter.report("SignalGeneratorImpl.initializeWebViewForSignalCollection", th);
        SignalGenerator generator = (SignalGenerator) this.target;
        Pair[] pairArr = {new Pair("sgf_reason", th.getMessage()), new Pair("sgi_rn", Integer.toString(generator.retryCount.get()))};
        Context context = generator.context;
        ParcelReader.logEvent(context, generator.reportSink, "sgf", pairArr);
        sa_2.q("Failed to initialize webview for loading SDKCore. ", th);
        BankInfoJson bankInfoJson = BankInfoJson.instance;
        if (((Boolean) bankInfoJson.flags.get(M6_2.C8)).booleanValue() && !generator.initialized.get() && generator.retryCount.getAndIncrement() < ((Integer) bankInfoJson.flags.get(M6_2.D8)).intValue()) {
            generator.retryInitialization();
        }
    }

    @Override
    public int readFully(int byteCount, byte[] buffer) throws IOException {
        int totalRead = 0;
        int lastRead = 0;
        while (totalRead < byteCount) {
            lastRead = ((InputStream) this.target).read(buffer, totalRead, byteCount - totalRead);
            if (lastRead == -1) {
                break;
            }
            totalRead += lastRead;
        }
        if (totalRead != 0 || lastRead != -1) {
            return totalRead;
        }
        throw new EndOfStreamException();
    }

    @Override
    public View getChildAt(int i) {
        return ((InvoicePaymentInfoJsonCompanion) this.target).getChild(i);
    }

    /**
     * Synchronized on this handler so concurrent recycles do not corrupt the deque. Data and
     * result are cleared before pooling so a pooled parser keeps no references to its last input.
     */
    public synchronized void recycle(PooledParser parser) {
        parser.data = null;
        parser.result = null;
        ((ArrayDeque) this.target).offer(parser);
    }

    @Override
    public int getBottomOffset(View view) {
        ValueTable valueTable = (ValueTable) view.getLayoutParams();
        return view.getBottom() + ((ValueTable) view.getLayoutParams()).insets.bottom + valueTable.bottomMargin;
    }

    /**
     * The path map is filled only while it is empty. If nothing gets added, the next call scans
     * again.
     */
    public void loadProviders() {
        Class<?> cls;
        PluginRegistry registry = (PluginRegistry) this.target;
        if (((LinkedHashMap) registry.productPaths).isEmpty()) {
            Field[] fields = ProductId.class.getDeclaredFields();
            try {
                // Each field is scanned in declaration order, and the loop stops at the first
                // field that lacks an Integer value or a ProductPaths annotation, or has no paths.
                // Later fields are not read. field.get ignores its argument for static fields.
                for (Field field : fields) {
                    ProductPaths productPaths = (ProductPaths)field.getAnnotation(ProductPaths.class);
                    String name = field.getName();
                    if (!(field.get(name) instanceof Integer) || productPaths == null) {
                        break;
                    }
                    String[] paths = productPaths.paths();
                    if (paths == null || paths.length == 0) {
                        break;
                    }
                    if (field.get(name) instanceof Integer) {
                        ((LinkedHashMap) registry.productPaths).put((Integer) field.get(name), Arrays.asList(paths));
                    }
                }
            } catch (IllegalAccessException unused) {
                // Entries added before the exception stay in the map.
                LocationLog.error("PluginServiceLoader", "parserProductId");
            }
        }
        // Provider instances for product 102 are created once per class name and cached.
        List<String> list = (List<String>) (((LinkedHashMap) registry.productPaths).get(102));
        // A class that fails to load leaves null cached. A null lookup looks the same as a missing
        // entry, so that class is tried again on every call.
        ArrayList arrayList = new ArrayList();
        if (list != null && !list.isEmpty()) {
            for (String str : list) {
                LinkedHashMap linkedHashMap = (LinkedHashMap) registry.instances;
                Object obj = linkedHashMap.get(str);
                if (obj == null) {
                    try {
                        cls = Class.forName(str);
                    } catch (ClassNotFoundException unused2) {
                        LocationLog.error("PluginServiceLoader", "Provider " + str + " not found");
                        cls = null;
                    }
                    // A class that is not a subtype is only logged. The cast below then throws a
                    // ClassCastException, which is not caught here.
                    if (cls != null && !((Class) registry.serviceType).isAssignableFrom(cls)) {
                        LocationLog.error("PluginServiceLoader", "Provider " + str + " not a subtype");
                    }
                    if (cls != null) {
                        try {
                            obj = ((Class)registry.serviceType).cast(cls.newInstance());
                        } catch (IllegalAccessException unused3) {
                            LocationLog.error("PluginServiceLoader", "Provider" + str + " IllegalAccessException " );
                        } catch (InstantiationException unused4) {
                            LocationLog.error("PluginServiceLoader", "Provider" + str + " InstantiationException " );
                        }
                    }
                    linkedHashMap.put(str, obj);
                }
                arrayList.add(obj);
            }
        }
        // Every collected entry counts, nulls included. So the method returns normally only when
        // no class names are configured for product 102; otherwise it throws the failure
        // StringUtils builds from the iterator.
        if (!arrayList.isEmpty()) {
            Iterator it = arrayList.iterator();
            if (it.hasNext()) {
                throw StringUtils.failureFor(it);
            }
        }
    }

    @Override
    public long skip(long count) throws IOException {
        if (count < 0) {
            return 0L;
        }
        long remaining = count;
        while (remaining > 0) {
            InputStream inputStream = (InputStream) this.target;
            long skip = inputStream.skip(remaining);
            if (skip > 0) {
                remaining -= skip;
            } else if (inputStream.read() == -1) {
                break;
            } else {
                remaining--;
            }
        }
        return count - remaining;
    }
}
