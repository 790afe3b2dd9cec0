package com.e1c.mobile.inappbilling.google;

import playservices.ApiAvailability;
import playservices.ServicesVersion;

import setup.BluetoothStateManager;

import listeners.AcknowledgeCallback;
import listeners.ProductDetailsCallback;
import listeners.UserActionJson;

import app.prerequisite.AppMetaDataHolder;
import common.ContentChangeObserver;

import timeouts.BankInfoJsonSerializer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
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

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.SkuDetails;
import com.bumptech.glide.manager.p_2;
import com.google.android.gms.internal.play_billing.M0_2;
import com.google.android.gms.internal.play_billing.m_2;

import app.credential.ResponseResult;

import productparams.ClientHealthCheck;

import queries.MarkerImageHolder;

import productquery.ProductQuery;

import logging.LogEvents;

import acknowledge.AcknowledgeParams;

import consume.ConsumeRequest;

import history.HistoryCallback;

import billing.ActionModeCallbackWrapper;
import billing.BankInfoJson;
import billing.OneTimeOffer;
import billing.OrientationListener;
import billing.WelriTecRepository;
import billing.PlayBillingClient;
import billing.PricePhase;
import billing.ProductParams;
import billing.ProductQueryItem;
import billing.PurchaseUpdateListener;
import billing.SubscriptionOffer;
import billing.UpdateParams;

