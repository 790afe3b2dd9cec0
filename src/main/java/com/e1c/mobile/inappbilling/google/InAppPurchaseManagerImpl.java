/*
 * Bridges native code to the Play Billing client: native code creates the object with a pointer
 * that every native callback hands back, calls the @Keep methods, and gets answers through the
 * static native methods. Product details are looked up in productDetailsCache by product id.
 * onPurchasesUpdated writes each purchased product's receipt (the purchase JSON followed by its
 * signature) to preferences under that id. queryAcknowledgeProcess, queryConsumeProcess,
 * checkAcknowledged and the receipt checks then work from those stored receipts rather than asking
 * the store. Most store requests are asynchronous: a method returns once the request is sent, and
 * the result arrives in onPurchasesUpdated or in the callback object passed to the client.
 */
package com.e1c.mobile.inappbilling.google;

import setup.BluetoothStateManager;

import listeners.AcknowledgeCallback;
import listeners.ProductDetailsCallback;
import listeners.UserActionJson;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Keep;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

import history.HistoryCallback;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseManagerImpl implements PurchasesUpdatedListener {

    /**
     * Handle passed back as the first argument of every native callback; dispose sets it to 0.
     */
    public long nativePointer;
    public Activity activity;
    /**
     * Maps product id to ProductDetails; queryPurchaseProcess refuses ids missing from it and
     * getPurchasesList skips them.
     */
    public final HashMap productDetailsCache = new HashMap();
    public BillingClient billingClient;

    /**
     * Receipts keyed by product id; the mere presence of a key is what purchaseIsPurchased and the
     * onlyNotPurchased filter treat as bought.
     */
    public SharedPreferences preferences;
    /**
     * PurchaseHistoryRecord entries compared with currentPurchase by isCurrentPurchaseInHistory;
     * onPurchasesUpdated empties it on every successful update.
     */
    public final ArrayList purchaseHistoryRecords = new ArrayList();
    /**
     * The receipt last parsed by validatePurchaseReceiptOld, matched against
     * purchaseHistoryRecords.
     */
    public Purchase currentPurchase;

    public static native void NativeOnBillingSetupFinished(long nativePointer);

    public static native void NativeFinishAcknowledge(long nativePointer, boolean success);

    public static native void NativeFinishConsume(long nativePointer, boolean success);

    /**
     * purchaseInfo is a flat array of alternating keys and values as built in onPurchasesUpdated;
     * receipt and errorMessage may be null.
     */
    public static native void NativeFinishPurchase(long nativePointer, boolean success, String productId, String receipt, String[] purchaseInfo, String errorMessage);

    public static native void NativeOnSyncPurchasesFinished(long nativePointer, String[] productIds);

    public static native void NativeQueryPurchases(long nativePointer, Object[] productDetails);

    public static native void NativeReceiptValidationFinish(long nativePointer, boolean valid);

    /**
     * Throws if activity is null, but only after both fields have been assigned. The client is
     * built with this object as its purchase listener and with pending one-time purchases enabled.
     * The connection is started at once with a BluetoothStateManager as the connection state
     * listener, so purchasesSupported stays false until the client reports ready.
     */
    @Keep
    public InAppPurchaseManagerImpl(long nativePointer, Activity activity) {
        this.nativePointer = nativePointer;
        this.activity = activity;
        if (activity == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        BillingClient client = BillingClient.newBuilder(activity).setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();
        this.billingClient = client;
        client.startConnection(new BluetoothStateManager(15, this));
    }

    // The stored receipt is the purchase JSON immediately followed by its signature.
    public static Purchase parsePurchase(String str) {
        Purchase purchase;
        try {
            JSONObject jsonObject = new JSONObject(str);
            // With a receipt "{"a":1}XYZ", toString() gives the 7-character "{"a":1}" and the
            // signature is "XYZ"; the split relies on the stored JSON having exactly the length of
            // its re-serialized form.
            String signature = str.substring(jsonObject.toString().length());
            purchase = new Purchase(jsonObject.toString(), signature);
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON, including JSON the Purchase constructor rejects, yields null instead
            // of an exception.
            purchase = null;
        }
        return purchase;
    }

    /**
     * Returns true only when Google Play services reports success, which is the result code 0.
     */
    @Keep
    public static boolean checkServices(Activity activity) {
        return GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(activity.getApplicationContext(), GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE) == 0;
    }

    /**
     * The key text is Base64 of an X.509-encoded RSA public key, and the signature is a Base64
     * SHA1withRSA signature over the purchase's original JSON. Any failure, including a null
     * purchase, a malformed key or bad Base64, is caught and reported as false rather than thrown.
     */
    public static boolean isSignatureValid(Purchase purchase, String str) {
        try {
            byte[] signatureBytes = Base64.decode(purchase.getSignature(), 0);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(str, 0)));
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(publicKey);
            // getBytes() encodes with the platform default charset.
            signature.update(purchase.getOriginalJson().getBytes());
            return signature.verify(signatureBytes);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Keep
    public static String getProductDetailsDescription(Object obj) {
        return ((ProductDetails) obj).getDescription();
    }

    @Keep
    public static String getProductDetailsId(Object obj) {
        return ((ProductDetails) obj).getProductId();
    }

    /**
     * Prices are in micro-units, so 1990000 means 1.99 in the product's currency. A one-time offer
     * wins; otherwise the first pricing phase of the first subscription offer is used, and 0 is
     * returned when the product has neither.
     */
    @Keep
    public static long getProductDetailsPriceAmountMicros(Object obj) {
        ProductDetails productDetails = (ProductDetails) obj;
        ProductDetails.OneTimePurchaseOfferDetails oneTimeOffer = productDetails.getOneTimePurchaseOfferDetails();
        if (oneTimeOffer != null) {
            return oneTimeOffer.getPriceAmountMicros();
        }
        List offers = productDetails.getSubscriptionOfferDetails();
        if (offers != null) {
            return ((ProductDetails.PricingPhase) ((ProductDetails.SubscriptionOfferDetails) offers.get(0)).getPricingPhases().getPricingPhaseList().get(0)).getPriceAmountMicros();
        }
        return 0L;
    }

    /**
     * Uses the same offer choice as getProductDetailsPriceAmountMicros, returning null when the
     * product has neither kind of offer.
     */
    @Keep
    public static String getProductDetailsPriceCurrencyCode(Object obj) {
        ProductDetails productDetails = (ProductDetails) obj;
        ProductDetails.OneTimePurchaseOfferDetails oneTimeOffer = productDetails.getOneTimePurchaseOfferDetails();
        if (oneTimeOffer != null) {
            return oneTimeOffer.getPriceCurrencyCode();
        }
        List offers = productDetails.getSubscriptionOfferDetails();
        if (offers != null) {
            return ((ProductDetails.PricingPhase) ((ProductDetails.SubscriptionOfferDetails) offers.get(0)).getPricingPhases().getPricingPhaseList().get(0)).getPriceCurrencyCode();
        }
        return null;
    }

    @Keep
    public static String getProductDetailsTitle(Object obj) {
        return ((ProductDetails) obj).getTitle();
    }

    /**
     * Both a null and an empty order id come back as null.
     */
    @Keep
    public static String getPurchaseOrderId(Object obj) {
        String orderId = ((Purchase) obj).getOrderId();
        if (TextUtils.isEmpty(orderId)) {
            return null;
        }
        return orderId;
    }

    @Keep
    public static String[] getPurchaseProductIds(Object obj) {
        List productIds = ((Purchase) obj).getProducts();
        return (String[]) productIds.toArray(new String[productIds.size()]);
    }

    @Keep
    public static int getPurchaseState(Object obj) {
        return ((Purchase) obj).getPurchaseState();
    }

    @Keep
    public static long getPurchaseTime(Object obj) {
        return ((Purchase) obj).getPurchaseTime();
    }

    @Keep
    public static String getPurchaseToken(Object obj) {
        return ((Purchase) obj).getPurchaseToken();
    }

    @Keep
    public static boolean isPurchaseAutoRenewing(Object obj) {
        return ((Purchase) obj).isAutoRenewing();
    }


    /**
     * Reports to native code once per product of each purchase, not once per purchase. Response
     * code 0 is OK and 1 is user cancellation; any other code is an error whose debug message is
     * passed on.
     */
    @Override
    public final void onPurchasesUpdated(BillingResult result, List list) {
        boolean purchased;
        String[] purchaseInfo = new String[0];
        int responseCode = result.getResponseCode();
        if (responseCode == 0 && list != null) {
            // Emptying the history makes the next validatePurchaseReceiptOld query the store again
            // instead of matching older records.
            this.purchaseHistoryRecords.clear();
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                Purchase purchase = (Purchase) iterator.next();
                // State 1 is PURCHASED; pending or unspecified purchases are reported as not
                // purchased and nothing is stored for them.
                if (purchase.getPurchaseState() == 1) {
                    purchased = true;
                } else {
                    purchased = false;
                }
                Iterator productIterator = purchase.getProducts().iterator();
                while (productIterator.hasNext()) {
                    String productId = (String) productIterator.next();
                    String originalJson = purchase.getOriginalJson();
                    String signature = purchase.getSignature();
                    if (purchased) {
                        SharedPreferences.Editor editor = this.preferences.edit();
                        // This is the receipt format parsePurchase expects; commit() writes
                        // synchronously, so the receipt is saved before native code is told of the
                        // purchase.
                        editor.putString(productId, originalJson + signature);
                        editor.commit();
                        ProductDetails productDetails = (ProductDetails) this.productDetailsCache.get(productId);
                        // For a one-time product the list gets 12 entries: TransactionId, order
                        // id, ProductId, id, LocalizedTitle, title, CurrencyCode, code,
                        // ProductPrice, formatted price, PaymentQuantity and an empty string. With
                        // no offer of either kind the two price pairs are left out and 8 remain.
                        ArrayList info = new ArrayList();
                        info.add("TransactionId");
                        String orderId = purchase.getOrderId();
                        if (TextUtils.isEmpty(orderId)) {
                            orderId = null;
                        }
                        info.add(orderId);
                        info.add("ProductId");
                        info.add(productId);
                        info.add("LocalizedTitle");
                        info.add(productDetails.getTitle());
                        ProductDetails.OneTimePurchaseOfferDetails oneTimeOffer = productDetails.getOneTimePurchaseOfferDetails();
                        if (oneTimeOffer != null) {
                            info.add("CurrencyCode");
                            info.add(oneTimeOffer.getPriceCurrencyCode());
                            info.add("ProductPrice");
                            info.add(oneTimeOffer.getFormattedPrice());
                        } else {
                            List offers = productDetails.getSubscriptionOfferDetails();
                            if (offers != null) {
                                ProductDetails.PricingPhase pricePhase = ((ProductDetails.SubscriptionOfferDetails) offers.get(0)).getPricingPhases().getPricingPhaseList().get(0);
                                info.add("CurrencyCode");
                                info.add(pricePhase.getPriceCurrencyCode());
                                info.add("ProductPrice");
                                info.add(pricePhase.getFormattedPrice());
                            }
                        }
                        info.add("PaymentQuantity");
                        info.add("");
                        purchaseInfo = (String[]) info.toArray(new String[0]);
                    }
                    // The combined receipt is passed whatever the purchase state; the success flag
                    // tells native code whether it belongs to a completed purchase.
                    NativeFinishPurchase(this.nativePointer, purchased, productId, originalJson + signature, purchaseInfo, null);
                }
            }
        } else if (responseCode == 1) {
            // With a list, each of its products gets its own failure report; without one, a single
            // report with an empty product id is sent.
            if (list != null) {
                Iterator purchaseIterator = list.iterator();
                while (purchaseIterator.hasNext()) {
                    Iterator idIterator = ((Purchase) purchaseIterator.next()).getProducts().iterator();
                    while (idIterator.hasNext()) {
                        NativeFinishPurchase(this.nativePointer, false, (String) idIterator.next(), null, purchaseInfo, null);
                    }
                }
                return;
            }
            NativeFinishPurchase(this.nativePointer, false, "", null, purchaseInfo, null);
        } else {
            // Covers both a failed response and an OK response that came with a null list.
            NativeFinishPurchase(this.nativePointer, false, "", null, purchaseInfo, result.getDebugMessage());
        }
    }

    /**
     * A match needs the same purchase token and the same purchase time; with no currentPurchase
     * the answer is false.
     */
    public final boolean isCurrentPurchaseInHistory() {
        if (this.currentPurchase != null) {
            Iterator iterator = this.purchaseHistoryRecords.iterator();
            while (iterator.hasNext()) {
                PurchaseHistoryRecord purchaseHistoryRecord = (PurchaseHistoryRecord) iterator.next();
                if (purchaseHistoryRecord.getPurchaseToken().compareTo(this.currentPurchase.getPurchaseToken()) == 0 && purchaseHistoryRecord.getPurchaseTime() == this.currentPurchase.getPurchaseTime()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads the acknowledged flag of the receipt as it was stored, without asking the store; false
     * when no receipt is stored for the id.
     */
    @Keep
    public boolean checkAcknowledged(String str) {
        if (this.preferences.contains(str)) {
            Purchase purchase = parsePurchase(this.preferences.getString(str, null));
            return purchase.isAcknowledged();
        }
        return false;
    }

    /**
     * Only the active network is looked at; the result is true only when it exists and reports
     * connected.
     */
    @Keep
    public boolean connectedToInternet() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) this.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * A second call skips endConnection because the client is already null.
     */
    @Keep
    public void dispose() {
        BillingClient client = this.billingClient;
        if (client != null) {
            client.endConnection();
            this.billingClient = null;
        }
        this.nativePointer = 0L;
        this.activity = null;
    }

    /**
     * The key is looked up by resource name at run time. Identifier 0 means the app defines no
     * such string; both that case and a failed lookup give null.
     */
    @Keep
    public String getPubKeyFromRes() {
        Resources resources = this.activity.getResources();
        int identifier = resources.getIdentifier("google_inapps_key", "string", this.activity.getPackageName());
        if (identifier != 0) {
            try {
                return resources.getString(identifier);
            } catch (Resources.NotFoundException e) {
                return null;
            }
        }
        return null;
    }

    @Keep
    public String getPurchasePackageName(Object obj) {
        return ((Purchase) obj).getPackageName();
    }

    /**
     * Returns an empty string, not null, when no receipt is stored for the id.
     */
    @Keep
    public String getPurchaseReceipt(String str) {
        return this.preferences.getString(str, "");
    }

    /**
     * With onlyNotPurchased set, ids that already have a stored receipt are skipped, and ids
     * missing from productDetailsCache are always skipped. The result goes to native code
     * synchronously, possibly as an empty array.
     */
    @Keep
    public void getPurchasesList(boolean onlyNotPurchased, String[] productIds) {
        ArrayList arrayList = new ArrayList();
        for (String str : productIds) {
            if (!onlyNotPurchased || !this.preferences.contains(str)) {
                ProductDetails productDetails = (ProductDetails) this.productDetailsCache.get(str);
                if (productDetails != null) {
                    arrayList.add(productDetails);
                }
            }
        }
        NativeQueryPurchases(this.nativePointer, (ProductDetails[]) arrayList.toArray(new ProductDetails[arrayList.size()]));
    }

    @Keep
    public Object getReceiptData(String str) {
        return parsePurchase(str);
    }

    /**
     * True as soon as any receipt is stored under the id; onPurchasesUpdated stores one only for
     * purchases in purchased state.
     */
    @Keep
    public boolean purchaseIsPurchased(String str) {
        return this.preferences.contains(str);
    }

    /**
     * False after dispose, and before the connection started in the constructor is ready.
     */
    @Keep
    public boolean purchasesSupported() {
        BillingClient client = this.billingClient;
        return client != null && client.isReady();
    }

    /**
     * Returns true once an acknowledge request is sent; the answer goes to AcknowledgeCallback
     * together with consumeAfter, the id and the parsed purchase. False when nothing is stored,
     * when the stored purchase is not in state 1, or when it is already acknowledged according to
     * the stored receipt.
     */
    @SuppressLint("ApplySharedPref")
    @Keep
    public boolean queryAcknowledgeProcess(String str, boolean consumeAfter) {
        if (this.preferences.contains(str)) {
            Purchase purchase = parsePurchase(this.preferences.getString(str, null));
            if (purchase.getPurchaseState() == 1 && !purchase.isAcknowledged()) {
                String purchaseToken = purchase.getPurchaseToken();
                if (purchaseToken != null) {
                    AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
                    BillingClient client = this.billingClient;
                    AcknowledgeCallback callback = new AcknowledgeCallback(this, consumeAfter, str, purchase);
                    // The client answers a closed connection or an empty token with an error result.
                    client.acknowledgePurchase(acknowledgeParams, callback);
                    return true;
                }
                // Reached when the stored receipt carries no purchase token.
                throw new IllegalArgumentException("Purchase token must be set");
            }
        }
        return false;
    }

    /**
     * Unlike queryAcknowledgeProcess, it does not check the purchase state before consuming.
     * Returns true once the consume request is sent, with the answer going to UserActionJson, and
     * false when nothing is stored for the id.
     */
    @SuppressLint("ApplySharedPref")
    @Keep
    public boolean queryConsumeProcess(String str) {
        if (this.preferences.contains(str)) {
            Purchase purchase = parsePurchase(this.preferences.getString(str, null));
            String purchaseToken = purchase.getPurchaseToken();
            if (purchaseToken != null) {
                ConsumeParams consumeRequest = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
                BillingClient client = this.billingClient;
                UserActionJson userActionJson = new UserActionJson(this, 0, str);
                client.consumeAsync(consumeRequest, userActionJson);
                return true;
            }
            throw new IllegalArgumentException("Purchase token must be set");
        }
        return false;
    }

    /**
     * Returns true only when the purchase screen was launched. On an unknown id or a launch
     * failure it reports the failure to native code and also returns false, so a false result has
     * already been reported.
     */
    @Keep
    public boolean queryPurchaseProcess(String str) {
        ProductDetails productDetails = (ProductDetails) this.productDetailsCache.get(str);
        if (productDetails == null) {
            NativeFinishPurchase(this.nativePointer, false, str, null, new String[0], "Unknown product id");
            return false;
        }
        // A one-time product's offer is taken from its details; a subscription buys its first offer.
        BillingFlowParams.ProductDetailsParams.Builder paramsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
        paramsBuilder.setProductDetails(productDetails);
        if (productDetails.getProductType().equals("subs")) {
            List offers = productDetails.getSubscriptionOfferDetails();
            if (offers != null) {
                paramsBuilder.setOfferToken(((ProductDetails.SubscriptionOfferDetails) offers.get(0)).getOfferToken());
            }
        }
        List asList = Arrays.asList(new BillingFlowParams.ProductDetailsParams[]{paramsBuilder.build()});
        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(asList).build();
        // The client shows the store's purchase screen; its answer comes to onPurchasesUpdated.
        BillingResult responseResult = this.billingClient.launchBillingFlow(this.activity, flowParams);
        // Code 0 here only means the screen opened; the purchase outcome is not known yet.
        if (responseResult.getResponseCode() == 0) {
            return true;
        }
        String debugMessage = responseResult.getDebugMessage();
        NativeFinishPurchase(this.nativePointer, false, str, null, new String[0], debugMessage);
        return false;
    }


    /**
     * Queries details for all ids as a single product type, either subscriptions or one-time
     * products, so a mixed set needs two calls. Returns false without any callback when the client
     * is not ready. Otherwise it returns true once the query is sent, handing the product type and
     * both flags to ProductDetailsCallback.
     */
    @SuppressLint("ApplySharedPref")
    @Keep
    public boolean syncPurchases(String[] productIds, boolean subscriptions, boolean acknowledge, boolean consume) {
        String productType;
        if (!this.billingClient.isReady()) {
            return false;
        }

        ArrayList arrayList = new ArrayList();
        if (subscriptions) {
            productType = "subs";
        } else {
            productType = "inapp";
        }
        int length = productIds.length;
        for (int index = 0; index < length; index++) {
            String productId = productIds[index];
            // The builder refuses a product without an id.
            arrayList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(productType).build());
        }
        // The builder refuses an empty list and products of several types.
        QueryProductDetailsParams productQuery = QueryProductDetailsParams.newBuilder().setProductList(arrayList).build();
        BillingClient client = this.billingClient;
        ProductDetailsCallback callback = new ProductDetailsCallback(this, productType, acknowledge, consume);
        client.queryProductDetailsAsync(productQuery, callback);
        return true;
    }

    /**
     * A receipt that fails to parse, or a malformed key, gives false because isSignatureValid
     * catches every exception.
     */
    @Keep
    public boolean validatePurchaseReceipt(String str, String publicKey) {
        return isSignatureValid(parsePurchase(str), publicKey);
    }

    /**
     * Sets currentPurchase first, then answers at once from purchaseHistoryRecords. The exception
     * is an empty history with a receipt whose first product has cached details: it then queries
     * the store's purchase history for that product's type and leaves the answer to
     * HistoryCallback.
     */
    @Keep
    public void validatePurchaseReceiptOld(String str) {
        this.currentPurchase = parsePurchase(str);
        if (this.purchaseHistoryRecords.isEmpty()) {
            Purchase purchase = this.currentPurchase;
            if (purchase != null) {
                ProductDetails productDetails = (ProductDetails) this.productDetailsCache.get(purchase.getProducts().get(0));
                if (productDetails != null) {
                    BillingClient client = this.billingClient;
                    String productType = productDetails.getProductType();
                    if (productType == null) {
                        throw new IllegalArgumentException("Product type must be set");
                    }
                    HistoryCallback historyCallback = new HistoryCallback(3, this);
                    client.queryPurchaseHistoryAsync(productType, historyCallback);
                    return;
                }
                // A product missing from the cache leads to an immediate answer, which is false
                // while the history is empty.
                NativeReceiptValidationFinish(this.nativePointer, isCurrentPurchaseInHistory());
                return;
            }
        }
        // Reached with a non-empty history or an unparsable receipt; in the latter case
        // currentPurchase is null and the answer is false.
        NativeReceiptValidationFinish(this.nativePointer, isCurrentPurchaseInHistory());
    }
}
