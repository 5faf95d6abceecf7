/*
 * Receives SDK outcomes for init, login, logout and payment, each as a numeric code and a text.
 */
package com.mivivan.sdk.Listener;

public interface ISDKListener {

    void initResult(int code, String data_content);

    void loginResult(int code, String data_content);

    void logoutResult(int code, String data_content);

    void payResult(int code, String data_content);

}
