/*
 * Mutable holder for one purchase: amount, currency, product, server and role identifiers, order
 * and callback details, and the JSON it came from. fillFromJson sets most fields from a JSON
 * object with fixed key names. orderId, channel, callbackUrl, extraInfo and sourceJson are set
 * only through their setters.
 */
package app.game.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentInfo {

    /**
     * Payment type code, copied from the JSON 'type' integer by fillFromJson.
     */
    public int type;

    public String callbackUrl = null;

    /**
     * Integer amount, 0 until set; fillFromJson reads it with getInt, so a fractional JSON value
     * is truncated, e.g. 9.99 becomes 9.
     */
    public int money = 0;

    public String moneyType;

    public String channel;

    public String orderId;

    public String productId = null;

    public String productDisplayName = null;

    public String productName = null;

    /**
     * Stored as an int, so the JSON server_id must be a number or a numeric string.
     */
    public int serverId = 0;

    public String roleId = null;

    public String roleName = null;

    public String extraInfo;

    /**
     * fillFromJson does not set this, so callers assign it through setSourceJson.
     */
    public JSONObject sourceJson;

    public void setSourceJson(JSONObject sourceJson) {
        this.sourceJson = sourceJson;
    }

    public JSONObject getSourceJson() {
        return sourceJson;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getProductId() {
        return productId;
    }
    /**
     * 设置要购买物品的的唯一id
     */
    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDisplayName() {
        return productDisplayName;
    }

    public void setProductDisplayName(String productDisplayName) {
        this.productDisplayName = productDisplayName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * 设置回调地址
     * */
    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public int getServerId() {
        return serverId;
    }

    /**
     * 区服id
     *
     * <p>游戏内在id</p>
     *
     * */
    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    /**
     * 角色id
     *
     * <p>游戏内的角色id</p>
     *
     * */
    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    /**
     * 角色名字
     *
     * <p>需要支付的角色姓名</p>
     *
     * */
    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    /**
     * 角色等级
     *
     * */
    public void setRoleLevel(int roleLevel) {
    }

    public int getType() {
        return type;
    }

    /**
     * 需要支付的类型
     */
    public void setType(int type) {
        this.type = type;
    }

    public int getMoney() {
        return money;
    }

    /**
     * 需要支付的金额
     */
    public void setMoney(int money) {
        this.money = money;
    }

    public String getMoneyType() {
        return moneyType;
    }

    /**
     * 货币类型
     */
    public void setMoneyType(String moneyType) {
        this.moneyType = moneyType;
    }

    public void setServerName(String serverName) {
    }

    public void setVipLevel(int vipLevel) {
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setSign(String sign) {
    }

    /**
     * A missing key or wrong type stops the fill with a RuntimeException, leaving fields set by
     * earlier lines in place. The JSON 'productName' fills both the display name and the name.
     * server_name and role_level must still be present and well typed, because their getters throw
     * otherwise.
     */
    public void fillFromJson(JSONObject jsonObject) {
        try {
            setMoney(jsonObject.getInt("money"));
            setMoneyType(jsonObject.getString("moneyType"));
            setType(jsonObject.getInt("type"));
            setProductId(jsonObject.getString("productId"));
            setProductDisplayName(jsonObject.getString("productName"));
            setProductName(jsonObject.getString("productName"));

            setServerId(jsonObject.getInt("server_id"));
            setServerName(jsonObject.getString("server_name"));
            setRoleName(jsonObject.getString("role_name"));
            setRoleLevel(jsonObject.getInt("role_level"));
            setRoleId(jsonObject.getString("role_id"));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
