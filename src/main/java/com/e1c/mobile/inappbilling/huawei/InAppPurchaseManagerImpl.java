/*
 * Connects native code to in-app billing through Huawei Mobile Services: it checks that the
 * billing environment is ready, starts purchases, consumes them and checks their signatures, and
 * reports each outcome through the static native callbacks using the stored native pointer.
 * Requests to the IapClient finish asynchronously in listener objects that receive this instance
 * and a numeric code. Those listeners share state with this class through its public fields: the
 * productDetails cache, the ownedPurchases list, currentPurchase and the purchasePrefs store.
 * Completed purchases arrive through the static onActivityResult via the static instance, and each
 * is saved in purchasePrefs as purchase JSON followed directly by its signature.
 */
package com.e1c.mobile.inappbilling.huawei;

import billing.IapTaskCallback;
import billing.IapTaskListener;
import billing.PurchaseRecord;

import callbacks.ConsumeSuccessListener;
import callbacks.ProductInfoFailureListener;
import callbacks.ProductInfoSuccessListener;
import callbacks.PurchaseIntentFailureListener;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import androidx.annotation.Keep;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseResultInfo;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseManagerImpl {

    /**
     * Read only by onActivityResult, which clears it after handling one result, so any later
     * result is ignored until it is set again.
     */
    public static InAppPurchaseManagerImpl instance;

    public Activity activity;
    /**
     * Opaque handle passed back unchanged to every native callback; dispose sets it to 0.
     */
    public long nativePtr;

    public static native void NativeOnBillingSetupFinished(long nativePtr);
    public static native void NativeReceiptValidationFinish(long nativePtr, boolean isPurchase);
    public static native void NativeFinishPurchase(long nativePtr, boolean productSuccess, String productId, String purchaseData, String[] purchaseMetaData, String error);
    public static native void NativeFinishConsume(long nativePtr, boolean consumeSuccess);
    public static native void NativeFinishAcknowledge(long nativePtr, boolean acknowledgeSuccess);
    public static native void NativeOnSyncPurchasesFinished(long nativePtr, String[] resultString);
    public static native void NativeQueryPurchases(long nativePtr, Object[] products);

    /**
     * Starts the readiness check as soon as the object is built; the outcome arrives later in the
     * listeners tagged with code 1, so purchase calls made before then can still see billingReady
     * as false.
     */
    @Keep
    public InAppPurchaseManagerImpl(long nativePtr, Activity activity) {
        this.nativePtr = nativePtr;
        this.activity = activity;

        iapClient = Iap.getIapClient(activity);
        Task task = iapClient.isEnvReady();
        task.addOnSuccessListener(new IapTaskListener(this, 1));
        task.addOnFailureListener(new IapTaskCallback(this, 1));
    }

    /**
     * Drops the client, the activity and the static instance, so onActivityResult returns false
     * for any later result.
     */
    @Keep
    public void dispose()
    {
        billingReady = false;
        iapClient = null;
        nativePtr = 0;
        activity = null;
        instance = null;
    }

    /**
     * Returns false when the device has no active network at all, not only when it is
     * disconnected.
     */
    @Keep
    public boolean connectedToInternet() {
        ConnectivityManager connectivityMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityMgr.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Looks up the key by resource name at run time, so an app without a "huawei_inapps_key"
     * string gets null instead of a build error.
     */
    @Keep
    public String getPubKeyFromRes() {
        try {
            Resources resources = activity.getResources();
            int resId = resources.getIdentifier("huawei_inapps_key", "string", activity.getPackageName());
            if(resId != Resources.ID_NULL)
                return resources.getString(resId);
        } catch (Resources.NotFoundException e) {
            // OK
        }
        return null;
    }

    public boolean billingReady;
    /**
     * Product details keyed by product id; purchases, receipt checks and purchase lists all use
     * it, and an id missing here is treated as unknown.
     */
    public final HashMap<String, UserActionJson> productDetails = new HashMap<>();
    /**
     * Cached owned-purchase records; while the list is empty, validatePurchaseReceiptOld fetches
     * them again, and a finished purchase clears it.
     */
    public final ArrayList<PurchaseRecord> ownedPurchases = new ArrayList<>();
    /**
     * Set by validatePurchaseReceiptOld and compared against ownedPurchases by isPurchaseOwned.
     */
    public InAppPurchaseData currentPurchase;
    /**
     * Maps a product id to its saved purchase JSON with the signature appended; having the key
     * counts as the product being purchased.
     */
    public SharedPreferences purchasePrefs;
    public IapClient iapClient;

    /**
     * Returns true only when the availability check reports ConnectionResult.SUCCESS; every other
     * state gives false.
     */
    @Keep
    public static boolean checkServices(Activity activity) {
        HuaweiApiAvailability availability = HuaweiApiAvailability.getInstance();
        int state = availability.isHuaweiMobileServicesAvailable(activity);
        if (ConnectionResult.SUCCESS == state) {
            return true;
        } else {
            return false;
        }
    }
    @Keep
    public boolean purchasesSupported() {
        return this.billingReady;
    }

    @Keep
    public boolean purchaseIsPurchased(String productId)
    {
        return purchasePrefs.contains(productId);
    }

    @SuppressLint("ApplySharedPref")
    @Keep
    public boolean queryAcknowledgeProcess(String productId) {
        if(purchasePrefs.contains(productId)) {
            NativeFinishAcknowledge(this.nativePtr, true);
            return true;
        } else
            return false;
    }

    @SuppressLint("ApplySharedPref")
    @Keep
    public boolean queryConsumeProcess(String productId) {
        if(purchasePrefs.contains(productId)) {
            ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
            InAppPurchaseData p = parsePurchaseData(purchasePrefs.getString(productId, null));
            req.setPurchaseToken(p.getPurchaseToken());
            Iap.getIapClient(activity)
                    .consumeOwnedPurchase(req)
                    .addOnSuccessListener(new ConsumeSuccessListener(this, 5, productId))
                    .addOnFailureListener(new IapTaskCallback(this, 3));
            return true;
        } else
            return false;
    }

    @Keep
    public Object getReceiptData(String receiptData) {
        return parsePurchaseData(receiptData);
    }

    /**
     * The static accessors below cast an object that getReceiptData or the product cache handed to
     * native code; passing any other type throws ClassCastException.
     */
    @Keep
    public static String getPurchaseToken(Object purchaseObjObj) {
        InAppPurchaseData i = (InAppPurchaseData)purchaseObjObj;
        return i.getPurchaseToken();
    }

    @Keep
    public String getPurchasePackageName(Object purchaseObjObj) {
        InAppPurchaseData i = (InAppPurchaseData)purchaseObjObj;
        return i.getPackageName();
    }

    @Keep
    public static int getPurchaseState(Object purchaseObjObj) {
        InAppPurchaseData i = (InAppPurchaseData)purchaseObjObj;
        return i.getPurchaseState();
    }

    @Keep
    public static boolean isPurchaseAutoRenewing(Object purchaseObjObj) {
        InAppPurchaseData i = (InAppPurchaseData)purchaseObjObj;
        return i.isAutoRenewing();
    }

    @Keep
    public static String getPurchaseOrderId(Object purchaseObjObj) {
        InAppPurchaseData i = (InAppPurchaseData)purchaseObjObj;
        return i.getOrderID();
    }

    @Keep
    public static long getPurchaseTime(Object purchaseObjObj) {
        InAppPurchaseData i = (InAppPurchaseData)purchaseObjObj;
        return i.getPurchaseTime();
    }

    /**
     * Each purchase holds one product, so the array always has exactly one element.
     */
    @Keep
    public static String[] getPurchaseProductIds(Object purchaseObjObj) {
        InAppPurchaseData i = (InAppPurchaseData)purchaseObjObj;
        String productId = i.getProductId();
        String[] result = new String[]{productId};

        return result;
    }

    @Keep
    public static String getProductDetailsId(Object productDetailsObj) {
        UserActionJson i = (UserActionJson)productDetailsObj;
        return i.id;
    }

    @Keep
    public static String getProductDetailsTitle(Object productDetailsObj) {
        UserActionJson i = (UserActionJson)productDetailsObj;
        return i.title;
    }

    @Keep
    public static String getProductDetailsDescription(Object productDetailsObj) {
        UserActionJson i = (UserActionJson)productDetailsObj;
        return i.description;
    }

    @Keep
    public static long getProductDetailsPriceAmountMicros(Object productDetailsObj) {
        UserActionJson i = (UserActionJson)productDetailsObj;
        return i.priceAmountMicros;
    }

    @Keep
    public static String getProductDetailsPriceCurrencyCode(Object productDetailsObj) {
        UserActionJson i = (UserActionJson)productDetailsObj;
        return i.currencyCode;
    }


    @Keep
    public void validatePurchaseReceiptOld(String receipt) {
        // Uses the cached owned purchases when there are any; otherwise it fetches them first, and
        // the answer then comes from the listeners tagged with code 0.
        if(this.ownedPurchases.isEmpty()) {
            currentPurchase = parsePurchaseData(receipt);
            if(currentPurchase != null) {
                UserActionJson product = this.productDetails.get(currentPurchase.getProductId());
                if(product != null) {
                    OwnedPurchasesReq req = new OwnedPurchasesReq();
                    int priceType = product.priceType;
                    req.setPriceType(priceType);
                    // Consumable and non-consumable types ask for currently owned purchases; every
                    // other price type asks for the purchase record.
                    Task task = (priceType != IapClient.PriceType.IN_APP_CONSUMABLE &&
                            priceType != IapClient.PriceType.IN_APP_NONCONSUMABLE) ?
                            Iap.getIapClient(activity).obtainOwnedPurchaseRecord(req) : Iap.getIapClient(activity).obtainOwnedPurchases(req);
                    task.addOnSuccessListener(new IapTaskCallback(this, 0))
                                .addOnFailureListener(new IapTaskListener(this, 0));
                } else
                    NativeReceiptValidationFinish(nativePtr, false);
                }
            else
                NativeReceiptValidationFinish(nativePtr, false);
            }
        else
            NativeReceiptValidationFinish(nativePtr, isPurchaseOwned());
    }

    /**
     * Returns null when the text is not valid purchase JSON, and callers have to check for that.
     */
    public static InAppPurchaseData parsePurchaseData(final String purchase) {
        InAppPurchaseData data = null;
        try {
            data = new InAppPurchaseData(purchase);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

   /**
    * A match needs the same product id, the same purchase token and the same purchase time; an
    * empty cache or no currentPurchase gives false.
    */
   public final boolean isPurchaseOwned() {
        if(!this.ownedPurchases.isEmpty() && currentPurchase != null) {
            for(PurchaseRecord p : this.ownedPurchases) {
                if(p.productId.compareTo(currentPurchase.getProductId()) == 0) {
                    String token = currentPurchase.getPurchaseToken();
                    if(p.purchaseToken.compareTo(token) == 0) {
                        long time = currentPurchase.getPurchaseTime();
                        if(p.purchaseTime == time) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Keep
    public boolean queryPurchaseProcess(String productId) {
        // True means only that the purchase screen was requested; a failure found here is reported
        // to native code at once with a message, and the method returns false.
        if(billingReady) {
            UserActionJson product = this.productDetails.get(productId);
            if(product != null) {

                PurchaseIntentReq req = new PurchaseIntentReq();
                req.setProductId(product.id);
                req.setPriceType(product.priceType);
                Task task = Iap.getIapClient(activity).createPurchaseIntent(req);
                // A successful intent goes to the listener tagged with code 3; a failure goes to a
                // listener that receives the product details.
                task.addOnSuccessListener(new IapTaskListener(this, 3))
                        .addOnFailureListener(new PurchaseIntentFailureListener(this, product));
                return true;
            } else {
                NativeFinishPurchase(nativePtr, false, productId, null, new String[0], "Unknown product id");
            }
        } else {
            NativeFinishPurchase(nativePtr, false, productId, null, new String[0], "Iap environment is not ready.");
        }
        return false;
    }

    @Keep
    public String getPurchaseReceipt(String productId) {
        // Returns an empty string for a product with no saved purchase, never null.
        return purchasePrefs.getString(productId, "");
    }

    @Keep
    public void getPurchasesList(boolean onlyNew, String[] productList) {

        final ArrayList<UserActionJson> purchases = new ArrayList<>();
        for(String productId : productList) {
            // With onlyNew, products that already have a saved purchase are skipped; ids not in
            // productDetails are always dropped, so the array sent to native code can be empty.
            if(!onlyNew || !purchasePrefs.contains(productId)) {
                UserActionJson product = this.productDetails.get(productId);
                if(product != null)
                    purchases.add(product);
            }
        }

        NativeQueryPurchases(this.nativePtr, purchases.toArray(new UserActionJson[purchases.size()]));
    }

    @Keep
    public boolean checkAcknowledged(String productId) {
        return true;
    }

    @SuppressLint("ApplySharedPref")
    @Keep
    public boolean syncPurchases(final String[] productList, boolean doConsume, boolean checkAcknowledge, boolean checkSubscriptions) {

        // Returns false and makes no native callback when billing is not ready; otherwise the
        // results arrive only through the product-info listeners.
        if(this.billingReady){
            ProductInfoReq req = new ProductInfoReq();
            List<String> productIDList = Arrays.asList(productList);
            // With doConsume, a single product-info request is sent with the subscription price
            // type and handled by listeners tagged with code 2.
            if (doConsume){
                req.setPriceType(IapClient.PriceType.IN_APP_SUBSCRIPTION);
                req.setProductIds(productIDList);

                Task task = this.iapClient.obtainProductInfo(req);
                task.addOnSuccessListener(new IapTaskCallback(this, 2)).addOnFailureListener(new IapTaskListener(this, 2));
            } else {
                // shared by the listeners of both price-type requests below
                final int[] runReq = new int[]{2};
                for (int priceType = 0; priceType < 2; priceType++) {
                    req.setPriceType(priceType);
                    req.setProductIds(productIDList);

                    Task task = this.iapClient.obtainProductInfo(req);
                    task.addOnSuccessListener(new ProductInfoSuccessListener(this, 5, runReq))
                            .addOnFailureListener(new ProductInfoFailureListener(this, runReq));
                }
            }
            return true;
        } else
            return false;
    }

    /**
     * The key is Base64 text of an X.509 RSA public key, and the signature is Base64 of an
     * SHA256withRSA signature over the UTF-8 bytes of data; any decoding or crypto exception gives
     * false.
     */
    public static boolean verifySignature(String data, String signature, String publicKey) {
        try {
            KeyFactory keyObject = KeyFactory.getInstance("RSA");
            byte[] decodeKey = Base64.decode(publicKey, Base64.DEFAULT);

            PublicKey key = keyObject.generatePublic(new X509EncodedKeySpec(decodeKey));
            Signature signatureCheck = Signature.getInstance("SHA256WithRSA");
            signatureCheck.initVerify(key);
            signatureCheck.update(data.getBytes(StandardCharsets.UTF_8));
            return signatureCheck.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Keep
    public boolean validatePurchaseReceipt(String receipt, String key) {
        try {
            JSONObject pj = new JSONObject(receipt);
            // The receipt is JSON followed directly by the signature, as onActivityResult saves
            // it. For example, with receipt {"a":1}XYZ the re-serialized object {"a":1} is 7
            // characters long, so the signature is XYZ. The split is correct only when the stored
            // JSON text matches toString's output character for character.
            String sig = receipt.substring(pj.toString().length());
            return verifySignature(pj.toString(), sig, key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Handles only request code 15001 and only while instance is set. It returns true whenever it
     * handled the result, including failures, which are always reported through
     * NativeFinishPurchase.
     */
    @Keep
    public static boolean onActivityResult(int requestCode, Intent intent) {
        if(instance != null && requestCode == 15001) {
            String[] productMetaData = new String[0];
            if (intent != null) {
                PurchaseResultInfo result = Iap.getIapClient(instance.activity).parsePurchaseResultInfoFromIntent(intent);
                if (result.getInAppPurchaseData() != null) {
                    try {
                        JSONObject obj = new JSONObject(result.getInAppPurchaseData());
                        // A missing orderId, productId or purchaseState key throws JSONException,
                        // which the catch below reports as a failed purchase with an empty product
                        // id.
                        String orderId = obj.get("orderId").toString();
                        String productId = obj.get("productId").toString();
                        int purchaseState = Integer.parseInt(obj.get("purchaseState").toString());

                        if(result.getReturnCode() == 0) {

                            // Clearing the cache makes the next validatePurchaseReceiptOld fetch a
                            // fresh list that includes this purchase.
                            instance.ownedPurchases.clear();

                            // 0 is the purchased state
                            boolean success = (purchaseState == 0);
                            if (success) {
                                SharedPreferences.Editor editor = instance.purchasePrefs.edit();
                                String purchaseSignature = result.getInAppDataSignature();
                                editor.putString(productId, result.getInAppPurchaseData() + purchaseSignature);
                                // commit writes synchronously, so the receipt is on disk before
                                // native code hears of the purchase and calls purchaseIsPurchased
                                // or getPurchaseReceipt.
                                editor.commit();
                                UserActionJson product = instance.productDetails.get(productId);

                                // Metadata goes to native code as a flat list of alternating key
                                // and value strings; PaymentQuantity always has an empty value.
                                ArrayList<String> productDataList = new ArrayList<String>();
                                productDataList.add("TransactionId");
                                productDataList.add(orderId);
                                productDataList.add("ProductId");
                                productDataList.add(productId);

                                productDataList.add("LocalizedTitle");
                                productDataList.add(product.title);
                                productDataList.add("CurrencyCode");
                                productDataList.add(product.currencyCode);
                                productDataList.add("ProductPrice");
                                productDataList.add(product.price);
                                productDataList.add("PaymentQuantity");
                                productDataList.add("");
                                productMetaData = productDataList.toArray(new String[productDataList.size()]);
                            }

                            // A non-success state with return code 0 is still reported with the
                            // receipt text but with empty metadata.
                            NativeFinishPurchase(instance.nativePtr, success, productId, result.getInAppPurchaseData() + result.getInAppDataSignature(), productMetaData, null);
                        } else {
                            NativeFinishPurchase(instance.nativePtr, false, productId, null, new String[0], result.getErrMsg());
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        NativeFinishPurchase(instance.nativePtr, false, "", null, productMetaData, e.getMessage());
                    }
                } else {
                    NativeFinishPurchase(instance.nativePtr, false, "", null, new String[0], result.getErrMsg());
                }
            } else
                NativeFinishPurchase(instance.nativePtr, false, "", null, new String[0], null);
            // Clearing the instance makes this a one-shot handler: a second result for the same
            // code returns false until instance is set again.
            instance = null;
            return true;

        } else
            return false;
    }
}