import strings.StringUtils;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseManagerImpl implements PurchaseUpdateListener {

    public long nativePointer;
    public Activity activity;
    public final HashMap productDetailsCache = new HashMap();
    public PlayBillingClient billingClient;

    public SharedPreferences preferences;
    public final ArrayList purchaseHistoryRecords = new ArrayList();
    public Purchase currentPurchase;

    public static native void NativeOnBillingSetupFinished(long nativePointer);

    public static native void NativeFinishAcknowledge(long nativePointer, boolean success);

    public static native void NativeFinishConsume(long nativePointer, boolean success);

    public static native void NativeFinishPurchase(long nativePointer, boolean success, String productId, String receipt, String[] purchaseInfo, String errorMessage);

    public static native void NativeOnSyncPurchasesFinished(long nativePointer, String[] productIds);

    public static native void NativeQueryPurchases(long nativePointer, Object[] productDetails);

    public static native void NativeReceiptValidationFinish(long nativePointer, boolean valid);

    @Keep
    public InAppPurchaseManagerImpl(long nativePointer, Activity activity) {
        this.nativePointer = nativePointer;
        this.activity = activity;
        if (activity == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        PlayBillingClient client = new PlayBillingClient(activity, this);
        this.billingClient = client;
        client.startConnection(new BluetoothStateManager(15, this));
    }

    // The stored receipt is the purchase JSON immediately followed by its signature.
    public static Purchase parsePurchase(String str) {
        Purchase purchase;
        try {
            JSONObject jsonObject = new JSONObject(str);
            String signature = str.substring(jsonObject.toString().length());
            purchase = new Purchase(jsonObject.toString(), signature);
        } catch (JSONException e) {
            e.printStackTrace();
            purchase = null;
        }
        return purchase;
    }

    @Keep
    public static boolean checkServices(Activity activity) {
        return ApiAvailability.INSTANCE.checkAvailability(activity.getApplicationContext(), ServicesVersion.VERSION_CODE) == 0;
    }

    public static boolean isSignatureValid(Purchase purchase, String str) {
        try {
            byte[] signatureBytes = Base64.decode(purchase.b, 0);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(str, 0)));
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(publicKey);
            signature.update(purchase.a.getBytes());
            return signature.verify(signatureBytes);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Keep
    public static String getProductDetailsDescription(Object obj) {
        return ((WelriTecRepository) obj).description;
    }

    @Keep
    public static String getProductDetailsId(Object obj) {
        return ((WelriTecRepository) obj).productId;
    }

    @Keep
    public static long getProductDetailsPriceAmountMicros(Object obj) {
        WelriTecRepository productDetails = (WelriTecRepository) obj;
        OneTimeOffer oneTimeOffer = productDetails.getOneTimeOffer();
        if (oneTimeOffer != null) {
            return oneTimeOffer.priceAmountMicros;
        }
        List offers = productDetails.subscriptionOffers;
        if (offers != null) {
            return ((PricePhase) ((SubscriptionOffer) offers.get(0)).pricingPhases.phases.get(0)).priceAmountMicros;
        }
        return 0L;
    }

    @Keep
    public static String getProductDetailsPriceCurrencyCode(Object obj) {
        WelriTecRepository productDetails = (WelriTecRepository) obj;
        OneTimeOffer oneTimeOffer = productDetails.getOneTimeOffer();
        if (oneTimeOffer != null) {
            return oneTimeOffer.currencyCode;
        }
        List offers = productDetails.subscriptionOffers;
        if (offers != null) {
            return ((PricePhase) ((SubscriptionOffer) offers.get(0)).pricingPhases.phases.get(0)).currencyCode;
        }
        return null;
    }

    @Keep
    public static String getProductDetailsTitle(Object obj) {
        return ((WelriTecRepository) obj).title;
    }

    @Keep
    public static String getPurchaseOrderId(Object obj) {
        String orderId = ((Purchase) obj).c.optString("orderId");
        if (TextUtils.isEmpty(orderId)) {
            return null;
        }
        return orderId;
    }

    @Keep
    public static String[] getPurchaseProductIds(Object obj) {
        ArrayList productIds = ((Purchase) obj).c();
        return (String[]) productIds.toArray(new String[productIds.size()]);
    }

    @Keep
    public static int getPurchaseState(Object obj) {
        return ((Purchase) obj).a();
    }

    @Keep
    public static long getPurchaseTime(Object obj) {
        return ((Purchase) obj).c.optLong("purchaseTime");
    }

    @Keep
    public static String getPurchaseToken(Object obj) {
        return ((Purchase) obj).b();
    }

    @Keep
    public static boolean isPurchaseAutoRenewing(Object obj) {
        return ((Purchase) obj).c.optBoolean("autoRenewing");
    }


    @Override
    public final void onPurchasesUpdated(ResponseResult result, List list) {
        boolean purchased;
        String[] purchaseInfo = new String[0];
        int responseCode = result.responseCode;
        if (responseCode == 0 && list != null) {
            this.purchaseHistoryRecords.clear();
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                Purchase purchase = (Purchase) iterator.next();
                if (purchase.a() == 1) {
                    purchased = true;
                } else {
                    purchased = false;
                }
                Iterator productIterator = purchase.c().iterator();
                while (productIterator.hasNext()) {
                    String productId = (String) productIterator.next();
                    String originalJson = purchase.a;
                    String signature = purchase.b;
                    if (purchased) {
                        SharedPreferences.Editor editor = this.preferences.edit();
                        editor.putString(productId, originalJson + signature);
                        editor.commit();
                        WelriTecRepository productDetails = (WelriTecRepository) this.productDetailsCache.get(productId);
                        ArrayList info = new ArrayList();
                        info.add("TransactionId");
                        String orderId = purchase.c.optString("orderId");
                        if (TextUtils.isEmpty(orderId)) {
                            orderId = null;
                        }
                        info.add(orderId);
                        info.add("ProductId");
                        info.add(productId);
                        info.add("LocalizedTitle");
                        info.add(productDetails.title);
                        OneTimeOffer oneTimeOffer = productDetails.getOneTimeOffer();
                        if (oneTimeOffer != null) {
                            info.add("CurrencyCode");
                            info.add(oneTimeOffer.currencyCode);
                            info.add("ProductPrice");
                            info.add(oneTimeOffer.formattedPrice);
                        } else {
                            List offers = productDetails.subscriptionOffers;
                            if (offers != null) {
                                PricePhase pricePhase = (PricePhase) ((SubscriptionOffer) offers.get(0)).pricingPhases.phases.get(0);
                                info.add("CurrencyCode");
                                info.add(pricePhase.currencyCode);
                                info.add("ProductPrice");
                                info.add(pricePhase.formattedPrice);
                            }
                        }
                        info.add("PaymentQuantity");
                        info.add("");
                        purchaseInfo = (String[]) info.toArray(new String[0]);
                    }
                    NativeFinishPurchase(this.nativePointer, purchased, productId, StringUtils.concat(originalJson, signature), purchaseInfo, null);
                }
            }
        } else if (responseCode == 1) {
            if (list != null) {
                Iterator purchaseIterator = list.iterator();
                while (purchaseIterator.hasNext()) {
                    Iterator idIterator = ((Purchase) purchaseIterator.next()).c().iterator();
                    while (idIterator.hasNext()) {
                        NativeFinishPurchase(this.nativePointer, false, (String) idIterator.next(), null, purchaseInfo, null);
                    }
                }
                return;
            }
            NativeFinishPurchase(this.nativePointer, false, "", null, purchaseInfo, null);
        } else {
            NativeFinishPurchase(this.nativePointer, false, "", null, purchaseInfo, result.debugMessage);
        }
    }

    public final boolean isCurrentPurchaseInHistory() {
        if (this.currentPurchase != null) {
            Iterator iterator = this.purchaseHistoryRecords.iterator();
            while (iterator.hasNext()) {
                PurchaseHistoryRecord purchaseHistoryRecord = (PurchaseHistoryRecord) iterator.next();
                if (purchaseHistoryRecord.a().compareTo(this.currentPurchase.b()) == 0 && purchaseHistoryRecord.c.optLong("purchaseTime") == this.currentPurchase.c.optLong("purchaseTime")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Keep
    public boolean checkAcknowledged(String str) {
        if (this.preferences.contains(str)) {
            Purchase purchase = parsePurchase(this.preferences.getString(str, null));
            return purchase.c.optBoolean("acknowledged", true);
        }
        return false;
    }

    @Keep
    public boolean connectedToInternet() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) this.activity.getSystemService("connectivity")).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Keep
    public void dispose() {
        PlayBillingClient client = this.billingClient;
        if (client != null) {
            client.endConnection();
            this.billingClient = null;
        }
        this.nativePointer = 0L;
        this.activity = null;
    }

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
        return ((Purchase) obj).c.optString("packageName");
    }

    @Keep
    public String getPurchaseReceipt(String str) {
        return this.preferences.getString(str, "");
    }

    @Keep
    public void getPurchasesList(boolean onlyNotPurchased, String[] productIds) {
        ArrayList arrayList = new ArrayList();
        for (String str : productIds) {
            if (!onlyNotPurchased || !this.preferences.contains(str)) {
                WelriTecRepository productDetails = (WelriTecRepository) this.productDetailsCache.get(str);
                if (productDetails != null) {
                    arrayList.add(productDetails);
                }
            }
        }
        NativeQueryPurchases(this.nativePointer, (WelriTecRepository[]) arrayList.toArray(new WelriTecRepository[arrayList.size()]));
    }

    @Keep
    public Object getReceiptData(String str) {
        return parsePurchase(str);
    }

    @Keep
    public boolean purchaseIsPurchased(String str) {
        return this.preferences.contains(str);
    }

    @Keep
    public boolean purchasesSupported() {
        PlayBillingClient client = this.billingClient;
        return client != null && client.isReady();
    }

    @SuppressLint("ApplySharedPref")
    @Keep
    public boolean queryAcknowledgeProcess(String str, boolean consumeAfter) {
        if (this.preferences.contains(str)) {
            Purchase purchase = parsePurchase(this.preferences.getString(str, null));
            if (purchase.a() == 1 && !purchase.c.optBoolean("acknowledged", true)) {
                String purchaseToken = purchase.b();
                if (purchaseToken != null) {
                    AcknowledgeParams acknowledgeParams = new AcknowledgeParams(4);
                    acknowledgeParams.purchaseToken = purchaseToken;
                    PlayBillingClient client = this.billingClient;
                    AcknowledgeCallback callback = new AcknowledgeCallback(this, consumeAfter, str, purchase);
                    if (!client.isReady()) {
                        ContentChangeObserver logger = client.logger;
                        ResponseResult responseResult = ActionModeCallbackWrapper.SERVICE_DISCONNECTED;
                        logger.record(LogEvents.buildFailure(2, 3, responseResult));
                        callback.onResult(responseResult);
                    } else if (TextUtils.isEmpty(acknowledgeParams.purchaseToken)) {
                        m_2.e("BillingClient", "Please provide a valid purchase token.");
                        ContentChangeObserver logger = client.logger;
                        ResponseResult responseResult2 = ActionModeCallbackWrapper.EMPTY_PURCHASE_TOKEN;
                        logger.record(LogEvents.buildFailure(26, 3, responseResult2));
                        callback.onResult(responseResult2);
                    } else if (!client.supportsApi9) {
                        ContentChangeObserver logger = client.logger;
                        ResponseResult responseResult3 = ActionModeCallbackWrapper.FEATURE_NOT_SUPPORTED;
                        logger.record(LogEvents.buildFailure(27, 3, responseResult3));
                        callback.onResult(responseResult3);
                    } else if (client.executeAsync(new BankInfoJson(client, acknowledgeParams, callback, 2), 30000L, new BankInfoJsonSerializer(client, callback, 10, false), client.getResultHandler()) == null) {
                        ResponseResult responseResult4 = client.getConnectionResult();
                        client.logger.record(LogEvents.buildFailure(25, 3, responseResult4));
                        callback.onResult(responseResult4);
                    }
                    return true;
                }
                throw new IllegalArgumentException("Purchase token must be set");
            }
        }
        return false;
    }

    @SuppressLint("ApplySharedPref")
    @Keep
    public boolean queryConsumeProcess(String str) {
        if (this.preferences.contains(str)) {
            Purchase purchase = parsePurchase(this.preferences.getString(str, null));
            String purchaseToken = purchase.b();
            if (purchaseToken != null) {
                ConsumeRequest consumeRequest = new ConsumeRequest();
                consumeRequest.purchaseToken = purchaseToken;
                PlayBillingClient client = this.billingClient;
                UserActionJson userActionJson = new UserActionJson(this, 0, str);
                if (!client.isReady()) {
                    ContentChangeObserver logger = client.logger;
                    ResponseResult responseResult = ActionModeCallbackWrapper.SERVICE_DISCONNECTED;
                    logger.record(LogEvents.buildFailure(2, 4, responseResult));
                    userActionJson.onResult(responseResult);
                } else if (client.executeAsync(new BankInfoJson(client, consumeRequest, userActionJson, 1), 30000L, new BankInfoJsonSerializer(client, userActionJson, consumeRequest), client.getResultHandler()) == null) {
                    ResponseResult responseResult2 = client.getConnectionResult();
                    client.logger.record(LogEvents.buildFailure(25, 4, responseResult2));
                    userActionJson.onResult(responseResult2);
                }
                return true;
            }
            throw new IllegalArgumentException("Purchase token must be set");
        }
        return false;
    }

    @Keep
    public boolean queryPurchaseProcess(String str) {
        WelriTecRepository productDetails = (WelriTecRepository) this.productDetailsCache.get(str);
        if (productDetails == null) {
            NativeFinishPurchase(this.nativePointer, false, str, null, new String[0], "Unknown product id");
            return false;
        }
        ClientHealthCheck paramsBuilder = new ClientHealthCheck(9, false);
        paramsBuilder.productDetails = productDetails;
        if (productDetails.getOneTimeOffer() != null) {
            productDetails.getOneTimeOffer().getClass();
            paramsBuilder.offerToken = productDetails.getOneTimeOffer().offerToken;
        }
        if (productDetails.productType.equals("subs")) {
            List offers = productDetails.subscriptionOffers;
            if (offers != null) {
                paramsBuilder.offerToken = ((SubscriptionOffer) offers.get(0)).offerToken;
            }
        }
        if (((String) paramsBuilder.offerToken) == null) {
            throw new NullPointerException("offerToken is required for constructing ProductDetailsParams.");
        }
        List asList = Arrays.asList(new ProductParams[]{new ProductParams(paramsBuilder)});
        ArrayList paramsList = new ArrayList(asList);
        boolean isEmpty = paramsList.isEmpty();
        if (isEmpty) {
            throw new IllegalArgumentException("Details of the products must be provided.");
        }
        ProductParams firstParams = (ProductParams) paramsList.get(0);
        for (int index = 0; index < paramsList.size(); index++) {
            ProductParams currentParams = (ProductParams) paramsList.get(index);
            if (currentParams == null) {
                throw new IllegalArgumentException("ProductDetailsParams cannot be null.");
            }
            if (index != 0) {
                WelriTecRepository currentDetails = currentParams.productDetails;
                WelriTecRepository firstDetails = firstParams.productDetails;
                String productType = currentDetails.productType;
                if (!productType.equals(firstDetails.productType) && !productType.equals("play_pass_subs")) {
                    throw new IllegalArgumentException("All products should have same ProductType.");
                }
            }
        }
        String packageName = firstParams.productDetails.json.optString("packageName");
        Iterator iterator = paramsList.iterator();
        while (iterator.hasNext()) {
            ProductParams currentParams = (ProductParams) iterator.next();
            if (!firstParams.productDetails.productType.equals("play_pass_subs") && !currentParams.productDetails.productType.equals("play_pass_subs")) {
                if (!packageName.equals(currentParams.productDetails.json.optString("packageName"))) {
                    throw new IllegalArgumentException("All products must have the same package name.");
                }
            }
        }
        p_2 flowParams = new p_2();
        flowParams.a = (isEmpty || ((ProductParams) paramsList.get(0)).productDetails.json.optString("packageName").isEmpty()) ? false : true;
        if ((TextUtils.isEmpty(null) && TextUtils.isEmpty(null)) ? false : true) {
            if (!TextUtils.isEmpty(null)) {
                throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
            }
        }
        flowParams.b = new UpdateParams();
        flowParams.d = new ArrayList();
        flowParams.c = M0_2.z(paramsList);
        PlayBillingClient client = this.billingClient;
        Activity activity = this.activity;
        ResponseResult responseResult;
        launch:
        {
            if (!client.isReady()) {
                ContentChangeObserver logger = client.logger;
                responseResult = ActionModeCallbackWrapper.SERVICE_DISCONNECTED;
                logger.record(LogEvents.buildFailure(2, 2, responseResult));
                client.notifyPurchasesUpdated(responseResult);
            } else {
                ArrayList skuDetailsList = new ArrayList();
                skuDetailsList.addAll((ArrayList) flowParams.d);
                M0_2 productParamsList = (M0_2) flowParams.c;
                Iterator skuIterator = skuDetailsList.iterator();
                SkuDetails skuDetails = (SkuDetails) (skuIterator.hasNext() ? skuIterator.next() : null);
                Iterator paramsIterator = productParamsList.iterator();
                ProductParams firstProductParams = (ProductParams) (paramsIterator.hasNext() ? paramsIterator.next() : null);
                String productType;
                String productId;
                if (skuDetails != null) {
                    productId = skuDetails.c();
                    productType = skuDetails.b.optString("type");
                } else {
                    WelriTecRepository firstDetails = firstProductParams.productDetails;
                    productId = firstDetails.productId;
                    productType = firstDetails.productType;
                }
                if (productType.equals("subs") && !client.supportsSubscriptions) {
                    m_2.e("BillingClient", "Current client doesn't support subscriptions.");
                    ContentChangeObserver logger = client.logger;
                    responseResult = ActionModeCallbackWrapper.SUBSCRIPTIONS_NOT_SUPPORTED;
                    logger.record(LogEvents.buildFailure(9, 2, responseResult));
                    client.notifyPurchasesUpdated(responseResult);
                } else {
                    flow:
                    {
                        if (!flowParams.a || client.supportsExtraParams) {
                            if (skuDetailsList.size() > 1 && !client.supportsMultiItemPurchases) {
                                m_2.e("BillingClient", "Current client doesn't support multi-item purchases.");
                                ContentChangeObserver logger = client.logger;
                                responseResult = ActionModeCallbackWrapper.MULTI_ITEM_NOT_SUPPORTED;
                                logger.record(LogEvents.buildFailure(19, 2, responseResult));
                                client.notifyPurchasesUpdated(responseResult);
                            } else if (!productParamsList.isEmpty() && !client.supportsProductDetails) {
                                m_2.e("BillingClient",
                                        "Current client doesn't support purchases with ProductDetails.");
                                ContentChangeObserver logger = client.logger;
                                responseResult = ActionModeCallbackWrapper.PRODUCT_DETAILS_NOT_SUPPORTED;
                                logger.record(LogEvents.buildFailure(20, 2, responseResult));
                                client.notifyPurchasesUpdated(responseResult);
                            } else {
                                boolean extraParams = client.supportsExtraParams;
                                Handler uiHandler = client.uiHandler;
                                Future future;
                                if (extraParams) {
                                    boolean api9 = client.supportsApi9;
                                    boolean alternativeBilling = client.alternativeBillingEnabled;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("playBillingLibraryVersion", client.libraryVersion);
                                    if (!TextUtils.isEmpty(null)) {
                                        bundle.putString("accountId", null);
                                    }
                                    if (!TextUtils.isEmpty(null)) {
                                        bundle.putString("obfuscatedProfileId", null);
                                    }
                                    if (!TextUtils.isEmpty(null)) {
                                        bundle.putStringArrayList("skusToReplace",
                                                new ArrayList<>(Arrays.asList(new String[]{null})));
                                    }
                                    if (!TextUtils.isEmpty(null)) {
                                        bundle.putString("oldSkuPurchaseToken", null);
                                    }
                                    if (!TextUtils.isEmpty(null)) {
                                        bundle.putString("oldSkuPurchaseId", null);
                                    }
                                    if (!TextUtils.isEmpty(null)) {
                                        bundle.putString("originalExternalTransactionId", null);
                                    }
                                    if (!TextUtils.isEmpty(null)) {
                                        bundle.putString("paymentsPurchaseParams", null);
                                    }
                                    if (api9) {
                                        bundle.putBoolean("enablePendingPurchases", true);
                                    }
                                    if (alternativeBilling) {
                                        bundle.putBoolean("enableAlternativeBilling", true);
                                    }
                                    List productParamsItems;
                                    if (!skuDetailsList.isEmpty()) {
                                        ArrayList<String> skuDetailsTokens = new ArrayList<>();
                                        ArrayList<String> offerIdTokens = new ArrayList<>();
                                        ArrayList<String> offerIds = new ArrayList<>();
                                        ArrayList<Integer> offerTypes = new ArrayList<>();
                                        ArrayList<String> serializedDocIds = new ArrayList<>();
                                        boolean hasOfferIdToken = false;
                                        boolean hasOfferId = false;
                                        int hasOfferType = 0;
                                        boolean hasSerializedDocId = false;
                                        for (SkuDetails currentSku : (ArrayList<SkuDetails>) skuDetailsList) {
                                            boolean noDetailsToken = currentSku.b.optString("skuDetailsToken").isEmpty();
                                            JSONObject skuJson = currentSku.b;
                                            if (!noDetailsToken) {
                                                skuDetailsTokens.add(skuJson.optString("skuDetailsToken"));
                                            }
                                            String offerIdToken = skuJson.optString("offerIdToken");
                                            if (offerIdToken.isEmpty()) {
                                                offerIdToken = skuJson.optString("offer_id_token");
                                            }
                                            String offerId = skuJson.optString("offer_id");
                                            int offerType = skuJson.optInt("offer_type");
                                            String serializedDocId = skuJson.optString("serializedDocid");
                                            offerIdTokens.add(offerIdToken);
                                            hasOfferIdToken |= !TextUtils.isEmpty(offerIdToken);
                                            offerIds.add(offerId);
                                            hasOfferId |= !TextUtils.isEmpty(offerId);
                                            offerTypes.add(Integer.valueOf(offerType));
                                            hasOfferType |= offerType != 0 ? 1 : 0;
                                            hasSerializedDocId |= !TextUtils.isEmpty(serializedDocId);
                                            serializedDocIds.add(serializedDocId);
                                        }
                                        productParamsItems = productParamsList;
                                        if (!skuDetailsTokens.isEmpty()) {
                                            bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                                        }
                                        if (hasOfferIdToken) {
                                            bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                                        }
                                        if (hasOfferId) {
                                            bundle.putStringArrayList("SKU_OFFER_ID_LIST", offerIds);
                                        }
                                        if (hasOfferType != 0) {
                                            bundle.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypes);
                                        }
                                        if (hasSerializedDocId) {
                                            bundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocIds);
                                        }
                                        if (skuDetailsList.size() > 1) {
                                            ArrayList<String> additionalSkus = new ArrayList<>(skuDetailsList.size() - 1);
                                            ArrayList<String> additionalSkuTypes = new ArrayList<>(skuDetailsList.size() - 1);
                                            for (int index = 1; index < skuDetailsList.size(); index++) {
                                                additionalSkus.add(((SkuDetails) skuDetailsList.get(index)).c());
                                                additionalSkuTypes.add(((SkuDetails) skuDetailsList.get(index)).b.optString("type"));
                                            }
                                            bundle.putStringArrayList("additionalSkus", additionalSkus);
                                            bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                                        }
                                    } else {
                                        productParamsItems = productParamsList;
                                        ArrayList<String> additionalSkus = new ArrayList<>(productParamsItems.size() - 1);
                                        ArrayList<String> additionalSkuTypes = new ArrayList<>(productParamsItems.size() - 1);
                                        ArrayList<String> detailsTokens = new ArrayList<>();
                                        ArrayList<String> offerTokens = new ArrayList<>();
                                        ArrayList<String> serializedDocIds = new ArrayList<>();
                                        for (int index = 0; index < productParamsItems.size(); index++) {
                                            ProductParams currentParams = (ProductParams) productParamsItems.get(index);
                                            WelriTecRepository currentDetails = currentParams.productDetails;
                                            String detailsToken = currentDetails.detailsToken;
                                            if (!detailsToken.isEmpty()) {
                                                detailsTokens.add(detailsToken);
                                            }
                                            offerTokens.add(currentParams.offerToken);
                                            String serializedDocId = currentDetails.serializedDocId;
                                            if (!TextUtils.isEmpty(serializedDocId)) {
                                                serializedDocIds.add(serializedDocId);
                                            }
                                            if (index > 0) {
                                                additionalSkus.add(((ProductParams) productParamsItems.get(index)).productDetails.productId);
                                                additionalSkuTypes.add(((ProductParams) productParamsItems.get(index)).productDetails.productType);
                                            }
                                        }
                                        bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerTokens);
                                        if (!detailsTokens.isEmpty()) {
                                            bundle.putStringArrayList("skuDetailsTokens", detailsTokens);
                                        }
                                        if (!serializedDocIds.isEmpty()) {
                                            bundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocIds);
                                        }
                                        if (!additionalSkus.isEmpty()) {
                                            bundle.putStringArrayList("additionalSkus", additionalSkus);
                                            bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                                        }
                                    }
                                    if (bundle.containsKey("SKU_OFFER_ID_TOKEN_LIST") && !client.supportsOfferTokens) {
                                        ContentChangeObserver logger = client.logger;
                                        responseResult = ActionModeCallbackWrapper.OFFER_TOKENS_NOT_SUPPORTED;
                                        logger.record(LogEvents.buildFailure(21, 2, responseResult));
                                        client.notifyPurchasesUpdated(responseResult);
                                        break flow;
                                    }
                                    JSONObject skuJson;
                                    int hasPackageName;
                                    if (skuDetails == null
                                            || TextUtils.isEmpty((skuJson = skuDetails.b).optString("packageName"))) {
                                        if (firstProductParams != null) {
                                            JSONObject detailsJson = firstProductParams.productDetails.json;
                                            if (!TextUtils.isEmpty(detailsJson.optString("packageName"))) {
                                                bundle.putString("skuPackageName", detailsJson.optString("packageName"));
                                                hasPackageName = 1;
                                            } else {
                                                hasPackageName = 0;
                                            }
                                        } else {
                                            hasPackageName = 0;
                                        }
                                    } else {
                                        bundle.putString("skuPackageName", skuJson.optString("packageName"));
                                        hasPackageName = 1;
                                    }
                                    if (!TextUtils.isEmpty(null)) {
                                        bundle.putString("accountName", null);
                                    }
                                    Intent activityIntent = activity.getIntent();
                                    if (activityIntent == null) {
                                        m_2.e("BillingClient", "Activity's intent is null.");
                                    } else if (!TextUtils.isEmpty(activityIntent.getStringExtra("PROXY_PACKAGE"))) {
                                        String proxyPackage = activityIntent.getStringExtra("PROXY_PACKAGE");
                                        bundle.putString("proxyPackage", proxyPackage);
                                        try {
                                            bundle.putString("proxyPackageVersion",
                                                    client.context.getPackageManager().getPackageInfo(proxyPackage, 0).versionName);
                                        } catch (PackageManager.NameNotFoundException e) {
                                            bundle.putString("proxyPackageVersion", "package not found");
                                        }
                                    }
                                    // Billing API version used for the buy intent request.
                                    int apiVersion = client.supportsProductDetails && !productParamsItems.isEmpty() ? 17 : client.supportsApi15 && hasPackageName != 0 ? 15 : client.supportsApi9 ? 9 : 6;
                                    future = client.executeAsync(new OrientationListener(client, apiVersion, productId, productType, flowParams, bundle), 5000L, null, uiHandler);
                                } else {
                                    future = client.executeAsync(new BankInfoJson(client, productId, productType, 3), 5000L, null, uiHandler);
                                }
                                try {
                                    Bundle response = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                                    int responseCode = m_2.a(response, "BillingClient");
                                    String debugMessage = m_2.c(response, "BillingClient");
                                    if (responseCode != 0) {
                                        m_2.e("BillingClient", "Unable to buy item, Error response code: " + responseCode);
                                        ResponseResult builder = ResponseResult.newBuilder();
                                        builder.responseCode = responseCode;
                                        builder.debugMessage = debugMessage;
                                        responseResult = builder.build();
                                        client.logger.record(LogEvents.buildFailure(3, 2, responseResult));
                                        client.notifyPurchasesUpdated(responseResult);
                                        break launch;
                                    }
                                    Intent buyIntent = new Intent(activity, ProxyBillingActivity.class);
                                    buyIntent.putExtra("BUY_INTENT",
                                            (PendingIntent) response.getParcelable("BUY_INTENT"));
                                    activity.startActivity(buyIntent);
                                } catch (TimeoutException | CancellationException e) {
                                    m_2.f(e, "BillingClient",
                                            "Time out while launching billing flow. Try to reconnect");
                                    ContentChangeObserver logger = client.logger;
                                    responseResult = ActionModeCallbackWrapper.SERVICE_TIMEOUT;
                                    logger.record(LogEvents.buildFailure(4, 2, responseResult));
                                    client.notifyPurchasesUpdated(responseResult);
                                    break flow;
                                } catch (Exception e) {
                                    m_2.f(e, "BillingClient",
                                            "Exception while launching billing flow. Try to reconnect");
                                    ContentChangeObserver logger = client.logger;
                                    responseResult = ActionModeCallbackWrapper.SERVICE_DISCONNECTED;
                                    logger.record(LogEvents.buildFailure(5, 2, responseResult));
                                    client.notifyPurchasesUpdated(responseResult);
                                    break flow;
                                }
                                responseResult = ActionModeCallbackWrapper.OK;
                            }
                        } else {
                            m_2.e("BillingClient", "Current client doesn't support extra params for buy intent.");
                            ContentChangeObserver logger = client.logger;
                            responseResult = ActionModeCallbackWrapper.EXTRA_PARAMS_NOT_SUPPORTED;
                            logger.record(LogEvents.buildFailure(18, 2, responseResult));
                            client.notifyPurchasesUpdated(responseResult);
                        }
                    }
                }
            }
        }
        if (responseResult.responseCode == 0) {
            return true;
        }
        String debugMessage = responseResult.debugMessage;
        NativeFinishPurchase(this.nativePointer, false, str, null, new String[0], debugMessage);
        return false;
    }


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
            AppMetaDataHolder productBuilder = new AppMetaDataHolder(14, false);
            productBuilder.productId = productId;
            productBuilder.productType = productType;
            if ("first_party".equals(productType)) {
                throw new IllegalArgumentException("Serialized doc id must be provided for first party products.");
            }
            if (((String) productBuilder.productId) == null) {
                throw new IllegalArgumentException("Product id must be provided.");
            }
            arrayList.add(new ProductQueryItem(productBuilder));
        }
        MarkerImageHolder markerImageHolder = new MarkerImageHolder(17);
        if (arrayList.isEmpty()) {
            throw new IllegalArgumentException("Product list cannot be empty.");
        }
        HashSet hashSet = new HashSet();
        Iterator iterator = arrayList.iterator();
        while (iterator.hasNext()) {
            ProductQueryItem queryItem = (ProductQueryItem) iterator.next();
            if (!"play_pass_subs".equals(queryItem.productType)) {
                hashSet.add(queryItem.productType);
            }
        }
        if (hashSet.size() > 1) {
            throw new IllegalArgumentException("All products should be of the same product type.");
        }
        markerImageHolder.productList = M0_2.z(arrayList);
        ProductQuery productQuery = new ProductQuery(markerImageHolder);
        PlayBillingClient client = this.billingClient;
        ProductDetailsCallback callback = new ProductDetailsCallback(this, productType, acknowledge, consume);
        if (!client.isReady()) {
            ContentChangeObserver logger = client.logger;
            ResponseResult responseResult = ActionModeCallbackWrapper.SERVICE_DISCONNECTED;
            logger.record(LogEvents.buildFailure(2, 7, responseResult));
            callback.onResult(responseResult, new ArrayList());
        } else if (!client.supportsProductDetails) {
            m_2.e("BillingClient", "Querying product details is not supported.");
            ContentChangeObserver logger = client.logger;
            ResponseResult responseResult2 = ActionModeCallbackWrapper.PRODUCT_DETAILS_NOT_SUPPORTED;
            logger.record(LogEvents.buildFailure(20, 7, responseResult2));
            callback.onResult(responseResult2, new ArrayList());
        } else if (client.executeAsync(new BankInfoJson(client, productQuery, callback, 0), 30000L, new BankInfoJsonSerializer(client, callback, 7, false), client.getResultHandler()) == null) {
            ResponseResult connectionResult = client.getConnectionResult();
            client.logger.record(LogEvents.buildFailure(25, 7, connectionResult));
            callback.onResult(connectionResult, new ArrayList());
        }
        return true;
    }

    @Keep
    public boolean validatePurchaseReceipt(String str, String publicKey) {
        return isSignatureValid(parsePurchase(str), publicKey);
    }

    @Keep
    public void validatePurchaseReceiptOld(String str) {
        this.currentPurchase = parsePurchase(str);
        if (this.purchaseHistoryRecords.isEmpty()) {
            Purchase purchase = this.currentPurchase;
            if (purchase != null) {
                WelriTecRepository productDetails = (WelriTecRepository) this.productDetailsCache.get(purchase.c().get(0));
                if (productDetails != null) {
                    PlayBillingClient client = this.billingClient;
                    String productType = productDetails.productType;
                    if (productType == null) {
                        throw new IllegalArgumentException("Product type must be set");
                    }
                    HistoryCallback historyCallback = new HistoryCallback(3, this);
                    client.queryPurchaseHistoryAsync(productType, historyCallback);
                    return;
                }
                NativeReceiptValidationFinish(this.nativePointer, isCurrentPurchaseInHistory());
                return;
            }
        }
        NativeReceiptValidationFinish(this.nativePointer, isCurrentPurchaseInHistory());
    }
}
