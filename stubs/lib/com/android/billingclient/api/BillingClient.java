// Stand-in for Google Play Billing's BillingClient. It connects at once and answers a product query
// with details for the ids asked (a subscription gets one offer with a token). A billing flow is
// unpaid (USER_CANCELED) and no purchase is owned, unless a test's own call to setNextPurchase made
// the next flow paid: that flow then reports a purchase (token, original JSON, signature), which
// queryPurchasesAsync lists until it is consumed. Consume and acknowledge answer OK for a token
// handed out here and ITEM_NOT_OWNED otherwise. Listeners are called before the call returns.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {
    /** Purchases owned on this device's Play account (token to purchase, token to product type). */
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static final Map<String, String> ownedType = new LinkedHashMap<>();
    private static Integer nextPurchaseState;

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * Test hook: the next billing flow is paid and reports a purchase in this state
     * (Purchase.PurchaseState.PURCHASED, or PENDING) instead of USER_CANCELED. One flow only.
     */
    public static void setNextPurchase(int purchaseState) {
        nextPurchaseState = purchaseState;
    }

    /** Test hook: forgets a set purchase and every purchase owned. */
    public static void resetTestPurchases() {
        nextPurchaseState = null;
        owned.clear();
        ownedType.clear();
    }

    /**
     * The context is ignored, so a null context still builds a client, but Play Billing's build
     * rejects it.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> details = new ArrayList<>();
        if (!ready) {
            responseListener.onProductDetailsResponse(disconnected(), details);
            return;
        }
        // Every id asked gets details with no name or price, but Play answers only for products
        // set up for the app.
        for (QueryProductDetailsParams.Product product : params.productList) {
            List<ProductDetails.SubscriptionOfferDetails> offers = null;
            if (SkuType.SUBS.equals(product.productType)) {
                offers = Collections.singletonList(new ProductDetails.SubscriptionOfferDetails(UUID.randomUUID().toString()));
            }
            details.add(new ProductDetails(product.productId, product.productType, offers));
        }
        responseListener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), details);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        BillingFlowParams.ProductDetailsParams item = params.productDetailsParamsList.get(0);
        ProductDetails product = item.productDetails;
        // Play Billing refuses a subscription without an offer token when ProductDetailsParams is
        // built, but here it builds and the refusal comes back as DEVELOPER_ERROR from this call.
        if (SkuType.SUBS.equals(product.getProductType()) && item.offerToken == null) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "A subscription needs an offer token.");
        }
        Purchase purchase = null;
        BillingResult outcome;
        if (owns(product.getProductId())) {
            outcome = result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
        } else if (nextPurchaseState == null) {
            outcome = result(BillingResponseCode.USER_CANCELED, "User canceled the purchase.");
        } else {
            purchase = newPurchase(activity.getPackageName(), product.getProductId(), nextPurchaseState, params);
            nextPurchaseState = null;
            owned.put(purchase.getPurchaseToken(), purchase);
            ownedType.put(purchase.getPurchaseToken(), product.getProductType());
            outcome = result(BillingResponseCode.OK, "");
        }
        listener.onPurchasesUpdated(outcome, purchase == null ? null : Collections.singletonList(purchase));
        return result(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        if (!ready) {
            responseListener.onConsumeResponse(disconnected(), params.purchaseToken);
            return;
        }
        ownedType.remove(params.purchaseToken);
        responseListener.onConsumeResponse(owned.remove(params.purchaseToken) != null ? result(BillingResponseCode.OK, "")
                : notOwned(), params.purchaseToken);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        Purchase purchase = owned.get(params.purchaseToken);
        if (!ready || purchase == null) {
            responseListener.onAcknowledgePurchaseResponse(!ready ? disconnected() : notOwned());
            return;
        }
        try {
            JSONObject json = new JSONObject(purchase.getOriginalJson()).put("acknowledged", true);
            owned.put(params.purchaseToken, new Purchase(json.toString(), purchase.getSignature()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK, ""));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        queryPurchasesAsync(params.productType, responseListener);
    }

    public void queryPurchasesAsync(String productType, PurchasesResponseListener responseListener) {
        List<Purchase> purchases = new ArrayList<>();
        if (!ready) {
            responseListener.onQueryPurchasesResponse(disconnected(), purchases);
            return;
        }
        for (Map.Entry<String, Purchase> entry : owned.entrySet()) {
            if (productType.equals(ownedType.get(entry.getKey()))) {
                purchases.add(entry.getValue());
            }
        }
        responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), purchases);
    }

    private static boolean owns(String productId) {
        for (Purchase purchase : owned.values()) {
            if (purchase.getSkus().contains(productId)) {
                return true;
            }
        }
        return false;
    }

    private static Purchase newPurchase(String packageName, String productId, int state, BillingFlowParams params) {
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA." + UUID.randomUUID())
                    .put("packageName", packageName)
                    .put("productId", productId)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", state == Purchase.PurchaseState.PENDING ? 4 : 0)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("obfuscatedAccountId", params.obfuscatedAccountId)
                    .put("obfuscatedProfileId", params.obfuscatedProfileId)
                    .put("acknowledged", false);
            String originalJson = json.toString();
            // No Play signing key here: the signature is a digest of the JSON, in Play's Base64 form.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(originalJson.getBytes(StandardCharsets.UTF_8));
            return new Purchase(originalJson, Base64.encodeToString(digest, Base64.NO_WRAP));
        } catch (JSONException | NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    private static BillingResult notOwned() {
        return result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected.");
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Play Billing records that pending purchases are supported, but here this has no effect
         * and a PENDING purchase from setNextPurchase is reported either way.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * There is no listener check here, but Play Billing's build throws when no purchases
         * listener was set.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * This is empty here, but Play Billing's ProductType holds INAPP and SUBS, which this stub
     * only declares under SkuType.
     */
    public @interface ProductType {
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }
}
