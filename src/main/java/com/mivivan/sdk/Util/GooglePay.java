/*
 * Runs Google Play in-app purchases through one shared IabHelper and reports each outcome to the
 * game's ISDKListener. initGoogle must run first: it checks that Play services are available,
 * creates the static callbacks once, then builds the helper and starts its setup. The setup
 * callback records whether billing is ready and builds the inventory callback, which consumes any
 * listed product the user still owns. startGooelePay blocks repeat purchases with the paying flag
 * and a 10-second window, stores the order and opens the purchase flow. On success the purchase
 * callback consumes the item, posts a signed receipt to the server and reports success; the host
 * activity must pass its results to androidOnActivityResult so the helper can finish the flow.
 */
package com.mivivan.sdk.Util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.mivivan.sdk.GWSDK;
import com.mivivan.sdk.Listener.ISDKListener;
import com.mivivan.sdk.SDKGlobal;
import com.mivivan.sdk.SDKPayInfo;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.trivialdrivesample.util.IabHelper;
import com.trivialdrivesample.util.IabResult;
import com.trivialdrivesample.util.Inventory;
import com.trivialdrivesample.util.Purchase;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePay {
    /**
     * Static so that the static androidOnActivityResult can reach it; null until initGooglePlay
     * runs and again after Destroy.
     */
    private static IabHelper mHelper = null;
    /**
     * The helper receives this code in launchPurchaseFlow and checks it in handleActivityResult to
     * recognise its own result.
     */
    private static final int RC_REQUEST = 10001; // arbitrary request code for the purchase
    private Context mContext = null;

    /**
     * Replaced on every startGooelePay call, so each callback reports to the most recent caller.
     */
    private static ISDKListener mSdkListener;

    /**
     * Product IDs that the inventory callback checks, consuming each one still owned so it can be
     * bought again.
     */
    ArrayList<String> mProduts = null;
    private static GooglePay instance = null;
    String appid = null;
    String appkey = null;
    /**
     * True from the start of a purchase until a consume finishes, or until a later call finds it
     * more than 10 seconds old.
     */
    Boolean paying = false;
    Boolean IabSetupState = false;
    /**
     * Stored in seconds, so it is compared with the current time divided by 1000.
     */
    long payTime = 0;//用来防止10秒内重复发起购买

    //记录当订单信息
    SDKPayInfo payInfo = null;

    /**
     * 单例，私有构造
     */
    private GooglePay() {
    }

    /**
     * 获取单例
     */
    public static synchronized GooglePay getInstance() {
        // Created on first use; the synchronized method stops two threads from each creating an
        // instance.
        if (instance == null) {
            instance = new GooglePay();
        }
        return instance;
    }

    /**
     * Holds the last Play services availability code, and 1000 until initGoogle runs.
     */
    int intresultCode = 1000;

    public Boolean initGoogle(Context context, ArrayList products) {
        // Must be an Activity, because startGooelePay casts it to Activity to launch the purchase
        // flow.
        mContext = context;
        mProduts = products;

        intresultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mContext);
        SdkUtil.LogInfo("[initGoogle] initGoogle Connection Result Code:" + intresultCode + "(0 ：成功)");
        if (intresultCode == ConnectionResult.SUCCESS) {
            SdkUtil.LogInfo("[1 initGoogle] google service 已经安装！");
            // Listeners are built before the helper, because initGooglePlay passes
            // mSetupFinshLinstener to startSetup.
            registCaballGooglePlay();
            initGooglePlay();
            return true;
        } else {
            SdkUtil.LogInfo("[inIInAppBillingServiceitGoogle] google service 没有安装");
            return false;
        }
    }

    /**
     * A null list keeps the previous product list.
     */
    public void refreshProduts(ArrayList products) {
        if (products != null) {
            mProduts = products;
        } else {
            SdkUtil.LogInfo("mProduts is null");
        }
    }

    private static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener;
    private static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;
    private static IabHelper.QueryInventoryFinishedListener mGotInventoryListener;
    private static IabHelper.OnIabSetupFinishedListener mSetupFinshLinstener;

    //注册一些回调函数
    private void registCaballGooglePlay() {
        SdkUtil.LogInfo("registCaballGooglePlay");
        // Each listener is built only while null, so calling initGoogle again reuses the same
        // objects.
        if (mConsumeFinishedListener == null) {
            mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    SdkUtil.LogInfo("消耗完成(Consumption finished.) Purchase: " + purchase + ", result: " + result);
                    // Runs whatever the consume result is, so the next purchase need not wait out
                    // the 10-second window.
                    paying = false;
                }
            };
        }
        if (mPurchaseFinishedListener == null) {
            mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                    SdkUtil.LogInfo("Purchase finished: " + result + ", purchase: " + purchase);

                    if (result.isFailure()) {
                        // Item already owned: the inventory query consumes the owned products, the
                        // toast asks the user to retry, and the caller is told this purchase
                        // failed.
                        if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
                            SdkUtil.LogInfo("由于已经拥有该商品，购买失败,正在进行消耗");
                            int resourseIdByName = SdkUtil.getResourseIdByName(mContext.getPackageName(), "string", "pay_retry");
                            Toast.makeText(mContext, mContext.getResources().getString(resourseIdByName), Toast.LENGTH_SHORT).show();
                            // mGotInventoryListener exists only after setup succeeded, since the
                            // setup callback is where it is built.
                            mHelper.queryInventoryAsync(mGotInventoryListener);

                            if (mSdkListener != null) {
                                // Every outcome, success included, uses code 10007, so callers can
                                // tell them apart only by the message text.
                                mSdkListener.payResult(10007, "购买失败：由于已经拥有该商品，购买失败");
                            }
                            return;
                        } else if (result.getResponse() == 2) {
                            SdkUtil.LogInfo("网络连接丢失");
                            if (mSdkListener != null) {
                                mSdkListener.payResult(10007, "购买失败：网络连接丢失");
                            }
                            return;
                        } else if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_DEVELOPER_ERROR) {
                            SdkUtil.LogInfo("向 API 提供的参数无效。此错误也可能说明应用未在 Google Play 中针对应用内购买结算正确签署或设置，或者在清单中没有所需的权限");
                            if (mSdkListener != null) {
                                mSdkListener.payResult(10007, "购买失败：向 API 提供的参数无效。此错误也可能说明应用未在 Google Play 中针对应用内购买结算正确签署或设置，或者在清单中没有所需的权限");
                            }
                            return;
                        } else if (mSdkListener != null) {
                            mSdkListener.payResult(10007, "购买失败");
                        }
                        return;
                    } else {
                        // Receipt sent to the server: response code 0 plus the purchase's original
                        // JSON and signature.
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("RESPONSE_CODE", 0);
                            jsonObject.put("INAPP_PURCHASE_DATA", purchase.getOriginalJson());
                            jsonObject.put("INAPP_DATA_SIGNATURE", purchase.getSignature());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The consume starts asynchronously before the server check, and its
                        // callback clears paying.
                        mHelper.consumeAsync(purchase, mConsumeFinishedListener);//消耗掉商品
                        String mtorder = jsonObject.toString();
                        // Reads the payInfo stored by startGooelePay, so a purchase callback must
                        // follow a startGooelePay call.
                        paymentInspection(mtorder);
                        JSONObject googlejsonObject = new JSONObject();
                        try {
                            googlejsonObject.put("product_id", purchase.getSku());// 物品ID
                            googlejsonObject.put("pay_channel", "Google");// 支付平台
                            googlejsonObject.put("pay_status", "1");// 支付状态

                            googlejsonObject.put("currency", "USD ");// 币种
                            googlejsonObject.put("product_name", purchase.getSku()); // 物品名称
                            googlejsonObject.put("product_num", "1");// 物品数量

                            googlejsonObject.put("pay_amount", "1");

                            // The statistics use the stored order's product name and amount, not
                            // values from the purchase.
                            GWSDK.getInstance().statisticPurchase(mContext, payInfo.getProductName(), String.valueOf(payInfo.getAmount()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (mSdkListener != null) {
                            // Sent right after the server post is queued, so it does not wait for
                            // the server's answer.
                            mSdkListener.payResult(10007, "支付成功：" + mtorder);
                        }
                    }
                }
            };
        }
        if (mSetupFinshLinstener == null) {
            mSetupFinshLinstener = new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    SdkUtil.LogInfo("IabResult isSuccess:" + result.isSuccess());
                    // Read by startGooelePay, which opens the purchase flow only while this is
                    // true.
                    IabSetupState = result.isSuccess();
                    if (!result.isSuccess()) {
                        // Oh noes, there was a problem.
                        SdkUtil.LogErr("[initGooglePlay onIabSetupFinished]" + result);
                        return;
                    }
                    if (mHelper == null)
                        return;
                    SdkUtil.LogInfo("[initGooglePlay onIabSetupFinished] Setup successful.");
                    // Built only after setup succeeds, so a failed setup leaves the already-owned
                    // branch with no inventory callback.
                    mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
                        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                            SdkUtil.LogInfo("onQueryInventoryFinished:" + result + "  isFailure" + result.isFailure());
                            if (mHelper == null || result.isFailure()) {
                                SdkUtil.LogInfo("mHelper == null 或者 result isFailure ");
                                return;
                            }
                            if (inventory == null) {
                                SdkUtil.LogInfo("onQueryInventoryFinished:" + result + "  and (inventory ==null) ");
                                return;
                            }
                            if (mProduts != null) {
                                for (String product : mProduts) {
                                    // For example, with products [a, b] and only b owned, only b
                                    // is consumed.
                                    if (inventory.hasPurchase(product)) {
                                        SdkUtil.LogInfo("has Purchase:" + product);
                                        mHelper.consumeAsync(inventory.getPurchase(product), mConsumeFinishedListener);
                                    }
                                }
                            }
                        }
                    };
                }


                // Nothing happens when the service disconnects; IabSetupState stays as it was.
                @Override
                public void onServicesDisconnect() {

                }
            };
        }
    }

    private void paymentInspection(String receipt) {
        // TreeMap keeps the keys in sorted order; the signature is added last, so it covers every
        // other entry but not itself.
        TreeMap<String, String> data = new TreeMap<>();
        data.put("app_id", appid);
        data.put("receipt", receipt);
        SdkUtil.LogInfo(">>>receipt:" + receipt);
        data.put("cp_order_id", payInfo.getCpOrderId());

        // A server ID of -1 counts as unset, and the optional text fields are left out when null
        // or empty.
        if (payInfo.getServerId() != -1) {
            data.put("server_id", String.valueOf(payInfo.getServerId()));
        }
        if (payInfo.getRoleId() != null && payInfo.getRoleId().length() > 0) {
            data.put("role_id", payInfo.getRoleId());
        }
        if (payInfo.getExtInfo() != null && payInfo.getExtInfo().length() > 0) {
            data.put("ext", payInfo.getExtInfo());
        }
        if (payInfo.getNotifyUrl() != null && payInfo.getNotifyUrl().length() > 0) {
            data.put("notify_url", payInfo.getNotifyUrl());
        }
        data.put("session", SDKGlobal.userInfo.get(SDKGlobal.SESSION));
        // Unix time in seconds.
        data.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        if (SDKGlobal.promote != null) {
            data.put("promote", SDKGlobal.promote);
        }

        // Signed with the key passed to startGooelePay, not with the Google key read in
        // initGooglePlay.
        data.put("sign", SdkUtil.generateMd5(data, appkey));
        // 开启线程去后台验签
        GWSDK.threadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the SDK thread pool, off the billing callback; the reply is only logged.
                String result = SdkUtil.sendPost("https://api.example/api/v1/pay/google", data, 3);
                SdkUtil.LogInfo("result--paymentInspection:", result);
            }
        });
    }

    //注册支付提供商，初始化
    private void initGooglePlay() {
        if (mHelper == null) {
            // This local variable hides the field appkey and holds the Google billing key read
            // from the application metadata.
            String appkey = (String) SdkUtil.readMetaDataFromApplication(mContext, SDKGlobal.GOOGLE_RSA_KEY);
            // An empty key is only logged, and the helper is still created with it.
            if (appkey == null || appkey.length() == 0) {
                Log.e("GWSDK", "google_appkey 为空");
            }
            mHelper = new IabHelper(mContext, appkey);
            mHelper.enableDebugLogging(true);
            mHelper.startSetup(mSetupFinshLinstener);
        }
    }

    /**
     * 谷歌支付
     */
    public synchronized void startGooelePay(ISDKListener SdkListener, SDKPayInfo payInfo, String id, String key) {
        // Stores the server ID and key, then launches one purchase unless another is still
        // pending.
        SdkUtil.LogInfo("startGooelePay");
        appid = id;
        appkey = key;
        mSdkListener = SdkListener;
        SdkUtil.LogInfo("paytime:" + payTime);
        long timenow = System.currentTimeMillis() / 1000;//转换为s
        // Example: payTime 100 and now 112 gives 12, which is over 10, so paying is reset; now 105
        // gives 5, so the call returns.
        int Timecha = (int) (timenow - payTime);
        SdkUtil.LogInfo("Timecha:" + Timecha);
        if (paying == true && Timecha > 10) {//大于10秒，支付状态还是true则状态错误,没有购买完成，而发起了第二次支付
            paying = false;
        }
        if (paying == true) {
            // A blocked call returns without calling the listener.
            return;
        }
        paying = true;
        // The time is recorded before the setup check, so a call made while setup is not ready
        // still blocks others for 10 seconds.
        payTime = System.currentTimeMillis() / 1000;
        SdkUtil.LogInfo("payTime:" + payTime);
        SdkUtil.LogInfo("ProductId:" + payInfo.getProductId());
        this.payInfo = payInfo;
        if (IabSetupState) {
            // Throws ClassCastException if initGoogle was given a Context that is not an Activity.
            mHelper.launchPurchaseFlow((Activity) mContext, payInfo.getProductId(), RC_REQUEST, mPurchaseFinishedListener);
        } else {
            SdkUtil.LogErr("onIabSetupFinished state is Error");
        }
    }

    /**
     * Only the helper is released; the static listeners and IabSetupState keep their values, and a
     * later initGoogle builds a new helper because mHelper is null.
     */
    public void Destroy() {
        if (mHelper != null)
            mHelper.dispose();
        mHelper = null;
    }

    /**
     * The host activity must forward onActivityResult here; a result is only logged when the
     * helper is missing or does not recognise the request.
     */
    public static void androidOnActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            SdkUtil.LogInfo("androidOnActivityResult3");

        } else {
            SdkUtil.LogInfo("onActivityResult handled by IABUtil.");
        }
    }
}
