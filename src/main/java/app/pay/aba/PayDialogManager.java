/*
 * Singleton holding the payment-flow dialogs: a non-cancelable immersive dialog that is shown and
 * dismissed on the UI thread, and a web dialog for checkout or SKU URLs. It also turns an order
 * JSON into a PaymentInfo for PayOverlay, and maps a payment amount back to a product id through
 * GameConfig.intCodeMap.
 */
package app.pay.aba;

import android.app.Activity;

import app.game.sdk.GameConfig;
import app.game.sdk.PaymentInfo;
import app.game.sdk.pay.dialog.ImmersiveDialog;
import game.pay.dialog.PayOverlay;
import game.pay.dialog.WebDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PayDialogManager {
    /**
     * Only the most recent dialog from showDialog is kept, so dismissDialog closes that one alone.
     */
    public ImmersiveDialog dialog;
    public static PayDialogManager instance;
    public WebDialog tipDialog;

    /**
     * 获取单例实例
     */
    public static synchronized PayDialogManager getInstance() {
        if (instance == null) {
            instance = new PayDialogManager();
        }
        return instance;
    }


    public void dismissDialog(Activity activity){
        // Calls with a null or finishing activity are dropped rather than posted.
        if( activity != null && !activity.isFinishing() ){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(dialog != null && dialog.isShowing()){
                        dialog.dismiss();
                    }
                }
            });
        }
    }

    public void showDialog(Activity activity){
        if(activity != null && !activity.isFinishing()){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog = new ImmersiveDialog(activity);
                    dialog.show();
                    // Set after show. The back key cannot close this dialog, so it stays until
                    // dismissDialog runs.
                    dialog.setCancelable(false);
                }
            });
        }
    }

    public void startPayment(Activity activity, String group, String coinName, String orderJson, String callbackUrl, String sign, Long price, String productId) {
        try {
            JSONObject sourceJson = new JSONObject(orderJson);
            PaymentInfo info = new PaymentInfo();
            info.fillFromJson(sourceJson);
            info.setCallbackUrl(callbackUrl);
            info.setSign(sign);
            // The price is stored as its decimal text; for example, 500L becomes "500".
            info.setExtraInfo("" + price);
            PayOverlay.getInstance().pay(activity, info);
            PayOverlay.getInstance().show(group, coinName, orderJson);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Matches the payment amount against the intCodeMap values, and every key must parse as an
     * integer. The first pass takes the first hit, in HashMap order, among keys 400 to 1199 other
     * than 601. Only if that finds nothing does it fall back to keys 100 to 199. Example with an
     * amount of 30: {"601":30,"450":30} gives "450", {"150":30,"601":30} gives "150", and no match
     * gives null.
     */
    public String findProductId(PaymentInfo info){
        int price = info.getMoney();
        String matchedProductId = null;
        HashMap<String,Integer> intCode = GameConfig.intCodeMap;
        for (String key: intCode.keySet()) {
            if(Integer.valueOf(key) != 601){
                int value = intCode.get(key);
                if (price == value && Integer.valueOf(key) >= 400 && Integer.valueOf(key) < 1200) {
                    matchedProductId = key;
                    break;
                }
            }
        }
        if(matchedProductId == null){
            // This pass has no break, so among several 100 to 199 matches the last one iterated
            // wins.
            for (String key: intCode.keySet()) {
                int value = intCode.get(key);
                // 如果找到匹配的值，记录对应的 key
                if (price == value && Integer.valueOf(key) >= 100 && Integer.valueOf(key) < 200) {
                    matchedProductId = key;
                }
            }
        }
        return matchedProductId;
    }


    public void showTipDialog(Activity activity, String url){
        tipDialog = WebDialog.create(activity, url, "");
        tipDialog.show();
    }
}
