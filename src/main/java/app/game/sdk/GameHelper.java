/*
 * Static helpers for the game SDK: logging, version bookkeeping in SharedPreferences, a device-ID
 * fallback chain, locale mapping, AES/Base64/MD5 helpers and a retrying HTTP POST client.
 * Configuration lives in the shared GameConfig.urlMap, which loadAppInfo fills from an asset
 * properties file. The URL builders, the zip key and the body-encryption switch all read that map,
 * so loadAppInfo must run before them. updateAppResources compares the stored app version with the
 * installed one to decide whether to wipe cached resources and unzip bundled ones.
 */
package app.game.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import app.game.sdk.helper.ImageResources;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class GameHelper {
    /**
     * Evaluated once when the class loads: logging turns on when a file named gameLog exists at
     * the external storage root, even if debugEnabled is off.
     */
    public static boolean logEnabled = isExternalFileExists("gameLog");
    /**
     * Separate switch for download logs; logDownload still goes through log, so it also needs
     * debugEnabled or logEnabled to print anything.
     */
    public static boolean logDownloadEnabled = isExternalFileExists("gameLogdownload");
    public static String logTag = "GW-CSJS1";
    public static String className = GameHelper.class.getSimpleName();

    /**
     * Resolves path against the external storage root and reports only existence; a directory with
     * that name also counts.
     */
    public static boolean isExternalFileExists(String path) {
        File external = Environment.getExternalStorageDirectory();
        File playerFile = new File(external, path);
        return playerFile.exists();
    }

    public static void logDownload(String... message) {
        if (logDownloadEnabled) {
            log(message);
        }
    }

    /**
     * Null until loadAppInfo has put a zipKey entry in the shared map; a missing or empty key
     * turns off resource unzipping in updateAppResources.
     */
    public static String getZipKey() {
        return GameConfig.urlMap.get("zipKey");
    }

    /**
     * Returns null when no gameSecondHost is configured, so callers can tell there is no second
     * host. The host is concatenated as is, so it must end with its own separator; e.g. host 'h/',
     * packageId 'p', subPkgId 's' gives 'h/p/?subPkgId=s'.
     */
    public static String getSecondHostUrl() {
        String gameSecondHost = GameConfig.urlMap.get("gameSecondHost");
        String url;
        if (TextUtils.isEmpty(gameSecondHost)) {
            url = null;
        } else {
            url = gameSecondHost + GameConfig.urlMap.get("packageId") + "/?subPkgId=" + GameConfig.urlMap.get("subPkgId");
        }
        return url;
    }

    /**
     * Same layout as the second-host URL but with no empty check, so a missing entry is appended
     * as the text 'null'.
     */
    public static String getGameUrl() {
        return GameConfig.urlMap.get("gameHost") + GameConfig.urlMap.get("packageId") + "/?subPkgId=" + GameConfig.urlMap.get("subPkgId");
    }

    /**
     * Reads the csjsgamever store, which clearVersionCache wipes on an app upgrade; an absent key
     * yields an empty string, which updateAppResources takes to mean resources were never
     * unzipped.
     */
    public static String getGameVersionPref(Context context, String key) {
        SharedPreferences pre = context.getSharedPreferences("csjsgamever", Context.MODE_PRIVATE);
        return pre.getString(key, "");
    }

    public static void saveGameVersion(Context context, String key, String value) {
        SharedPreferences p = context.getSharedPreferences("csjsgamever", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = p.edit();
        editor.putString(key, value);
        editor.apply();
        editor.commit();
    }

    /**
     * Clears every key in csjsgamever, including unzipType, so resource state starts over after an
     * upgrade.
     */
    public static void clearVersionCache(Context context) {
        SharedPreferences p = context.getSharedPreferences("csjsgamever", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = p.edit();
        editor.clear();
        editor.apply();
        editor.commit();
    }

    /**
     * From API 24 the first entry of the configured locale list is used; older releases fall back
     * to the single locale field.
     */
    public static String getLocalLanguage(Context context) {
        Locale defaultLocale;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            defaultLocale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            defaultLocale = context.getResources().getConfiguration().locale;
        }

        String country = defaultLocale.getCountry();
        String language = defaultLocale.getLanguage();
        // Any Chinese language code becomes 'tw' for the HK, TW or MO regions and 'cn' otherwise;
        // every other code passes through, e.g. en_US gives 'en'.
        if (language.contains("zh")) {
            if (country.contains("HK") || country.contains("TW") || country.contains("MO")) {
                language = "tw";
            } else {
                language = "cn";
            }
        }
        log("getLocalLanguage language:" + language);
        return language;
    }

    /**
     * The UTF-8 bytes of key serve as both AES key and IV, and CBC needs a 16-byte IV, so the key
     * must be 16 bytes; any other length makes init throw, which is caught and returned as null.
     * The plaintext uses the platform default charset.
     */
    public static String aesEncrypt(String key, String str) {
            try {
                log("url: encrypt key: ***");
                IvParameterSpec iv = new IvParameterSpec(key.getBytes("UTF-8"));
                SecretKeySpec keySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
                cipher.init(Cipher.ENCRYPT_MODE, keySpec, iv);
                return base64Encode(cipher.doFinal(str.getBytes()));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
    }

    /**
     * Reverse of aesEncrypt with the same key-as-IV rule; any failure, such as bad Base64, a wrong
     * key or bad padding, returns null.
     */
    public static String aesDecrypt(String aesKey, String decrypt) {
            try {
                IvParameterSpec iv = new IvParameterSpec(aesKey.getBytes("UTF-8"));
                SecretKeySpec keySpec = new SecretKeySpec(aesKey.getBytes("UTF-8"), "AES");
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
                cipher.init(Cipher.DECRYPT_MODE, keySpec, iv);
                byte[] decipherData = cipher.doFinal(base64Decode(decrypt));
                return new String(decipherData);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
    }

    @SuppressLint("MissingPermission")
    public static String getDeviceId(Context context) {
        String result = "";
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                try {
                    // getDeviceId can throw without the phone-state permission; the exception is
                    // swallowed and the next source is tried.
                    result = telephonyManager != null ? telephonyManager.getDeviceId() : "";
                } catch (Exception e) {
                }
                if (result != null && result.length() > 0) {
                    return result;
                }
            }
        }
        result = getOrCreateUuid(context);
        if (result != null && !result.isEmpty()) return result;

        result = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (result != null && !result.isEmpty()) return result;

        String serial = Build.SERIAL;
        if (serial != null && !serial.isEmpty()) {
        }
        return serial;
    }

    /**
     * On first launch only the version is recorded. On an upgrade the version prefs and the cached
     * lRes tree are wiped and bundled resources are unzipped. In every other case resources are
     * unzipped only when no unzipType marker exists.
     */
    public static void updateAppResources(Context context) {
        String appVersionName = getAppVersionName(context);
        // A version name containing '_mitest' skips the whole check, including the first-run
        // unzip.
        if (appVersionName.contains("_mitest")) {
            log(className, "updateAppDelRes 小米沙河包，不走更新逻辑");
            return;
        }
        boolean extraUnZip = false;
        String appVer = getAppVersionPref(context, "appVer");
        String zipName = null;
        String zipKey = getZipKey();

        if (!TextUtils.isEmpty(zipKey)) {
            // zipName stays null without a zip key; it is only used behind the same non-empty
            // check.
            zipName = GameConfig.urlMap.get("gameResName") + ".zip";
        }
        log(className, "解压key：" + zipKey);

        // An empty stored appVer means first launch: only the version is saved here, and the unzip
        // falls to the check at the end.
        if (TextUtils.isEmpty(appVer)) {
            saveAppVersion(context, "appVer", appVersionName);
        } else {
            // Only a strictly newer installed version triggers the wipe; an equal or older one
            // leaves caches alone. E.g. stored '1.2' and installed '1.10' compares 10 > 2 and
            // counts as newer.
            if (GameHelper.isVersionNewer(appVer, appVersionName)) {

                long ts = System.currentTimeMillis();

                GameHelper.clearVersionCache(context);

                String cacheDir = app.resource.CacheDir.getCacheDirPath(context);
                String destDir = cacheDir + "/lRes/";
                File destDirFile = new File(destDir);
                // Removes the lRes directory under the cache path together with everything below
                // it.
                GameHelper.deleteRecursive(destDirFile);

                // 保存新版本号
                saveAppVersion(context, "appVer", appVersionName);
                log(className, "版本更新，清除缓存目录耗时(毫秒):" + (System.currentTimeMillis() - ts));

                log(className, "大版本更新，解压资源 ");

                if (!TextUtils.isEmpty(zipKey)) {
                    ImageResources.unzipResources(context, zipName, zipKey);
                    // Records that this run already unzipped, so the check below does not unzip a
                    // second time.
                    extraUnZip = true;
                }
            }
        }
        // 如果没有更新zip包，但是发现当前没有解压过的话，也强制解压
        boolean requireDownZip = !TextUtils.isEmpty(zipKey) && !extraUnZip && TextUtils.isEmpty(getGameVersionPref(context, "unzipType"));
        if (requireDownZip) {
            log(className, "资源未解压过，开始解压");
            ImageResources.unzipResources(context, zipName, zipKey);
        }
    }

    /**
     * Empty or null input returns null rather than an empty array.
     */
    public static byte[] base64Decode(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        } else {
            return Base64.decode(data.getBytes(), Base64.NO_WRAP);
        }
    }

    /**
     * Null input yields an empty string rather than null; NO_WRAP keeps the output on one line, so
     * it can be sent as a request body.
     */
    public static String base64Encode(byte[] data) {
        if (data == null) {
            log("base64Encode data 为空 ");
            return "";
        } else {
            return Base64.encodeToString(data, Base64.NO_WRAP);
        }
    }

    /**
     * Joins all parts into one line, inserting ': ' only before the second part; e.g. log('A',
     * 'b', 'c') prints 'A: bc'. Nothing is printed unless debugEnabled or logEnabled is set, and a
     * call with no parts prints nothing.
     */
    public static void log(String... msgs) {
        if (!GameConfig.debugEnabled && !logEnabled) {
            return;
        }

        if (msgs.length > 0) {
            StringBuilder stringBuilder = new StringBuilder();

            int i = 0;
            for (String msg : msgs) {
                if (++i == 2) {
                    stringBuilder.append(": ");
                    stringBuilder.append(msg);
                } else {
                    stringBuilder.append(msg);
                }
            }
            Log.i(logTag, stringBuilder.toString());
        }
    }

    /**
     * Compares dot-separated integer parts from the left, and the first differing part decides. If
     * the shared prefix is equal, the new version wins only when it has more parts and its last
     * part is above zero: '1.2' to '1.2.1' is newer, '1.2' to '1.2.0' is not. A non-numeric part
     * such as '1.0-beta' makes parseInt throw NumberFormatException.
     */
    public static boolean isVersionNewer(String oldVersion, String newVersion) {
        if (oldVersion == null || newVersion == null) {
            return false;
        }
        String[] newArray = newVersion.split("\\.");
        String[] oldArray = oldVersion.split("\\.");
        for (int i = 0, len = Math.min(newArray.length, oldArray.length); i < len; i++) {
            if (Integer.parseInt(newArray[i]) > Integer.parseInt(oldArray[i])) {
                return true;
            }
            if (Integer.parseInt(newArray[i]) < Integer.parseInt(oldArray[i])) {
                return false;
            }
        }
        return newArray.length > oldArray.length && Integer.parseInt(newArray[newArray.length - 1]) > 0;
    }

    /**
     * Returns an empty string if the lookup of the app's own package fails.
     */
    public static String getAppVersionName(Context context) {
        PackageManager manager;
        PackageInfo info = null;
        String versionName = "";
        manager = context.getPackageManager();
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory == null || !fileOrDirectory.exists()) {
            return;
        }

        // 只删除目录，普通文件不处理
        if (fileOrDirectory.isDirectory()) {
            File[] files = fileOrDirectory.listFiles();
            // listFiles returns null on an I/O error, in which case nothing is deleted.
            if (files == null) {
                return;
            }
            int len = files.length;
            for (int i = 0; i < len; i++) {
                File file = files[i];
                if (file.isFile()) {
                    file.delete();
                } else if (file.isDirectory()) {
                    deleteRecursive(file);
                }
            }
            // Removed only after its children, since File.delete does not remove a non-empty
            // directory; delete results are ignored, so a failed child silently leaves the
            // directory in place.
            fileOrDirectory.delete();
        }
    }

    /**
     * Uses the appVersion store, separate from csjsgamever, so clearVersionCache does not erase
     * the recorded app version.
     */
    public static void saveAppVersion(Context context, String key, String value) {
        SharedPreferences mySharePre = context.getSharedPreferences("appVersion", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharePre.edit();
        editor.putString(key, value);
        editor.apply();
        editor.commit();

    }

    /**
     * Copies every entry of an asset properties file, trimmed, into the shared GameConfig.urlMap,
     * replacing earlier values for the same key. A missing file or a parse error only logs and
     * leaves the map unchanged, so later lookups return null.
     */
    public static void loadAppInfo(Context context, String filename) {
        AssetManager assetManager = context.getAssets();
        Properties properties = new Properties();
        try {
            properties.load(assetManager.open(filename));
            // The raw cast assumes every key and value is a String, which holds for entries read
            // by Properties.load.
            Map<String, String> map = new HashMap<String, String>((Map) properties);
            if (map.isEmpty()) {
                return;
            }

            for (String key : map.keySet()) {
                String value = map.get(key).trim();
                GameConfig.urlMap.put(key.trim(), value);
            }

        } catch (Exception e) {
            log("解析Appinfo.properties  exception:");
        }
    }

    public static String getAppVersionPref(Context context, String key) {
        SharedPreferences pre = context.getSharedPreferences("appVersion", Context.MODE_PRIVATE);
        return pre.getString(key, "");
    }

    /**
     * The UUID is created once and kept in GWSDKSharedPreferences, so it persists across launches
     * until the app's data is cleared.
     */
    public static String getOrCreateUuid(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("GWSDKSharedPreferences", Context.MODE_PRIVATE);
        final String UUIDKey = "uuid";
        if (preferences.contains(UUIDKey)) {
            return preferences.getString(UUIDKey, "");
        } else {
            SharedPreferences.Editor editor = preferences.edit();
            String uuid = UUID.randomUUID().toString();
            editor.putString(UUIDKey, uuid);
            editor.apply();
            editor.commit();
            return uuid;
        }
    }

    /**
     * A null or empty name returns false without a lookup; GET_UNINSTALLED_PACKAGES also matches
     * packages that were removed but kept their data.
     */
    public static boolean isPackageInstalled(Context context, String packagename) {
        if (packagename == null || "".equals(packagename))
            return false;
        try {
            context.getPackageManager().getApplicationInfo(packagename, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Reports only whether the active network is available, not whether it reaches the internet; a
     * null context or no active network gives false.
     */
    public static boolean isNetworkAvailable(Context cxt) {
        if (cxt != null) {
            ConnectivityManager connManager = (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connManager.getActiveNetworkInfo();
            if (info != null) {
                return info.isAvailable();
            }
        }
        return false;
    }

    /**
     * 获取资源目录语言
     *
     * @param context 上下文
     */
    public static String getResourceLanguage(Context context) {
        // Resource directories use the same codes as getLocalLanguage, e.g. 'cn', 'tw' or 'en'.
        return getLocalLanguage(context);
    }

    /**
     * Joins entries in the TreeMap's sorted key order as key=value pairs separated by '&', with no
     * URL encoding; e.g. {b=2, a=1} gives 'a=1&b=2', and an empty map gives an empty string.
     */
    public static String buildQueryString(TreeMap<String, String> treeMap) {
        StringBuffer pairs = new StringBuffer();
        Set<Map.Entry<String,String>> sets = treeMap.entrySet();

        for(Iterator<Map.Entry<String,String>> iter = sets.iterator(); iter.hasNext();)
        {
            Map.Entry<String,String> entry = iter.next();
            String key = entry.getKey();
            String value = entry.getValue();
            pairs.append(key).append("=").append(value);
            if(iter.hasNext())
                pairs.append("&");
        }
        return pairs.toString();
    }

    /**
     * Appends key straight after the query string and returns the lowercase hex MD5; e.g. {a=1}
     * with key 'k' hashes 'a=1k'. The TreeMap's sorted order keeps the signature the same for
     * equal params.
     */
    public static String sign(TreeMap<String, String> treeMap, String key) {
        String signString = buildQueryString(treeMap) + key;
        return md5(signString);
    }

    /**
     * depth is the total number of attempts: a 500 status or any exception retries at once with
     * one fewer, and depth below 1 returns null, so running out of attempts yields null. A non-200
     * reply other than 500 returns an empty string.
     */
    public static String postRequest(String serverUrl, TreeMap<String, String> params, int depth, String paramType) {

        if (depth < 1) return null;
        depth -= 1;

        // A configured HBodyKey forces JSON, overriding the caller's paramType.
        if (hasBodyKey()) {
            paramType = "json";
        }

        boolean form = "form".equals(paramType);

        HttpURLConnection connection = null;
        BufferedReader reader = null;
        String response = "";
        String data = "";

        // Values are URL-encoded but keys are not; a null value throws inside encode and its pair
        // is skipped, though the '&' separator is still appended.
        if (form) {
            StringBuffer param = new StringBuffer();
            Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> e = it.next();
                String key = e.getKey();
                String value = e.getValue();
                try {
                    String encoded = URLEncoder.encode(value, "UTF-8");
                    param.append(key).append("=").append(encoded);
                } catch (Exception ex) {

                }
                if (it.hasNext()) {
                    param.append("&");
                }
            }
            data = param.toString();
        } else if ("json".equals(paramType)) {
            data = new JSONObject(params).toString();
        }

        log("url: " + serverUrl + "    post_request_param: " + data);

        if (hasBodyKey()) {
            // The body becomes Base64 ciphertext; if aesEncrypt returns null, writing it throws
            // and the request goes to the retry path.
            data = aesEncrypt(GameConfig.urlMap.get("HBodyKey"), data);
            log("url: " + serverUrl + "    请求密文内容: " + data);
        }

        try {// Create connection
            URL url = new URL(serverUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            // A connect timeout of 5 s or a read timeout of 10 s surfaces as an IOException and
            // uses up one attempt.
            connection.setConnectTimeout(5 * 1000);
            connection.setReadTimeout(10 * 1000);
            connection.setRequestMethod("POST");

            if ("form".equals(paramType)) {
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            } else if ("json".equals(paramType)) {
                connection.setRequestProperty("Content-Type", "application/json");
            }

            if (hasBodyKey()) {
                // The x-pid header with the packageId is sent only in encrypted mode.
                connection.setRequestProperty("x-pid", GameConfig.urlMap.get("packageId"));
            }

            connection.connect();
            OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream(), "utf-8");
            wr.write(data);
            wr.flush();
            wr.close();

            // Get Response
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // The reader uses the platform default charset, and readLine drops line breaks, so
                // a multi-line body is joined without separators.
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    response += line;
                }

                log("url: " + serverUrl + "   result: " + response);

                if (hasBodyKey()) {
                    // A decryption failure makes aesDecrypt return null, which becomes this
                    // method's result.
                    response = aesDecrypt(GameConfig.urlMap.get("HBodyKey"), response);
                    log("url: " + serverUrl + "   result解密: " + response);
                }
                reader.close();
            // 服务器错误，重试
            } else if (connection.getResponseCode() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                // A 500 status retries with the reduced depth; other non-200 statuses keep the
                // empty response.
                response = postRequest(serverUrl, params, depth, paramType);
            }
        } catch (java.io.IOException e) {
            e.printStackTrace();
            response = "";
            // The recursive result, null once attempts run out, replaces the response.
            response = postRequest(serverUrl, params, depth, paramType);
        } catch (java.lang.Exception e) {
            e.printStackTrace();
            response = "";
            response = postRequest(serverUrl, params, depth, paramType);
        } finally {
            try {
                if (connection != null) {
                    connection.disconnect();
                }
                if (reader != null)
                    reader.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        return response;
    }

    /**
     * Read from the shared map on each call, so changing HBodyKey between calls switches both
     * encryption and the JSON format.
     */
    public static boolean hasBodyKey() {
        return !TextUtils.isEmpty(GameConfig.urlMap.get("HBodyKey"));
    }

    /**
     * Hashes the platform-default-charset bytes of s and renders the 16-byte digest as 32
     * lowercase hex characters; any failure returns null.
     */
    public static final String md5(final String s) {
        final char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            byte[] bytes = s.getBytes();

            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(bytes);

            byte[] digest = messageDigest.digest();

            // Create Hex String
            int size = digest.length;
            char str[] = new char[size * 2];
            int k = 0;
            for (int i = 0; i < size; i++) {
                byte b = digest[i];
                // The byte is widened to a signed int before the shift, so the & 0xf mask keeps
                // each nibble in 0–15; e.g. byte 0xAB gives 'a' then 'b'.
                str[k++] = hexDigits[b >>> 4 & 0xf];
                str[k++] = hexDigits[b & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reports the address of the Wi-Fi connection only, through intToIp.
     */
    public static String getIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return intToIp(wifiManager.getConnectionInfo().getIpAddress());
    }

    public static String intToIp(int ipInt) {
        StringBuilder sb = new StringBuilder();
        sb.append(ipInt & 0xFF).append(".");
        sb.append((ipInt >> 8) & 0xFF).append(".");
        sb.append((ipInt >> 16) & 0xFF).append(".");
        sb.append((ipInt >> 24) & 0xFF);
        return sb.toString();
    }
}
