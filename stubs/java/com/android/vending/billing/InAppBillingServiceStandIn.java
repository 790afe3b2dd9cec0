// Stand-in for the Play Store's in-app billing service, which is not on this machine: the service
// that the served billing client (com.android.billingclient 7.1.1) binds to, answering through the
// client's own service interface. It sells only the products that a test's own call adds, owns no
// purchase until its purchase screen is answered as paid (a test's own call, setPaid), signs each
// purchase with a key of its own, and acknowledges and consumes the purchases it made.
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import com.google.android.gms.internal.play_billing.zzaa;
import com.google.android.gms.internal.play_billing.zzac;
import com.google.android.gms.internal.play_billing.zzae;
import com.google.android.gms.internal.play_billing.zzag;
import com.google.android.gms.internal.play_billing.zzai;
import com.google.android.gms.internal.play_billing.zzak;
import com.google.android.gms.internal.play_billing.zzan;
import com.google.android.gms.internal.play_billing.zzap;
import com.google.android.gms.internal.play_billing.zzy;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class InAppBillingServiceStandIn extends Binder implements zzan {
    public static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_UNAVAILABLE = 4;
    private static final int ITEM_NOT_OWNED = 8;

    private final Context context;
    private final KeyPair keys;
    // product id -> product details JSON
    private final Map<String, JSONObject> products = new LinkedHashMap<>();
    // purchase token -> purchase JSON; consumed ones stay in the history only
    private final Map<String, JSONObject> purchases = new LinkedHashMap<>();
    private final Map<String, Boolean> consumed = new LinkedHashMap<>();
    private String pendingProductId;
    private boolean paid;
    private int orders;

    public InAppBillingServiceStandIn(Context context) {
        this.context = context;
        attachInterface(this, DESCRIPTOR);
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            keys = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // A test's own call: a product that the store sells, at a price in micros of the currency.
    public synchronized void addProduct(String productId, String type, String title, long priceMicros, String currency) {
        try {
            JSONObject offer = new JSONObject().put("priceAmountMicros", priceMicros).put("priceCurrencyCode", currency)
                    .put("formattedPrice", (priceMicros / 1000000.0) + " " + currency).put("offerIdToken", "offer-" + productId);
            JSONObject product = new JSONObject().put("productId", productId).put("type", type).put("title", title)
                    .put("name", title).put("description", title).put("packageName", context.getPackageName());
            if ("subs".equals(type)) {
                JSONObject phase = new JSONObject().put("priceAmountMicros", priceMicros).put("priceCurrencyCode", currency)
                        .put("formattedPrice", offer.getString("formattedPrice")).put("billingPeriod", "P1M").put("recurrenceMode", 1);
                product.put("subscriptionOfferDetails", new org.json.JSONArray().put(new JSONObject()
                        .put("basePlanId", "base").put("offerIdToken", "offer-" + productId).put("pricingPhases", new org.json.JSONArray().put(phase))
                        .put("offerTags", new org.json.JSONArray())));
            } else {
                product.put("oneTimePurchaseOfferDetails", offer);
            }
            products.put(productId, product);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    // A test's own call: whether the user pays on the purchase screen. Unpaid unless set.
    public synchronized void setPaid(boolean paid) {
        this.paid = paid;
    }

    // The key that checks the signatures of this store's purchases, Base64 of its X.509 form.
    public String publicKey() {
        return Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    // What the purchase screen that the last buy intent opened gives back to the billing client's
    // activity: the signed purchase when paid, else the user's cancel.
    public synchronized Intent purchaseScreenAnswer() {
        Intent answer = new Intent();
        String productId = pendingProductId;
        pendingProductId = null;
        if (!paid || productId == null) {
            answer.putExtra("RESPONSE_CODE", USER_CANCELED);
            answer.putExtra("DEBUG_MESSAGE", "The purchase was not paid.");
            return answer;
        }
        JSONObject purchase = newPurchase(productId);
        answer.putExtra("RESPONSE_CODE", OK);
        answer.putStringArrayListExtra("INAPP_PURCHASE_DATA_LIST", single(purchase.toString()));
        answer.putStringArrayListExtra("INAPP_DATA_SIGNATURE_LIST", single(sign(purchase.toString())));
        return answer;
    }

    // The result code the purchase screen ends with, as the activity that started it sees it.
    public int purchaseScreenResultCode(Intent answer) {
        return answer.getIntExtra("RESPONSE_CODE", USER_CANCELED) == OK ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
    }

    private JSONObject newPurchase(String productId) {
        try {
            orders++;
            String token = "token-" + productId + "-" + orders;
            JSONObject purchase = new JSONObject().put("orderId", "GPA.0000-" + orders).put("packageName", context.getPackageName())
                    .put("productId", productId).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("purchaseToken", token).put("quantity", 1).put("acknowledged", false);
            purchases.put(token, purchase);
            return purchase;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private String sign(String data) {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(keys.getPrivate());
            signature.update(data.getBytes());
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static ArrayList<String> single(String value) {
        ArrayList<String> list = new ArrayList<>();
        list.add(value);
        return list;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        bundle.putString("DEBUG_MESSAGE", code == OK ? "" : "Billing stand-in answer " + code);
        return bundle;
    }

    private String productType(JSONObject purchase) {
        JSONObject product = products.get(purchase.optString("productId"));
        return product == null ? "" : product.optString("type");
    }

    // The purchases of one type: those still owned, or the whole history.
    private synchronized Bundle purchaseList(String type, boolean history) {
        Bundle bundle = response(OK);
        ArrayList<String> ids = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (Map.Entry<String, JSONObject> entry : purchases.entrySet()) {
            JSONObject purchase = entry.getValue();
            if (type.equals(productType(purchase)) && (history || !consumed.containsKey(entry.getKey()))) {
                ids.add(purchase.optString("productId"));
                data.add(purchase.toString());
                signatures.add(sign(purchase.toString()));
            }
        }
        // The continuation token is ignored and none is returned, so all purchases come in one
        // page, where the Play Store pages long lists.
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", ids);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    private synchronized Bundle productDetails(String type, Bundle query) {
        Bundle bundle = response(OK);
        ArrayList<String> details = new ArrayList<>();
        // There is no cap on the ids in one query, where the Play Store takes at most 20 per call.
        ArrayList<String> ids = query == null ? null : query.getStringArrayList("ITEM_ID_LIST");
        if (ids != null) {
            for (String id : ids) {
                JSONObject product = products.get(id);
                if (product != null && type.equals(product.optString("type"))) {
                    details.add(product.toString());
                }
            }
        }
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    private synchronized Bundle buyIntent(String productId) {
        if (!products.containsKey(productId)) {
            return response(ITEM_UNAVAILABLE);
        }
        pendingProductId = productId;
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending").putExtra("productId", productId);
        Bundle bundle = response(OK);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    private synchronized int acknowledge(String token) {
        JSONObject purchase = purchases.get(token);
        if (purchase == null || consumed.containsKey(token)) {
            return ITEM_NOT_OWNED;
        }
        try {
            purchase.put("acknowledged", true);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return OK;
    }

    private synchronized int consume(String token) {
        if (!purchases.containsKey(token) || consumed.containsKey(token)) {
            return ITEM_NOT_OWNED;
        }
        consumed.put(token, Boolean.TRUE);
        return OK;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    // isBillingSupported, and with extra params: every type is supported.
    @Override
    public int zzy(int apiVersion, String packageName, String type) {
        // Every version and type gets OK here, where the Play Store answers with an error for
        // those it does not support.
        return OK;
    }

    @Override
    public int zzc(int apiVersion, String packageName, String type, Bundle extras) {
        return OK;
    }

    // consumePurchase
    @Override
    public int zza(int apiVersion, String packageName, String purchaseToken) {
        return consume(purchaseToken);
    }

    // acknowledgePurchase
    @Override
    public Bundle zzd(int apiVersion, String packageName, String purchaseToken, Bundle extras) {
        return response(acknowledge(purchaseToken));
    }

    // consumePurchase with extra params
    @Override
    public Bundle zze(int apiVersion, String packageName, String purchaseToken, Bundle extras) {
        return response(consume(purchaseToken));
    }

    // getBuyIntent, and with extra params
    @Override
    public Bundle zzf(int apiVersion, String packageName, String productId, String type, String payload) {
        return buyIntent(productId);
    }

    @Override
    public Bundle zzg(int apiVersion, String packageName, String productId, String type, String payload, Bundle extras) {
        return buyIntent(productId);
    }

    // getPurchaseHistory
    @Override
    public Bundle zzh(int apiVersion, String packageName, String type, String continuationToken, Bundle extras) {
        // Every purchase comes back here, including repeats of one product, where the Play Store's
        // history keeps only the latest purchase of each product.
        return purchaseList(type, true);
    }

    // getPurchases, and with extra params
    @Override
    public Bundle zzi(int apiVersion, String packageName, String type, String continuationToken) {
        return purchaseList(type, false);
    }

    @Override
    public Bundle zzj(int apiVersion, String packageName, String type, String continuationToken, Bundle extras) {
        return purchaseList(type, false);
    }

    // getSkuDetails / product details, and with extra params
    @Override
    public Bundle zzk(int apiVersion, String packageName, String type, Bundle query) {
        return productDetails(type, query);
    }

    @Override
    public Bundle zzl(int apiVersion, String packageName, String type, Bundle query, Bundle extras) {
        return productDetails(type, query);
    }

    // Alternative billing, external offers, billing config and in-app messages: not offered here.
    @Override
    public void zzm(int apiVersion, String packageName, Bundle extras, zzy callback) throws android.os.RemoteException {
        callback.zza(response(BILLING_UNAVAILABLE));
    }

    @Override
    public void zzn(int apiVersion, String packageName, Bundle extras, zzaa callback) throws android.os.RemoteException {
        callback.zza(response(BILLING_UNAVAILABLE));
    }

    @Override
    public void zzo(int apiVersion, String packageName, Bundle extras, zzac callback) throws android.os.RemoteException {
        callback.zza(response(BILLING_UNAVAILABLE));
    }

    @Override
    public void zzp(int apiVersion, String packageName, Bundle extras, zzae callback) throws android.os.RemoteException {
        callback.zza(response(BILLING_UNAVAILABLE));
    }

    @Override
    public void zzq(int apiVersion, String packageName, Bundle extras, zzag callback) throws android.os.RemoteException {
        callback.zza(response(BILLING_UNAVAILABLE));
    }

    @Override
    public void zzr(int apiVersion, String packageName, Bundle extras, zzai callback) throws android.os.RemoteException {
        callback.zza(response(BILLING_UNAVAILABLE));
    }

    @Override
    public void zzs(int apiVersion, String packageName, Bundle extras, zzak callback) throws android.os.RemoteException {
        callback.zza(response(BILLING_UNAVAILABLE));
    }

    @Override
    public void zzt(int apiVersion, String packageName, Bundle extras, zzap callback) throws android.os.RemoteException {
        callback.zza(response(BILLING_UNAVAILABLE));
    }
}
