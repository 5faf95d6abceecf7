/*
 * Connects the app to Google Play Billing, sells one-time and subscription products, and reports
 * each completed one-time purchase to a payment server. initGoogle must run first: it stores the
 * shared static context, builds the BillingClient and its listeners, starts the connection, and
 * settles earlier purchases that were never consumed or acknowledged. A sale starts at
 * startPayment, which stores the order globally, then goes through launchPurchase (cached or live
 * product details) to launchBillingFlow. Google Play reports the result asynchronously to the
 * PurchasesUpdatedListener. There, subscriptions are only acknowledged, while one-time items are
 * consumed and their receipt is signed and posted by verifyAndReport. Receipts the server does not
 * accept are kept in SharedPreferences.
 */
package app.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.mivivan.sdk.GWSDK;

import app.sdk.core.SdkUtil;
import app.callback2.ResultCallback;
import app.core.ApiUrls;
import app.core.SdkConstants;
import app.sdk.facebook.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Play 支付管理器
 * 
 * 该类负责处理与Google Play支付相关的所有操作，包括初始化Google Play服务、
 * 查询产品信息、发起购买请求、处理购买结果以及管理订阅等。
 * 通过getInstance()提供单例访问。
 */
public class GooglePayManager {
    public static final String TAG = "cz1c";  // 日志标签
    /**
     * Created lazily by getInstance on first call and never replaced afterwards.
     */
    public static GooglePayManager instance;  // 单例实例
    /**
     * Static and set only by initGoogle; methods that open a screen or launch billing cast it to
     * Activity, so the context passed there has to be an Activity.
     */
    public static Context context;  // 上下文
    /**
     * Replaced on every startPayment, so only the most recent caller hears about results,
     * including results for purchases restored in the background.
     */
    public ResultCallback payCallback = null;  // 支付结果回调

    public BillingClient billingClient = null;  // Google Play计费客户端
    public PurchasesUpdatedListener purchasesUpdatedListener = null;  // 购买更新监听器
    public BillingClientStateListener billingStateListener = null;  // 计费客户端状态监听器

    /**
     * 产品详细信息缓存
     * Key: 产品ID，Value: ProductDetails对象
     */
    public Map<String, ProductDetails> productDetailsCache = new ArrayMap<>();  // 产品详情缓存

    public AcknowledgePurchaseResponseListener acknowledgeListener;  // 确认购买响应监听器
    public ProductDetailsResponseListener productDetailsListener;  // 产品详情响应监听器

    /**
     * Keyed by the order token from UserInfo.getToken(); startPayment adds one entry per payment,
     * and nothing in this class removes them.
     */
    public static HashMap<String, UserInfo> cachedProducts = new HashMap<>();  // 缓存的产品信息映射表
    /**
     * Token of the latest order. verifyAndReport uses it to pick the UserInfo, so a receipt is
     * always matched to the most recent startPayment call.
     */
    public static String cpOrderId = null;  // 当前订单ID

    public static String signKey = null;  // 签名密钥
    public static String appId = null;  // 应用ID
    /**
     * Substring test for product kind: an id containing it is treated as a subscription. For
     * example "vip_subscribe_month" is SUBS and "gem_100" is INAPP.
     */
    public static String subscribeKeyword = "subscribe";  // 订阅关键词


    /**
     * 获取日志标签
     * @return 日志标签字符串
     */
    public static String getTag() {
        return TAG;
    }

    /**
     * 获取Google Pay管理器单例实例
     * 如果实例不存在则创建新实例
     * 
     * @return GooglePayManager单例实例
     */
    public static GooglePayManager getInstance() {

        // The null check is not synchronized; the instance is created on first use.
        if (instance == null) {
            instance = new GooglePayManager();
        }
        return instance;
    }

