/*
 * Creates a server-side order for a purchase and reports the result through a callback.
 * requestOrder stores the caller's Context, then hands off to requestCpid. requestCpid shows a
 * progress dialog, builds a sorted and signed form of the order fields, and posts it on the shared
 * thread pool. onPostExecute runs back on the main thread: it dismisses the dialog, parses the
 * JSON reply and copies the returned id and URL into the shared order field. For one range of
 * order types it also swaps in a product id chosen by price. An empty reply, a nonzero code or a
 * parse error each go to onOrderFailed with the text fail.
 */
package app.game.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import app.pay.aba.PayDialogManager;

import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderRequester {

    /**
     * Set only by requestOrder. When it is null the dialog is neither shown nor dismissed, and
     * when set it is cast to Activity for both calls.
     */
    public Context context;

    public void requestCpid(PaymentInfo paymentInfo, final ResultCallback callback){

        GameHelper.log("requestCpid getProductId: " + paymentInfo.getProductId());

        if(context !=  null) {
            PayDialogManager.getInstance().showDialog((Activity) context);
        }

        // Kept in a field because the async callback and findProductId read and update it after
        // this method has returned.
        order = paymentInfo;
        String extension = null;
        JSONObject obj;

        try {
            // Starts from the source JSON when present, else from an empty object. If a put
            // throws, extension stays null and is still sent.
            if(paymentInfo.getSourceJson() != null){
                obj = paymentInfo.getSourceJson();
            }else{
                obj = new JSONObject();
            }

            obj.put("platform", "android");

            String siaPayCode = order.getExtraInfo();
            if (siaPayCode != null) {
                obj.put("siaPayCode", siaPayCode);
            }

            extension = obj.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // A TreeMap keeps keys sorted, so the map handed to sign has a fixed order. gwsign is put
        // after signing, so it is not covered by its own signature.
        final TreeMap<String, String> data = new TreeMap<>();
        data.put("uid", order.getCallbackUrl());
        //分配包ID
        data.put("packageId", GameConfig.urlMap.get("packageId"));
        data.put("serverId", String.valueOf(order.getServerId()));
        data.put("productId", order.getProductId());
        data.put("currency", order.getMoneyType());
        data.put("money", String.valueOf(order.getMoney()));
        data.put("productName", order.getProductDisplayName());
        data.put("productDesc", order.getProductName());
        data.put("roleId", order.getRoleId());
        data.put("type", String.valueOf(order.getType()));
        // Whole seconds since the epoch, for example 1700000000123 ms becomes 1700000000.
        data.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        //分配子包ID
        data.put("subPkgId", GameConfig.urlMap.get("subPkgId"));
        //透传给后台的字段
        data.put("extension", extension);
        //签名
        data.put("gwsign", GameHelper.sign(data,GameConfig.urlMap.get("gwSecret")));

        GameHelper.log("requestCpid data: " + data);

        new AsyncTask<Object, Object, String>() {

            // Handed to postRequest as its retry count for this single request.
            public int retryCount = 3;

            @Override
            public String doInBackground(Object[] objects) {

                return GameHelper.postRequest(ServerUrls.orderUrl + GameConfig.urlMap.get("packageId"), data, retryCount, "form");

            }

            @Override
            public void onPostExecute(String result) {

                GameHelper.log("cpOrder onPostExecute result: " + result);

                if(context != null) {
                    PayDialogManager.getInstance().dismissDialog((Activity) context);
                }

                // A null or zero-length body counts as a failed order.
                if(result == null || result.length()<=0){
                    callback.onOrderFailed("fail");
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(result);

                    if(jsonObject.getInt("code") == 0){
                        //成功
                        String orderId = String.valueOf(jsonObject.getInt("orderID"));
                        // getInt throws JSONException when orderID is absent, which routes to the
                        // catch and reports failure.
                        order.setChannel(orderId);

                        if(jsonObject.has("VND")){
                            order.setVipLevel(jsonObject.getInt("VND"));
                        }

                        int type = order.getType();
                        // Inclusive bounds, so types 5000001 and 6000000 take this branch and
                        // 6000001 does not. A null result from findProductId still overwrites the
                        // product id.
                        if (type >= 5000001 && type <= 6000000) {
                            String productId = findProductId();
                            GameHelper.log("cpOrder onPostExecute productId: " + productId);

                            order.setProductId(productId);
                        }

                        // Tries paypal_url, then a second key, then result. The null default lets
                        // each missing key fall through to the next.
                        String orderUrl = jsonObject.optString("paypal_url", null);

                        if (orderUrl == null) {
                            orderUrl = jsonObject.optString("xsodddlla_dddurl".replace("ddd", ""), null);
                        }

                        if (orderUrl  == null) {
                            orderUrl = jsonObject.optString("result", null);
                        }

                        order.setOrderId(orderUrl);

                        if (callback != null) {
                            callback.onPaymentInfo(order);
                        }
                    } else {
                        callback.onOrderFailed("fail");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onOrderFailed("fail");
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void requestOrder(Context context, PaymentInfo paymentInfo, final ResultCallback callback) {

        // Must be assigned before requestCpid, because both the dialog show and the dismiss read
        // this field.
        this.context = context;

        requestCpid(paymentInfo, callback);
    }

    public PaymentInfo order = null;

    /**
     * Matches order money against the prices in intCodeMap, visiting keys in that map's own order,
     * and returns null when neither pass finds a price match in range.
     */
    public final String findProductId() {
        int price = order.getMoney();
        String productId = null;

        // first matching code in 400..1199 (except 601) with the same price
        for (Iterator<String> iterator = GameConfig.intCodeMap.keySet().iterator(); iterator.hasNext(); ) {
            String id = iterator.next();
            // Integer.valueOf throws NumberFormatException on any non-numeric key, which would end
            // the lookup.
            if (Integer.valueOf(id).intValue() != 601 && price == GameConfig.intCodeMap.get(id).intValue()) {
                if (Integer.valueOf(id).intValue() >= 400 && Integer.valueOf(id).intValue() < 1200) {
                    productId = id;
                    break;
                }
            }
        }
        // otherwise the last matching code in 100..199
        if (productId == null) {
            for (Iterator<String> iterator = GameConfig.intCodeMap.keySet().iterator(); iterator.hasNext(); ) {
                String id = iterator.next();
                // For example, if keys 150 and 180 both cost the order's price, the one visited
                // later is kept, since this loop never breaks.
                if (price == GameConfig.intCodeMap.get(id).intValue()) {
                    if (Integer.valueOf(id).intValue() >= 100 && Integer.valueOf(id).intValue() < 200) {
                        productId = id;
                    }
                }
            }
        }

        return productId;
    }

}
