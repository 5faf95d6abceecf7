/*
 * Serializable holder for the signed-in user's profile and session: id, token, session id, contact
 * details, level, score and display fields. The fields are public and also exposed through getters
 * and setters. userId, serverName and notifyUrl have getters but no setters, so callers assign
 * them directly.
 */
package app.user;

import java.io.Serializable;

public class UserInfo implements Serializable {
    public String userId;
    public String token;
    /**
     * Score and level start at 0, and mobile, nickname, session id and avatar start as null until
     * set.
     */
    public float score = 0;
    public String mobile = null;
    public int level = 0;
    public String nickname = null;
    public String sessionId = null;
    public String realName;
    public String email;
    public String avatarUrl = null;
    public String serverName;
    /**
     * Returned as is by getNotifyUrl; no setter writes it.
     */
    public String notifyUrl;

    public void setToken(String token) {
        this.token = token;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getServerName() {
        return serverName;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setRemark(String remark) {
    }

    public String getToken() {
        return token;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {

        return sessionId;
    }

    public void setHint(String hint) {
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public float getScore() {
        return score;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUserId() {
        return userId;
    }
}
