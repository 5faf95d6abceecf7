/*
 * Runs a payment either through an external app or through a checkout web page. It requests an
 * order with fixed routing values, reads a deep link and a checkout URL from the returned order,
 * and then opens the app or shows the URL in a web dialog. The activity and the checkout URL are
 * kept in fields of a shared singleton. The host activity has to forward its results to
 * onAbaActivityResult, which can then show the checkout page after the app returns. Order failures
 * close the dialog held by PayDialogManager.
 */
package app.pay.aba;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.game.sdk.GameHelper;
import app.game.sdk.OrderRequester;
import app.game.sdk.PaymentInfo;
import app.game.sdk.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class AbaPayHelper {
    public static AbaPayHelper instance;
    public Activity activity;
    /**
     * Set from the latest order response and read again when the app returns; null until then.
     */
    public String checkoutQrUrl;  // checkout_qr_url
    public static String TAG = "gc1.zzg.cz1c.cccg.cz1c";
    /**
     * Request code passed to startActivityForResult and matched in onAbaActivityResult.
     */
    public static int REQUEST_CODE = 100004;

     /**
     * 获取单例实例
     */
    public synchronized static AbaPayHelper getInstance() {
        if (instance == null) {
            instance = new AbaPayHelper();
        }
        return instance;
    }

    public void startAbaPay(Activity activity, PaymentInfo info){
        this.activity = activity;
        // Cleared first so that a URL from an earlier order cannot be shown for this one.
        checkoutQrUrl = null;
        synchronized (this){
            JSONObject sourceJson = new JSONObject();
            try {
                int payChannel = 1;
                int payRoute = 132;
                sourceJson.put("payWay",  String.valueOf(payChannel));
                sourceJson.put("payRoute", String.valueOf(payRoute));
                sourceJson.put("payment_option", "abapay_khqr_deeplink");
                // The routing fields reach the order request inside the payment info's source
                // JSON.
                info.setSourceJson(sourceJson);
                new OrderRequester().requestOrder(activity, info, new ResultCallback() {
                    @Override
                    public void onPaymentInfo(PaymentInfo info) {
                        // The order id field carries the text of a JSON object holding the deep
                        // link and the checkout URL, not a plain id.
                        String orderId = info.getOrderId();
                        try {
                            JSONObject orderJson = new JSONObject(orderId);
                            // optString with a null fallback returns null when the key is absent;
                            // without a deep link the checkout URL is shown as without the app.
                            String abaDeepLink = orderJson.optString("abapay_deeplink", null);
                            checkoutQrUrl = orderJson.optString("checkout_qr_url", null);
                            if(abaDeepLink == null){
                                GameHelper.log("abapay_deeplink 获取失败 " + abaDeepLink);
                            }
                            GameHelper.log("getOrderUrl abapay_deeplink: " + abaDeepLink);
                            GameHelper.log("getOrderUrl checkout_qr_url: " +  checkoutQrUrl);
                            // With the app present the deep link is opened and the checkout URL is
                            // kept for onAbaActivityResult; without either the checkout URL is
                            // shown at once.
                            if(isAbaInstalled(activity) && abaDeepLink != null){
                                launchAbaApp(activity, abaDeepLink);
                            }else{
                                showDialog(activity, checkoutQrUrl);
                            }
                        } catch (JSONException e) {
                            // Order text that is not JSON is rethrown unchecked out of the
                            // callback instead of being logged.
                            throw new RuntimeException(e);
                        }
                    }

                    @Override
                    public void onOrderFailed(String errorInfo) {
                        GameHelper.log("订单获取失败");
                        // Closes the dialog shown through PayDialogManager.showDialog, if one is
                        // showing.
                        PayDialogManager.getInstance().dismissDialog(activity);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示Checkout链接弹框
     */
    public final void showDialog(Activity activity, String checkoutUrl){
        PayDialogManager.getInstance().showTipDialog(activity, checkoutUrl);
    }

    public boolean isAbaInstalled(Context context){
        // True if either of the two listed package names is installed, the release or the
        // simulator build.
        return GameHelper.isPackageInstalled(context, "com.paygo24.ibank") || GameHelper.isPackageInstalled(context, "com.paygo24.ibank.simulator");
    }

    /**
     * 启动ABA应用
     * @param activity       调用的Activity
     * @param abaDeeplink    ABA的Deep Link URL
     */
    public  void launchAbaApp(Activity activity, String abaDeeplink) {
        try {
            // 创建启动ABA应用的Intent
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(abaDeeplink));
            // Started for a result so that the return lands in the host's onActivityResult with
            // REQUEST_CODE; a launch failure is caught and only logged.
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (Exception e) {
            // 处理启动失败情况（如未安装应用）
            GameHelper.log(TAG, "AB唤起失败");
        }
    }

    public void onAbaActivityResult(int requestCode, int resultCode, Intent data) {
        GameHelper.log(TAG,"onActivityResult  requestCode: " + requestCode + "; resultCode:" + resultCode);
        GameHelper.log(TAG,"checkout_qr_url: " + checkoutQrUrl);
        // Any result code for this request shows the checkout page; an empty or null URL shows
        // nothing.
        if (requestCode == REQUEST_CODE ) {
            if(!TextUtils.isEmpty(checkoutQrUrl)){
                showDialog(activity, checkoutQrUrl);
            }
        }
    }

}
