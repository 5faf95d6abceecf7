/*
 * Static lookups of the user's id, session, nickname and new-user flag in SDKGlobal.userInfo, each
 * null when the key is absent, such as after logout.
 */
package com.mivivan.sdk;

/**
 * 用户信息类
 *
 */
public class UserInfo {


    public static String getUID(){
        return  SDKGlobal.userInfo.get(SDKGlobal.USER_ID);
    }
    public static String getSession(){
        return  SDKGlobal.userInfo.get(SDKGlobal.SESSION);
    }
    public static String getNickname(){
        return  SDKGlobal.userInfo.get(SDKGlobal.NICK_NAME);
    }
    public static String isNewUser(){
        return  SDKGlobal.userInfo.get(SDKGlobal.NEW_USER);
    }
}
