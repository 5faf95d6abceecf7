/*
 * Requests an order for a SKU set per product and opens the returned order id as a URL in
 * PayDialogManager's web dialog. The SKU id comes from GameConfig.gameConfigJson, keyed by product
 * id. For types 5000001 to 6000000, findProductId first derives the product id from the amount.
 */
package app.pay.aba;

import android.app.Activity;
import android.text.TextUtils;

import app.game.sdk.GameConfig;
import app.game.sdk.GameHelper;
import app.game.sdk.OrderRequester;
import app.game.sdk.PaymentInfo;
import app.game.sdk.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuPayHelper {
    public static SkuPayHelper instance;
    public static String TAG = "gc1.zzg.cz1c.cccg.sszzzy";

    /**
     * 获取单例实例
     */
    public static synchronized SkuPayHelper getInstance() {
        if (instance == null) {
            instance = new SkuPayHelper();
        }
        return instance;
    }


    public void payWithSku(Activity activity, PaymentInfo info){
        synchronized (this){
            JSONObject params = new JSONObject();
            try {
                int type = info.getType();
                GameHelper.log(TAG, "type: " + type);
                String productId = info.getProductId();
                // Example: type 5500000 replaces the info's own product id with the one matched by
                // amount.
                if(type >= 5000001 && type <= 6000000){
                    productId = PayDialogManager.getInstance().findProductId(info);
                    GameHelper.log(TAG, "productId: " + productId);
                }
                // getString throws when the key is missing; that skips the order request and only
                // prints the stack trace.
                String skuId = GameConfig.gameConfigJson.getString(productId);
                GameHelper.log(TAG, "skuId: " + skuId);
                params.put("payRoute", "10");
                params.put("skuId", skuId);
                params.put("language", GameHelper.getLocalLanguage(activity));
                info.setSourceJson(params);
                new OrderRequester().requestOrder(activity, info, new ResultCallback() {
                    @Override
                    public void onPaymentInfo(PaymentInfo info) {
                        // For this route the order id field holds the URL of the payment page.
                        String url = info.getOrderId();
                        if(!TextUtils.isEmpty(url)){
                            PayDialogManager.getInstance().showTipDialog(activity, url);
                        }else{
                            GameHelper.log("地址为空，请检测接口");
                        }
                    }

                    @Override
                    public void onOrderFailed(String errorInfo) {
                        // No dialog is dismissed on failure here, unlike in AbaPayHelper.
                        GameHelper.log("订单获取失败");
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
