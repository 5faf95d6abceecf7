/*
 * Holds a server id and role id that WemixManager passes unchanged to the adapter.
 */
package app.game.sdk.wemix.result;

/**
 * Wemix SDK 操作结果类
 */
public class WemixResult {
    public int serverId;
    public String roleId;

    public WemixResult(int serverId, String roleId) {
        this.serverId = serverId;
        this.roleId = roleId;
    }
}