    /**
     * 查询产品详细信息的统一方法
     * 
     * 通过type参数区分普通商品和订阅商品。
     * 
     * @param productList 产品ID列表
     * @param type 产品类型，可以是SkuType.INAPP或SkuType.SUBS
     */
    public final void queryProductDetails(List<String> productList, @BillingClient.ProductType String type) {
        // Uses billingClient without a null check, so initGoogle must already have built the
        // client.
        SdkUtil.logDebug(TAG, "queryDetailsByType ，size: " + productList.size());
        // An empty list returns before any query. queryAllProducts relies on this when one of its
        // two lists is empty.
        if (productList.size() == 0) {
            SdkUtil.logDebug(TAG, "没有计费点 ");
            return;
        }
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        // 构建查询参数
        for (int i = 0; i < productList.size(); i++) {
            // Every id in one call gets the same product type, so callers must split in-app and
            // subscription ids before calling.
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productList.get(i)).setProductType(type).build());
        }

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(products)
                        .build();
        // 异步查询产品详情
        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams, productDetailsListener);
    }

    /**
     * 预加载产品信息
     * 
     * 预先查询所有可用产品的详细信息，以便在实际购买时能够更快地响应。
     * 查询结果存储在productDetailsCache中。
     * 
     * @param jsonObject 包含产品ID映射的JSON对象
     */
    public void preloadProducts(JSONObject jsonObject) {
        try {
            // Only the values of the JSON object are product ids; the keys are used just to walk
            // through the entries.
            JSONArray productIDNames = jsonObject.names();
            if (productIDNames == null) {
                SdkUtil.logDebug(TAG, "GooglePay, preLoadProduct failed. productIDs is null.");
                return;
            }
            SdkUtil.logDebug(TAG, "GooglePay, preLoadProduct, productIDNames: " + productIDNames.toString());
            List<String> skuConsumableList = new ArrayList<>();
            List<String> subPurchaseList = new ArrayList<>();
            for (int i = 0; i < productIDNames.length(); i++) {
                if (i == 0) {
                    SdkUtil.logDebug(TAG, "GooglePay, preLoadProduct, productIDNames.get(0): " + jsonObject.getString(String.valueOf(productIDNames.get(0))));
                }
                // Example: {"a":"coin_60","b":"vip_subscribe"} gives consumables [coin_60] and
                // subscriptions [vip_subscribe].
                String sku = jsonObject.getString(String.valueOf(productIDNames.get(i)));
                if(sku != null && sku.contains(subscribeKeyword)) {
                    subPurchaseList.add(sku);
                } else {
                    skuConsumableList.add(sku);
                }
            }
            // Any JSONException thrown while reading stops the whole preload, so no query is sent
            // for any product.
            queryAllProducts(skuConsumableList, subPurchaseList);
        } catch (JSONException e) {
            SdkUtil.logDebug(TAG, "GooglePay, preLoadProduct failed. error: " + e);
            e.printStackTrace();
        }
    }

    /**
     * 初始化Google Play 计费客户端状态监听器
     * 
     * 处理与Google Play服务连接状态的变化，当连接完成后，
     * 根据响应代码提供相应的处理逻辑。
     * 
     * @return 初始化完成的BillingClientStateListener对象
     */
    public final BillingClientStateListener initBillingStateListener() {
        billingStateListener = new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // Only logs. The client is not reconnected here; a later launchPurchase reconnects
                // when it finds the client not ready.
                SdkUtil.logDebug(getTag(), "BillingService is Disconnected !");
            }

            @Override
            public void onBillingSetupFinished(@NonNull BillingResult gwBillingResult) {
                SdkUtil.logDebug(getTag(), "onBillingSetupFinished:" + gwBillingResult.getResponseCode() + " " + gwBillingResult.getDebugMessage());
                if (gwBillingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    SdkUtil.logDebug(getTag(), "BillingService is connected (BillingService is SetupFinished)");
                } else if(gwBillingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE){
                    // Looks the string resource up by name at run time, so the host app's
                    // resources must define "cheack_google_account".
                    int resId = context.getResources().getIdentifier("cheack_google_account", "string", context.getPackageName());
                    SdkUtil.logDebug("Tag", context.getResources().getString(resId));
                } else {
                    // Any other failed setup code is shown to the user as the numeric code plus
                    // Google's debug message.
                    SdkUtil.showToast(gwBillingResult.getResponseCode() + " " + gwBillingResult.getDebugMessage());
                }
            }
        };
        return billingStateListener;
    }

    /**
     * 打开Google Play的订阅管理页面
     * 允许用户查看和管理他们的所有订阅
     */
    public void openSubscriptionManagement() {

        // Null context means initGoogle has not run yet.
        if(context == null ) {
            SdkUtil.logDebug(TAG, "Please initialize first.");
            return;
        }
        Uri uri = Uri.parse("https://play.google.com/store/account/subscriptions");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        ((Activity) context).startActivity(intent);
    }

    /**
     * 创建购买更新监听器
     * 
     * 处理购买流程中的各种结果，包括成功购买、用户取消、待处理和错误等状态。
     * 根据不同的响应代码执行相应的处理逻辑。
     * 
     * @return 初始化完成的PurchasesUpdatedListener对象
     */
    public final PurchasesUpdatedListener createPurchasesUpdatedListener() {
        purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult gwBillingResult, List<Purchase> purchases) {
                SdkUtil.logDebug(getTag(), "onPurchasesUpdated-->BillingResponseCode." + gwBillingResult.getResponseCode()+" "+gwBillingResult.getDebugMessage());
                // A null purchase list with OK is treated like an unknown error in the final else
                // branch.
                if (gwBillingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (Purchase purchase : purchases) {
                        // Purchase state values follow Purchase.PurchaseState: 1 is PURCHASED, 2
                        // is PENDING, 0 is UNSPECIFIED_STATE.
                        if (purchase.getPurchaseState() == 1) {
                            SdkUtil.logDebug(getTag(), "PurchaseState-->.PURCHASED. go to consume Purchase");
                            SdkUtil.logDebug(getTag(), "onPurchasesUpdated, purchases.getOriginalJson: " + purchase.getOriginalJson());
                            // 处理成功的购买
                            if(isSubscription()) {
                                // 订阅商品只做确认，并结束本次回调
                                acknowledgePurchase(purchase);
                                // Returns from the whole callback, so any later purchases in the
                                // same list are not looked at. No payCallback result is sent for a
                                // subscription.
                                return;
                            }else{// 普通商品消耗并验证
                                // Consumption runs asynchronously and is not awaited; verification
                                // below goes ahead whatever the consume result is.
                                consumePurchase(purchase.getPurchaseToken(), false);
                                try {
                                    JSONObject msgObject = new JSONObject();
                                    // The receipt is a JSON string holding a zero response code,
                                    // the purchase's original JSON and its signature, and the
                                    // server checks it.
                                    msgObject.put("RESPONSE_CODE", 0);
                                    msgObject.put("INAPP_PURCHASE_DATA", purchase.getOriginalJson());
                                    msgObject.put("INAPP_DATA_SIGNATURE", purchase.getSignature());
                                    String receipt = msgObject.toString();
                                    verifyAndReport(receipt, purchase);
                                } catch (Exception e) {
                                    // Reached only if building the receipt or starting
                                    // verification throws; 10006 is the code every failure path in
                                    // this class reports.
                                    notifyCallback(10006, "Analysis of Google bill exception");
                                    e.printStackTrace();
                                }
                            }
                        } else if(purchase.getPurchaseState() == 2){
                            SdkUtil.logDebug(getTag(), "PurchaseState-->.PENDING.");
                            notifyCallback(10006, "pending state");
                        } else if(purchase.getPurchaseState() == 0){
                            SdkUtil.logDebug(getTag(), "PurchaseState-->.UNSPECIFIED_STATE.");
                            notifyCallback(10006, "unspecifiled state");
                        } else {
                            notifyCallback(10006, "unknown error");
                        }
                    }
                } else if (gwBillingResult.getResponseCode() == 1) {
                    SdkUtil.logDebug(getTag(), "PurchaseState-->.USER_CANCELED.");
                    notifyCallback(10006, "user canceled");
                } else if (gwBillingResult.getResponseCode() == 7) {
                    notifyCallback(10006, "item already owned");
                    // Resource looked up by name; "google_busy" must exist in the host app.
                    int busyId = context.getResources().getIdentifier("google_busy", "string", context.getPackageName());
                    SdkUtil.showToast(context.getResources().getString(busyId));
                    // 恢复购买
                    restorePurchases();
                } else {
                    // Handle any other error codes.
                    notifyCallback(10006, "unknown error");
                }
            }
        };
        return purchasesUpdatedListener;
    }

    /**
     * 启动购买流程
     * 
     * 处理发起购买请求前的准备工作，包括检查Google Play服务状态、
     * 确定购买类型（一次性购买或订阅）、构建购买参数等。
     * 
     * @param cacheInfo 包含产品信息的用户信息对象
     */
    public final void launchPurchase(UserInfo cacheInfo) {

        // The loading indicator is hidden before any check, so every early return below leaves it
        // hidden.
        GWSDK.getInstance().hidePayLoading();

        // The Play product id is carried in the UserInfo mobile field.
        String productID = cacheInfo.getMobile();
        SdkUtil.logDebug(TAG, "productID ："+productID);
        if (productID == null) {
            SdkUtil.logDebug(TAG,  "productID is null.");
            return;
        }

        // billingClient must be non-null here. When it is not ready, the user is told, a reconnect
        // is started, and this purchase is dropped; the caller has to start it again.
        if (!billingClient.isReady()) {
            notifyGooglePlayUnavailable();
            SdkUtil.logDebug(TAG,  "1谷歌服务器未链接，请检查谷歌三件套环境");
            connectBillingClient();
            return;
        }
        // Uses details cached by preloadProducts when there are any, which skips a network round
        // trip.
        ProductDetails productDetails = findCachedProductDetails(productID);
        if (productDetails != null) {
            SdkUtil.logDebug(TAG,  "缓存已经有产品信息，开始调起谷歌内购");
            launchBillingFlow(cacheInfo, productDetails);
            return;
        }
        SdkUtil.logDebug(TAG,  "启动时没有查询成功，再实时去查询");
        // Product type comes from the keyword test on the id, not from any server data.
        String skuType= productID.contains(subscribeKeyword) ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP;
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        products.add((QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productID).setProductType(skuType).build()));
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(products)
                        .build();
        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> dataList) {
                        // Only the first returned detail is used, because exactly one id was
                        // queried. An empty or failed result is only logged, so payCallback gets
                        // no result.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && dataList != null && dataList.size() > 0) {
                            ProductDetails productDetails = dataList.get(0);
                            launchBillingFlow(cacheInfo, productDetails);
                        } else {
                            SdkUtil.logDebug(getTag(), "谷歌产品信息实时查询失败");
                        }
                    }
                });
    }

    /**
     * 消费一次性产品
     * 
     * 用于确认并完成一次性产品的购买流程。对于非订阅类型的商品，
     * 购买后必须调用此方法进行消费确认，否则用户将无法再次购买该商品。
     * 如果首次消费返回错误且未重试，会尝试再次消费一次。
     * 
     * @param purchaseToken 购买令牌
     * @param isRetry 是否为重试操作
     */
    public void consumePurchase(final String purchaseToken, final boolean isRetry) {


        // If the client is not ready, the purchase stays unconsumed, and queryUnconsumedInapps on
        // the next initGoogle or restorePurchases picks it up again.
        if (!billingClient.isReady()) {
            notifyGooglePlayUnavailable();
            SdkUtil.logDebug(TAG,  "3谷歌服务器未链接，请检查谷歌三件套环境");
            return;
        }
        SdkUtil.logDebug(TAG,  "start consume product");
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull BillingResult gwBillingResult, @NonNull String msg) {
                SdkUtil.logDebug(getTag(), "onConsumeResponse:" + gwBillingResult.getResponseCode()+" "+gwBillingResult .getDebugMessage()+" "+msg);
                // Retries once only on the generic ERROR code; isRetry=true on the second call
                // stops a loop. Any other failure code is only logged.
                if (gwBillingResult.getResponseCode() == BillingClient.BillingResponseCode.ERROR && !isRetry) {
                    consumePurchase(purchaseToken, true);
                }
            }
        };
        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * 从缓存中查找产品详细信息
     * 
     * 遍历缓存的产品详情，查找指定产品ID对应的ProductDetails对象。
     * 如果找到则返回，否则返回null。
     * 
     * @param productId 产品ID
     * @return 找到的ProductDetails对象，如果未找到则为null
     */
    public final ProductDetails findCachedProductDetails(String productId) {
        // Matches on ProductDetails.getProductId() rather than the map key. Because the listener
        // stores each entry under that same id, the result is what a direct lookup would give.
        for (Map.Entry<String, ProductDetails> entry : productDetailsCache.entrySet()) {
            ProductDetails productDetails = entry.getValue();
            if(productDetails != null && productDetails.getProductId().equals(productId)) {
                return productDetails;
            }
        }
        return null;
    }

    /**
     * 创建确认购买响应监听器
     * 
     * 用于处理确认订阅购买的响应。
     * 
     * @return 初始化完成的AcknowledgePurchaseResponseListener对象
     */
    public final AcknowledgePurchaseResponseListener createAcknowledgeListener() {
        acknowledgeListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult gwBillingResult) {
                // 处理确认结果
                SdkUtil.logDebug(getTag(), "getAcknowledgePurchaseResponseListener, gwBillingResult: " + gwBillingResult);
            }
        };
        return acknowledgeListener;
    }

    /**
     * 判断当前是否为订阅状态
     * 
     * 通过检查SdkConstants.stateOff的值来确定当前是否为订阅状态。
     * 如果值为"1"则表示是订阅状态，否则为非订阅状态。
     * 
     * @return 如果是订阅状态返回true，否则返回false
     */
    public final boolean isSubscription() {
        // stateOff is written as "1" for subscription flows and "0" for others in
        // launchBillingFlow, so the answer reflects the most recent launch.
        return SdkConstants.stateOff.equals("1");
    }

    /**
     * 查询所有产品的详细信息
     * 
     * 同时查询普通商品和订阅商品的详细信息，结果由产品详情监听器缓存。
     * 
     * @param skuListConsumable 普通商品ID列表
     * @param subSkuList 订阅商品ID列表
     */
    public void queryAllProducts(List<String> skuListConsumable, List<String> subSkuList) {
        // A null productDetailsListener means initGoogle has not finished. subSkuList is not
        // null-checked and is read below.
        if (productDetailsListener == null || skuListConsumable == null) {
            SdkUtil.logDebug(TAG,  "querySkuDetails failed. Please init.");
            return;
        }
        SdkUtil.logDebug(TAG,  "querySkuDetails，size: " + skuListConsumable.size());
        // Unlike launchPurchase, no reconnect is attempted here; the preload is just skipped.
        if (!billingClient.isReady()) {
            GWSDK.getInstance().hidePayLoading();
            notifyGooglePlayUnavailable();
            SdkUtil.logDebug(TAG,  "2谷歌服务器未链接，请检查谷歌三件套环境");
            return;
        }
        // 查询普通商品
        queryProductDetails(skuListConsumable, BillingClient.SkuType.INAPP);
        SdkUtil.logDebug(TAG,  "querySubSkuDetails，size: " + subSkuList.size());
        // 查询订阅商品
        queryProductDetails(subSkuList, BillingClient.SkuType.SUBS);
    }


    /**
     * 通知用户Google Play服务不可用
     * 
     * 显示提示信息并通过回调通知支付失败。
     */
    public void notifyGooglePlayUnavailable() {
        // Needs the context stored by initGoogle and a string resource named
        // "google_play_unavailable".
        int googlePlayId = context.getResources().getIdentifier("google_play_unavailable", "string", context.getPackageName());
        SdkUtil.showToast(context.getResources().getString(googlePlayId));
        // Besides the toast, the caller of the current payment gets 10006 through payCallback.
        notifyCallback(10006, "google play unavailable");
    }

    /**
     * 开始支付流程
     * 
     * 设置支付回调、保存签名密钥和应用ID，并启动购买流程。
     * 
     * @param payCallback 支付结果回调
     * @param cacheInfo 包含产品信息的用户信息对象
     * @param appId 应用ID
     * @param signKey 签名密钥
     */
    public synchronized void startPayment(ResultCallback payCallback, UserInfo cacheInfo, String appId, String signKey){
        this.payCallback = payCallback;
        GooglePayManager.appId = appId;
        GooglePayManager.signKey = signKey;
        // Storing under the token that also becomes cpOrderId lets verifyAndReport find this
        // UserInfo after the asynchronous purchase callback.
        cachedProducts.put(cacheInfo.getToken(), cacheInfo);
        cpOrderId = cacheInfo.getToken();
        launchPurchase(cacheInfo);
    }

    /**
     * 创建产品详情响应监听器
     * 
     * 处理产品详情查询的响应，并缓存查询到的产品信息。
     * 
     * @return 初始化完成的ProductDetailsResponseListener对象
     */
    public final ProductDetailsResponseListener createProductDetailsListener() {
        productDetailsListener = new ProductDetailsResponseListener() {

            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                SdkUtil.logDebug(getTag(), "onProductDetailsResponse code:" + billingResult.getResponseCode() + " " + billingResult.getDebugMessage() + "\nproductDetailsList: " + productDetailsList);
                if (productDetailsCache != null && productDetailsList != null) {
                    for (ProductDetails productDetails : productDetailsList) {
                        // 缓存产品详情，使用产品ID作为键
                        productDetailsCache.put(productDetails.getProductId(), productDetails);
                    }
                }
            }
        };
        return productDetailsListener;
    }

    /**
     * 通知支付结果回调
     * 
     * @param stateCode 状态码
     * @param msg 消息内容
     */
    public void notifyCallback(int stateCode, String msg) {
        // Read into a local once, so the null check and the call use the same callback. Failures
        // also go through onSuccess, and only the state code tells them apart.
        ResultCallback callback = this.payCallback;
        if (callback != null) {
            callback.onSuccess(stateCode, msg);
        }
    }

    /**
     * 查询已购买但尚未确认的订阅商品并进行确认
     */
    public final void queryUnconsumedSubscriptions() {
        BillingClient client = billingClient;
        if (client == null) {
            SdkUtil.logDebug(TAG,  "GooglePay failed to initialize.");
            return;
        }
        // Asks Play only for purchases of the subscription type that the account owns.
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.SUBS).build(),
                new PurchasesResponseListener() {

            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult gwBillingResult, @NonNull List<Purchase> purchaseList) {
                SdkUtil.logDebug(getTag(), "onQueryPurchasesResponse, purchases:" + purchaseList);
                if (gwBillingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    SdkUtil.logDebug(getTag(), "查询库存失败");
                    return;
                }
                for (Purchase purchase : purchaseList) {
                    // Pending or unspecified purchases are skipped; only PURCHASED ones can be
                    // acknowledged.
                    if (1 != purchase.getPurchaseState()) {
                        continue;
                    }
                    SdkUtil.logDebug(getTag(), "查到库存有未消耗订阅商品-->" + purchase.getSkus());
                    // acknowledgePurchase skips ones that are already acknowledged, so repeated
                    // runs do no harm.
                    acknowledgePurchase(purchase);
                }
            }
        });
    }

    /**
     * Google Pay 服务初始化
     * 
     * 负责初始化所有必要的组件。
     * 执行顺序：监听器初始化 -> 订阅检查 -> 普通商品检查 -> 产品详情监听器。
     * 
     * @param context 上下文对象
     */
    public void initGoogle(Context context) {
        SdkUtil.logDebug(TAG, TAG, "initGoogle.");
        // Static assignment: the context is shared by all later calls and must outlive them, since
        // toasts, resources and launches all go through it.
        GooglePayManager.context = context;
        // 1. 初始化购买监听器和计费客户端
        if(purchasesUpdatedListener == null) {
            // The purchase listener has to exist before the client is built, because the builder
            // stores it and there is no later setter here.
            purchasesUpdatedListener = createPurchasesUpdatedListener();
        }
        if (billingClient == null) {
            // enablePendingPurchases is needed for the client to report PENDING purchases, which
            // the listener then passes on as 10006.
            billingClient = BillingClient.newBuilder(context)
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();
        }
        // 连接 BillingClient
        connectBillingClient();
        // 2. 初始化其他监听器和查询未确认的订阅
        {

            // 确认购买响应监听器
            if(acknowledgeListener == null) {
                // Created before the subscription query because acknowledgePurchase returns early
                // while this listener is null.
                acknowledgeListener = createAcknowledgeListener();
            }

            // 3.查询未确认订阅商品
            queryUnconsumedSubscriptions();
            // 4.查询没有消耗完毕的普通商品
            queryUnconsumedInapps();

        }
        // 5. 产品详情响应监听器
        if(productDetailsListener == null) {
            // Created last, so preloadProducts or queryAllProducts called before initGoogle
            // returns is refused by the null check there.
            productDetailsListener = createProductDetailsListener();
        }
    }

    /**
     * 按当前购买类型重新处理未完成的订阅或普通商品
     */
    public void restorePurchases() {
        SdkUtil.logDebug(TAG,  "start consume product");

        // billingClient must be non-null; this runs from the ITEM_ALREADY_OWNED branch, after
        // initGoogle has built it.
        if (!billingClient.isReady()) {
            notifyGooglePlayUnavailable();
            SdkUtil.logDebug(TAG,  "4谷歌服务器未链接，请检查谷歌三件套环境");
            return;
        }
        // Only one kind is restored, chosen by the flag from the last launchBillingFlow, which
        // matches the item the user just tried to buy again.
        if(isSubscription()) {
            queryUnconsumedSubscriptions();
        }else{
            queryUnconsumedInapps();
        }

    }

    /**
     * 未连接时连接 BillingClient
     */
    public final void connectBillingClient() {
        // The state listener is created lazily so that every connect attempt reuses the same
        // instance.
        if(billingStateListener == null) {
            initBillingStateListener();
        }
        // Requires billingClient to be non-null, so this is only called after initGoogle has built
        // it.
        if (billingClient.isReady()) {
            SdkUtil.logDebug(TAG, "billingClient.isReady");
        } else {
            billingClient.startConnection(billingStateListener);
        }
    }

    /**
     * 恢复已经购买但是没有消耗的普通商品
     * 防止用户已经扣费但是没有下发商品
     */
    public final void queryUnconsumedInapps() {
        if (null == billingClient) {
            SdkUtil.logDebug(TAG,  "GooglePay failed to initialize.");
            return;
        }
        // 异步查询未消耗的普通商品
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener(){

            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult gwBillingResult, @NonNull List<Purchase> purchaseList) {
                SdkUtil.logDebug(getTag(), "onQueryPurchasesResponse-->" + gwBillingResult.getResponseCode()+" "+gwBillingResult.getDebugMessage());
                if (gwBillingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    SdkUtil.logDebug(getTag(), "查询库存失败");
                    return;
                }
                for (Purchase purchase : purchaseList) {
                    // Only PURCHASED items are consumed; pending ones stay until a later query
                    // sees them completed.
                    if (1 != purchase.getPurchaseState()) {
                        continue;
                    }
                    SdkUtil.logDebug(getTag(), "查到库存有未消耗商品-->" + purchase.getSkus());
                    // Consumed directly without verifyAndReport, so no receipt is sent for these
                    // restored items.
                    consumePurchase(purchase.getPurchaseToken(), false);
                }
            }
        });
    }

    /**
     * 确认订阅购买
     * @param purchase 购买信息
     */
    public final void acknowledgePurchase(Purchase purchase) {
        // Returns silently when the client is not ready, so an acknowledgement may be skipped
        // until the next restore query.
        if (acknowledgeListener == null || !billingClient.isReady()){
            SdkUtil.logDebug(TAG, "subsHandlePurchase, Please init before.");
            return;
        }
        // 已购买且未确认时进行确认
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
            }
        }
    }

    /**
     * 上报购买并将收据发送到服务器验证，验证失败时保存掉单信息
     */
    public final void verifyAndReport(String receipt, Purchase purchase) {
        // Looked up by the latest order token, so this expects startPayment to have run for the
        // purchase being reported.
        UserInfo cacheInfo = cachedProducts.get(cpOrderId);
        // 上报购买事件
        GWSDK.getInstance().reportPurchase(context, String.valueOf(cacheInfo.getScore()), cacheInfo.getMobile(), cacheInfo.getSessionId(), purchase);

        // TreeMap keeps keys in ascending order, so the map passed to signParams always iterates
        // in the same order whatever order the puts happen in.
        final TreeMap<String, String> params = new TreeMap<>();
        params.put("app_id", appId);
        params.put("receipt", receipt);
        params.put("cp_order_id", cpOrderId);
        SdkUtil.logDebug(TAG, ">>>receipt:"+receipt);

        // Optional fields are added only when set, which keeps empty values out of the signed map.
        // server_id is sent only for a level above zero.
        if (cacheInfo.getLevel() > 0) {
            params.put("server_id", String.valueOf(cacheInfo.getLevel()));
        }
        if (cacheInfo.getSessionId() != null && cacheInfo.getSessionId().length() > 0) {
            params.put("role_id", cacheInfo.getSessionId());
        }
        if (cacheInfo.getEmail() != null && cacheInfo.getEmail().length() > 0) {
            params.put("ext", cacheInfo.getEmail());
        }
        if (cacheInfo.getNotifyUrl() != null && cacheInfo.getNotifyUrl().length() > 0) {
            params.put("notify_url", cacheInfo.getNotifyUrl());
        }

        params.put("session", SdkConstants.cachedParams.get(SdkConstants.sessionKey));
        params.put("user_id", SdkConstants.cachedParams.get(SdkConstants.userIdKey));
        String userAccount = SdkConstants.cachedParams.get(SdkConstants.accountKey);
        if(!TextUtils.isEmpty(userAccount)) {
            params.put("user_account", userAccount);
        }
        // Unix seconds: 12,345,678 ms becomes 12345.
        params.put("time", String.valueOf(System.currentTimeMillis() / 1000L));
        // Fixed at "0" because only the one-time purchase path reaches this method.
        params.put("subscribe", "0");
        String promote = SdkConstants.cachedString;
        if (promote != null) {
            params.put("promote", promote);
        }
        // Computed over every entry added so far; "sign" itself goes in afterwards, so it is not
        // part of the signed data.
        params.put("sign", SdkUtil.signParams(params, signKey));

        // 日志中不输出会话令牌
        TreeMap<String, String> loggedParams = new TreeMap<>(params);
        loggedParams.remove("session");
        SdkUtil.logDebug(TAG, "paymentInspection, data: " + loggedParams);

        // The request runs off the calling thread, so payCallback is invoked from the executor
        // thread, not the main thread.
        GWSDK.executor.execute(new Runnable() {
            @Override
            public void run() {
                // The 3 is passed on unchanged to sendSignedRequest.
                String reponse = SdkUtil.sendSignedRequest(ApiUrls.payGoogleUrl(), params, 3);
                try {
                    // An empty or missing reply is treated like a rejection: the order is saved
                    // locally and reported as 10006.
                    if(reponse == null || reponse.length() == 0) {
                        savePayLoseOrder(params);
                        notifyCallback(10006, "pay lose order");
                    } else {
                        JSONObject jsonReponse = new JSONObject(reponse);
                        // Only status 1 counts as success, and 10007 is sent only here. A missing
                        // status key throws and goes to the catch.
                        if (jsonReponse.getInt("status") == 1) {
                            notifyCallback(10007, "success");
                        } else {
                            savePayLoseOrder(params);
                            notifyCallback(10006, "pay lose order");
                        }
                    }
                } catch (Exception e) {
                    // Parse errors reach here and, unlike rejections, the order is not saved to
                    // SharedPreferences.
                    notifyCallback(10006, "Google Pay Finsh Callback Exception");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 启动Billing Flow，调起Google 支付
     * @param cacheInfo 包含订单信息的用户信息对象
     * @param productDetails 产品详情
     */
    public final void launchBillingFlow(UserInfo cacheInfo, ProductDetails productDetails) {
        SdkUtil.logDebug(TAG,  "startPayGg SkuType.SUBS："+ productDetails.getProductType()+", productDetails: "+productDetails);
        JSONObject extraInfoJson = new JSONObject();

        final String skuType = productDetails.getProductType();
        String orderInfo;
        String offerToken = null;

        // skuType is null-checked, but the comparison calls getProductType() again and compares
        // that result with SUBS.
        if (skuType != null && productDetails.getProductType().equals(BillingClient.SkuType.SUBS)) {
            // 处理订阅产品
            List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetailsList = productDetails.getSubscriptionOfferDetails();
            if (subscriptionOfferDetailsList.size() > 0) {
                // Uses the first offer for the product; with no offers, no offer token is set on
                // the params below.
                offerToken = subscriptionOfferDetailsList.get(0).getOfferToken();
            }
            // 订阅需要已有的订单号
            String realName = cacheInfo.getRealName();
            // Subscriptions need an existing platform order id in realName. Without one the flow
            // stops after a log and payCallback gets no result.
            if(TextUtils.isEmpty(realName)) {
                SdkUtil.logDebug(TAG,  "订阅计费点示例平台订单号为空，请先下单");
                return;
            }
            try {
                extraInfoJson.put("order_id", realName);
                orderInfo = extraInfoJson.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            // Set before launching so the purchase callback and restorePurchases know which kind
            // of item is in progress.
            SdkConstants.stateOff = "1";
        } else {
            SdkConstants.stateOff = "0";
            try {
                // One-time items use the order token that startPayment stored as cpOrderId.
                extraInfoJson.put("order_id", cacheInfo.getToken());
                orderInfo = extraInfoJson.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }
        SdkUtil.logDebug(TAG,  "orderInfo： "+orderInfo);

        // 创建 Billing Flow 参数
        BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
        productDetailsParamsBuilder.setProductDetails(productDetails);
        // An offer token is set only when one was found, so one-time products are built without
        // it.
        if (!TextUtils.isEmpty(offerToken)) {
            productDetailsParamsBuilder.setOfferToken(offerToken);
        }
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(productDetailsParamsBuilder.build());

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setObfuscatedAccountId(UserSession.getSession())
                .setObfuscatedProfileId(orderInfo)
                .build();

        // Launch the billing flow
        SdkUtil.logDebug(TAG,  "launchBillingFlow："+productDetails.getDescription());
        // Returns only whether the purchase screen could be shown; the purchase result arrives
        // later in onPurchasesUpdated.
        BillingResult gwBillingResult = billingClient.launchBillingFlow((Activity) context, billingFlowParams);
        int responseCode = gwBillingResult.getResponseCode();
        String debugMessage = gwBillingResult.getDebugMessage();
        SdkUtil.logDebug(TAG,  "launchBillingFlow-->BillingResponseCode." + responseCode +" "+ debugMessage);

        // Codes not listed, such as OK and USER_CANCELED, are ignored here because
        // onPurchasesUpdated handles them.
        switch (responseCode) {
            // billing is unavailable to the app
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                // These four codes all mean the service cannot be reached, so they share the same
                // toast and the 10006 callback.
                notifyGooglePlayUnavailable();
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                SdkUtil.showToast("ITEM_UNAVAILABLE: ",gwBillingResult.getDebugMessage());
                // the requested product is not available for purchase.
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                SdkUtil.showToast("DEVELOPER_ERROR: ",gwBillingResult.getDebugMessage());
                // the app made incorrectly formed request.
                break;
            case BillingClient.BillingResponseCode.ERROR:
                SdkUtil.showToast("ERROR: ",gwBillingResult.getDebugMessage());
                // error response code from Google play
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                SdkUtil.showToast("ITEM_NOT_OWNED: ",gwBillingResult.getDebugMessage());
                // the user does not own the requested product on Google Play.
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                SdkUtil.showToast("FEATURE_NOT_SUPPORTED: ",gwBillingResult.getDebugMessage());
                // the requested feature is not supported.
                break;
        }
    }

    /**
     * 将验证失败的订单参数保存到本地
     */
    public final void savePayLoseOrder(TreeMap<String, String> params) {
        // Writes into the map that was already signed and sent, adding the user id and the time of
        // the save in seconds.
        params.put(SdkConstants.userIdKey, SdkConstants.cachedParams.get(SdkConstants.userIdKey));
        params.put("originalTime", String.valueOf(System.currentTimeMillis() / 1000L));
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences sp = context.getSharedPreferences("GWPayLoseOrder", 0);
        SharedPreferences.Editor editor = sp.edit();
        String paramsJson = SdkUtil.mapToJson(params);
        // Keyed by cp_order_id, so a second failed verification for the same order replaces the
        // saved entry.
        editor.putString(params.get("cp_order_id"), paramsJson);
        editor.apply();
        editor.commit();
    }

}
