/*
 * Sends a form-encoded POST to a URL and returns the response body as a string, retrying by
 * calling itself. Each call spends one unit of the retry budget, so an attempt that ends in HTTP
 * 500 or any caught exception recurses with one fewer. When SdkConfig reports encryption, the body
 * is AES-encrypted and a 200 response is decrypted, both with the host config key, and an x-appid
 * header is added. The result is null once the budget is exhausted and "" for any other status
 * code.
 */
package app.sdk.core;

import app.core.SdkConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class HttpPoster {

    public static String postRequest(String strUrl, String params, int maxRetryCount) {
        // POST请求url
        SdkUtil.logDebug("TryCount:" + maxRetryCount + "  post_request_url:" + strUrl);
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        String result = "";
        // A count of 0 or less makes no network attempt and returns null; this is also where the
        // recursion stops.
        if (maxRetryCount < 1) {
            return null;
        }

        // Decremented before the attempt, so 3 allows attempts made with 3, 2 and 1, and the retry
        // after a third failure passes 0 and gets null.
        maxRetryCount--;

        SdkUtil.logDebug("url: " + strUrl + "    post_request_param: " + params);
        // 请求体；params 保持明文，重试时再加密
        String body = params;
        // isEncrypt is true only when the host config has an encryption key, so the key read here
        // is the one the response is later decrypted with.
        if (SdkConfig.getInstance().isEncrypt()) {
            String key = SdkConfig.getInstance().getHostConfig().getEncryptKey();
            body = SdkUtil.aesEncrypt(key, params);
            SdkUtil.logDebug("url: " + strUrl + "  请求密文内容: " + body);
        }
        try {
            URL url = new URL(strUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            // Both limits are 5 seconds; exceeding either throws SocketTimeoutException, which is
            // caught below and retried.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (SdkConfig.getInstance().isEncrypt()) {
                // The app id header is sent only for encrypted requests.
                connection.setRequestProperty("x-appid", SdkConstants.requestParams.get(SdkConstants.appIdKey));
            }
            connection.connect();
            // The body is written as UTF-8, while the response at the next read uses the platform
            // default charset.
            OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream(), "utf-8");
            // 向服务器写入数据
            out.write(body);
            out.flush();
            out.close();
            // 获取响应信息
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined with no separator, so line breaks in the response are
                    // dropped before decryption.
                    result += line;
                }
                SdkUtil.logDebug("url: " + strUrl + "   code:200; result = " + result);
                if (SdkConfig.getInstance().isEncrypt()) {
                    String key = SdkConfig.getInstance().getHostConfig().getEncryptKey();
                    result = SdkUtil.aesDecrypt(key, result);
                    SdkUtil.logDebug("url: " + strUrl + "   result解密: " + result);
                }
                reader.close();
            } else if (connection.getResponseCode() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                SdkUtil.logDebug("发送 POST 请求出现异常,code: " + connection.getResponseCode() + ", error: " + connection.getErrorStream() + "//URL=" + strUrl);
                // Only HTTP 500 is retried by status code; any other non-200 code leaves result as
                // "".
                result = postRequest(strUrl, params, maxRetryCount);
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            SdkUtil.logDebug("发送 POST 请求出现异常,SocketTimeoutException（errorCode:-1010）" + e.getMessage() + "//URL=" + strUrl);
            result = postRequest(strUrl, params, maxRetryCount);
        } catch (ProtocolException e) {
            e.printStackTrace();
            SdkUtil.logDebug("发送 POST 请求出现异常,ProtocolException（errorCode:-1010）" + e.getMessage() + "//URL=" + strUrl);
            result = postRequest(strUrl, params, maxRetryCount);
        } catch (IOException e) {
            SdkUtil.logDebug("发送 POST 请求出现异常, IOException（errorCode:-1010）" + e.getMessage() + "//URL=" + strUrl);
            e.printStackTrace();
            result = postRequest(strUrl, params, maxRetryCount);
        } catch (Exception e) {
            e.printStackTrace();
            SdkUtil.logDebug("发送 POST 请求出现异常, Exception（errorCode:-1010）" + e.getMessage() + "//URL=" + strUrl);
            // Any other exception from the try block is retried in the same way.
            result = postRequest(strUrl, params, maxRetryCount);
        } finally {
            // 使用finally块来断开连接、关闭输入流
            try {
                if (connection != null) {
                    // The finally block runs only after a nested retry has returned, so this
                    // connection stays open for the duration of all later attempts.
                    connection.disconnect();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }
}
