/*
 * Static helpers shared across the SDK, built around one application Context held in a static
 * field that preference reads, the device id and toasts depend on, so setContext must run before
 * those. Locale helpers turn the device locale into the SDK's language codes, and saveLanguage
 * stores the result in SdkConstants.pendingParams. Request signing runs through a key-sorted
 * TreeMap: buildQueryString joins the raw pairs, signParams appends the app key and hashes with
 * md5, and sendSignedRequest URL-encodes the same map and posts it through HttpPoster.
 * resendLostOrders reads stored orders from a second preferences file, re-signs and reposts each,
 * and rewrites the file with only the orders still pending.
 */
package app.sdk.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.LocaleList;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.ApiUrls;
import app.core.SdkConstants;

public class SdkUtil {
    public static String TAG = SdkUtil.class.getSimpleName();
    /**
     * Null until setContext is called; getPrefValue, getDeviceId and showToast read it, and off
     * the main thread showToast casts it to Activity, so for that path it must be an Activity.
     */
    public static Context appContext;
    /**
     * Evaluated once at class load; if either this or SdkConstants.debugEnabled is true, logDebug
     * writes output.
     */
    public static boolean debug = PropertiesLoader.externalFileExists("abc");
    /**
     * Time in milliseconds of the last call that isRapidRepeat accepted; it starts at 0, so the
     * first call is always accepted.
     */
    public static long lastCallTime;

    /**
     * Must be called before any helper that reads appContext instead of taking a Context argument.
     */
    public static void setContext(Context context) {
        appContext = context;
    }

    public static Context getContext() {
        return appContext;
    }

    /**
     * Writes into the same preferences file that getPrefValue, clearPrefs and getOrCreateUuid use;
     * a null context makes this a no-op.
     */
    public static void putPrefValue(Context ctx, String key, String value) {
        if (ctx == null) return;
        final SharedPreferences prefs = ctx.getSharedPreferences("GWSDKSharedPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
        editor.commit();
    }

    /**
     * Reads through appContext, not a passed context: returns null when setContext was never
     * called and an empty string when the key is absent.
     */
    public static String getPrefValue(String key) {
        if (appContext == null) return null;
        final SharedPreferences prefs = appContext.getSharedPreferences("GWSDKSharedPreferences", Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }

    /**
     * Takes the first configured locale on Android N and later and the legacy single locale field
     * before it; for a locale such as en_US the result is "US".
     */
    public static String getCountryCode(Context ctx) {
        Locale loc;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList locList = ctx.getResources().getConfiguration().getLocales();
            loc = locList.get(0);
        } else {
            loc = ctx.getResources().getConfiguration().locale;
        }
        String country = loc.getCountry();
        if (country == null) country = "";
        return country;
    }

    /**
     * Maps the device locale to an SDK language code and stores it in pendingParams under
     * languageKey; every exception stores "en-us" instead, so the method never throws.
     */
    public static void saveLanguage(Context ctx) {
        try {
            String supportedLanguages = SdkConstants.supportedLanguages;
            Locale locale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = ctx.getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = ctx.getResources().getConfiguration().locale;
            }
            String country = locale.getCountry();
            String language = locale.getLanguage();
            String script = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                script = locale.getScript();
            }
            logDebug(TAG, "!!!!county-language-script:" + country + " " + language + " " + script);
            // Because && binds tighter than ||, this reads as "script is Hant" OR "script is not
            // Hans and country is HK, TW or MO". Example: zh with no script in TW gives zh-tw,
            // while zh-Hans-HK gives zh-cn. Before Lollipop script stays null, so only the country
            // decides.
            if (language.equals("zh")) {
                if (script != null && script.equals("Hant") || (script == null || !script.equals("Hans")) && (country.equals("HK") || country.equals("TW") || country.equals("MO"))) {
                    language = "zh-tw";
                } else {
                    language = "zh-cn";
                }
            } else if (language.equals("in")) {
                language = "idn";
            } else if (language.equals("en")) {
                language = "en-us";
            }
            // indexOf is a substring test on the comma-separated list, not a match on whole
            // entries; every language left unmapped above, such as "ja", is also checked here, and
            // both branches write languageKey, so pendingParams always receives a value.
            if (supportedLanguages.indexOf(language) == -1) {
                // fall back to the first supported language
                language = supportedLanguages.split(",")[0];
                SdkConstants.pendingParams.put(SdkConstants.languageKey, language);
            } else {
                SdkConstants.pendingParams.put(SdkConstants.languageKey, language);
            }
        } catch (Exception e) {
            SdkConstants.pendingParams.put(SdkConstants.languageKey, "en-us");
        }
    }

    /**
     * Returns a short code that differs from saveLanguage's form, for example "tw" instead of
     * "zh-tw". The script is checked first, then the language with contains() in a fixed order, so
     * the first matching branch wins; a language with no branch is returned as is.
     */
    public static String getLanguageCode(Context ctx) {

        Locale loc;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            loc = ctx.getResources().getConfiguration().getLocales().get(0);
        } else {
            loc = ctx.getResources().getConfiguration().locale;
        }
        String country = loc.getCountry();
        String language = loc.getLanguage();
        SdkUtil.logDebug("SdkUtil", "language:" + language);

        String script = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            script = loc.getScript();
        }
        if (script != null && script.equals("Hant")) return "tw";
        if (script != null && script.equals("Hans")) return "cn";

        if (language.contains("zh")) {
            if (country.contains("HK") || country.contains("TW") || country.contains("MO")) return "tw";
            return "cn";
        } else if (language.contains("in")) {
            return "idn";
        } else if (language.contains("en")) {
            return "en";
        } else if (language.contains("vi")) {
            return "vn";
        } else if (language.contains("th")) {
            return "th";
        } else if (language.contains("ko")) {
            return "ko";
        } else if (language.contains("ru")) {
            return "ru";
        } else if (language.contains("de")) {
            return "de";
        } else if (language.contains("fr")) {
            return "fr";
        } else if (language.contains("ja")) {
            return "ja";
        } else if (language.contains("it")) {
            return "it";
        } else if (language.contains("es")) {
            return "es";
        } else if (language.contains("pt")) {
            return "pt";
        } else if (language.contains("nl")) {
            return "nl";
        }

        return language;
    }

    /**
     * Joins all arguments with no separator and does nothing when there are none. On the main
     * thread it shows the toast directly; from any other thread it posts to the UI thread through
     * appContext, and it skips silently when appContext is null.
     */
    public static void showToast(final String... info) {
        if (info.length <= 0) return;
        StringBuilder infoStr = new StringBuilder();
        for (String s : info) {
            infoStr.append(s);
        }
        final String message = infoStr.toString();

        if (Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId()) {
            Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
        } else {
            if (appContext != null) {
                ((Activity) appContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Names the file after the current time in milliseconds, so two captures in the same
     * millisecond would get the same name.
     */
    public static void saveScreenshot(Activity activity) {
        Bitmap bitmap = captureScreen(activity);
        saveImageToGallery(activity, System.currentTimeMillis() + ".png", bitmap);
    }

    /**
     * Enables and builds the decor view's drawing cache and returns that cached bitmap, which the
     * view owns, rather than a copy; returns null when the cache could not be built.
     */
    public static Bitmap captureScreen(Activity activity) {
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        if (bitmap == null) return null;
        bitmap.setHasAlpha(false);
        bitmap.prepareToDraw();
        return bitmap;
    }

    /**
     * On Android Q and later the image is placed through RELATIVE_PATH under DCIM/<app name>;
     * before Q a folder under external storage is created and its absolute path is set as DATA. A
     * MediaStore row is inserted first, then the bitmap is written into it as JPEG at quality 90;
     * every exception is swallowed, so a failure leaves no trace.
     */
    public static void saveImageToGallery(Context context, String pictureName, Bitmap bmp) {
        try {
            ContentValues values = new ContentValues();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {// 适配android10以上
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/" + getAppName(context) + "/");
            } else {
                String filePath = Environment.getExternalStorageDirectory().getPath() + "/" + getAppName(context) + "/";
                File dirFile = new File(filePath);
                if (!dirFile.exists()) {
                    dirFile.mkdir();
                }
                values.put(MediaStore.Images.Media.DATA, new File(dirFile, pictureName).getAbsolutePath());
            }
            values.put(MediaStore.Images.Media.DISPLAY_NAME, pictureName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/JPEG");

            Uri external = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (external != null) {
                OutputStream outputStream = context.getContentResolver().openOutputStream(external);
                if (outputStream != null) {
                    try {
                        // The finally block closes the stream even when compress or flush throws.
                        bmp.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                        outputStream.flush();
                    } finally {
                        outputStream.close();
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns true when called within 1000 ms of the last accepted call. Rejected calls do not
     * move lastCallTime, so the window counts from the last accepted call: accepted at 5000, a
     * call at 5600 returns true, one at 6100 returns false and becomes the new reference. A zero
     * or negative interval counts as not rapid.
     */
    public static boolean isRapidRepeat() {
        long currentTime = System.currentTimeMillis();
        long timeInterval = currentTime - lastCallTime;
        if (0 < timeInterval && timeInterval < 1000) {
            return true;
        }
        lastCallTime = currentTime;
        return false;
    }

    @SuppressLint("WrongConstant")
    public static boolean isIntentAvailable(Context ctx, Intent intent) {
        if (ctx == null || intent == null) return false;
        final PackageManager packageManager = ctx.getPackageManager();
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
        return resolveInfo.size() > 0;
    }

    /**
     * Clears every key in the SDK preferences file, including the stored uuid, so the next
     * getOrCreateUuid call generates a new one.
     */
    public static void clearPrefs(Context ctx) {
        if (ctx == null) return;
        final SharedPreferences prefs = ctx.getSharedPreferences("GWSDKSharedPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * The first call generates a random UUID and stores it; later calls return the stored value,
     * so the id stays the same until clearPrefs removes it. Returns null for a null context.
     */
    public static String getOrCreateUuid(Context ctx) {
        String uuid;
        if (ctx == null) return null;
        final SharedPreferences prefs = ctx.getSharedPreferences("GWSDKSharedPreferences", Context.MODE_PRIVATE);
        if (prefs.contains("uuid")) {
            uuid = prefs.getString("uuid", "");
        } else {
            SharedPreferences.Editor editor = prefs.edit();
            uuid = UUID.randomUUID().toString();
            editor.putString("uuid", uuid);
            editor.apply();
            editor.commit();
        }
        return uuid;
    }

    @SuppressLint("MissingPermission")
    public static String getDeviceId() {
        String deviceId = "";
        String uuid = SdkUtil.getOrCreateUuid(appContext);
        if (uuid != null && !uuid.isEmpty()) {
            deviceId = uuid;
        }
        return deviceId;
    }

    /**
     * Returns the digest as 32 lowercase hex characters, high nibble first for each byte, or null
     * if hashing fails; the input is encoded with the platform default charset.
     */
    public static final String md5(String string) {
        final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            byte[] bytes = string.getBytes();
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(bytes);
            bytes = messageDigest.digest();
            final int size = bytes.length;
            final char str[] = new char[size * 2];
            int k = 0;
            for (byte b : bytes) {
                // The byte is sign-extended to int before the shift, so the mask is needed:
                // (byte)0xA3 is -93, and >>> 4 gives 0x0FFFFFFA, which & 0xf turns into 10, giving
                // 'a', followed by '3'.
                str[k++] = hexDigits[b >>> 4 & 0xf];
                str[k++] = hexDigits[b & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null for null or empty input instead of an empty array.
     */
    public static byte[] base64Decode(String string) {
        if (TextUtils.isEmpty(string)) return null;
        return Base64.decode(string.getBytes(), Base64.NO_WRAP);
    }

    /**
     * Returns an empty string for null data; NO_WRAP keeps the output free of line breaks.
     */
    public static String base64Encode(byte[] data) {
        if (data == null) {
            logDebug("base64Encode data 为空 ");
            return "";
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * The key's UTF-8 bytes are used for both the key and the IV; CBC needs a 16-byte IV, so in
     * practice the key must be exactly 16 bytes or init throws. Each failure prints the trace and
     * returns null; success returns Base64 with no line breaks.
     */
    public static String aesEncrypt(String key, String content) {
        try {
            logDebug("encrypt key = ***");
            // the key also serves as the IV
            IvParameterSpec iv = new IvParameterSpec(key.getBytes("UTF-8"));
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            byte[] encrypted = cipher.doFinal(content.getBytes());
            return base64Encode(encrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reverses aesEncrypt: Base64-decodes, then decrypts with the same key and IV rule. A wrong
     * key, bad padding or empty content, which gives doFinal a null array, all end in null.
     */
    public static String aesDecrypt(String key, String content) {
        try {
            IvParameterSpec iv = new IvParameterSpec(key.getBytes("UTF-8"));
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            byte[] decrypted = cipher.doFinal(base64Decode(content));
            return new String(decrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Flattens only the top-level keys, turning each value into a string with optString, so a
     * nested object becomes its JSON text; the TreeMap sorts keys, and signing depends on that
     * order.
     */
    public static TreeMap<String, String> jsonToTreeMap(JSONObject json) {
        TreeMap<String, String> map = new TreeMap<String, String>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = String.valueOf(keys.next());
            String value = json.optString(key);
            map.put(key, value);
        }
        return map;
    }

    /**
     * Builds a form body in key order, encoding values but not keys; a null value becomes the text
     * "null". If encoding fails, that pair is dropped but the "&" is still appended. maxRetryCount
     * is passed on to HttpPoster unchanged.
     */
    public static String sendSignedRequest(String url, TreeMap<String, String> params, int maxRetryCount) {
        String paramString = "";
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String key = String.valueOf(entry.getKey());
            String value = String.valueOf(entry.getValue());
            try {
                paramString += key + "=" + URLEncoder.encode(value, "UTF-8");
            } catch (Exception e) {

            }
            if (iterator.hasNext()) {
                paramString += "&";
            }
        }
        return HttpPoster.postRequest(url, paramString, maxRetryCount);
    }

    /**
     * Signs the raw, unencoded query string followed by "&" and the app key. Example: {b=2, a=1}
     * with key K hashes "a=1&b=2&K". Callers must remove any old sign entry first, or it is hashed
     * too.
     */
    public static String signParams(TreeMap<String, String> params, String appKey) {
        String preSign = SdkUtil.buildQueryString(params);

        preSign = preSign + "&" + appKey;
        String encrypted = SdkUtil.md5(preSign);
        SdkUtil.logDebug("生成签名:" + encrypted);
        return encrypted;
    }

    /**
     * Each entry of the order preferences file holds one order as JSON. Orders older than five
     * days are dropped; the others get the user's current session, are re-signed and posted once,
     * and are dropped only when the reply has status 1. Entries that fail to parse or post are
     * kept for the next call.
     */
    public static void resendLostOrders(Context ctx) {
        if (ctx == null) return;
        SharedPreferences pref = ctx.getSharedPreferences("GWPayLoseOrder", Context.MODE_PRIVATE);
        HashMap<String, String> map = (HashMap<String, String>) pref.getAll();
        if (map == null || map.size() == 0) {
            logDebug("sendLoseOrder 本地没有订单");
            return;
        }
        ArrayList<String> toDeleteKeys = new ArrayList<String>();

        for (String key : map.keySet()) {
            String value = map.get(key);
            if (value == null || value.length() == 0) continue;
            try {
                JSONObject parms = new JSONObject(value);
                TreeMap<String, String> params = jsonToTreeMap(parms);
                // originalTime is in seconds and is compared with the current time in seconds;
                // five days is 432000 s, so with originalTime 1000000 the order is dropped once
                // now passes 1432000. A missing value becomes "null", parseLong throws, and the
                // order is kept.
                String originalTime = String.valueOf(params.get("originalTime"));
                long oTime = Long.parseLong(originalTime);
                long tmpTime = System.currentTimeMillis() / 1000L;
                if (tmpTime - oTime > 5 * 24 * 60 * 60) {//锁单超过5天，删除订单
                    toDeleteKeys.add(key);
                    continue;
                }

                String user_id = String.valueOf(params.get("user_id"));
                // optString gives an empty string for an unknown user_id, so a session is added
                // only when one is known.
                String session = SdkConstants.jsonParams.optString(user_id);
                if (session != null && session.length() > 0) {
                    params.put("session", session);
                }
                //签名保护一下
                params.remove("sign");
                params.put("sign", SdkUtil.signParams(params, SdkConstants.requestParams.get(SdkConstants.appKeyName)));

                String url = ApiUrls.payGoogleUrl();
                String response = sendSignedRequest(url, params, 1);
                // An empty or missing response leaves the order stored so a later call retries it.
                if (response == null || response.length() <= 0) {
                    continue;
                }
                JSONObject resultObj = new JSONObject(response);
                // Only status exactly 1 removes the order; a missing status or any other value
                // keeps it.
                if (response.contains("status")) {
                    int status = resultObj.getInt("status");
                    if (status == 1) {
                        toDeleteKeys.add(key);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
        }
        // Deletions are applied after the loop because removing keys while iterating map.keySet()
        // would throw ConcurrentModificationException.
        for (String key : toDeleteKeys) {
            if (map.containsKey(key)) {
                map.remove(key);
            }
        }
        final SharedPreferences.Editor myEditor = pref.edit();

        // The file is cleared and rewritten from the surviving entries, skipping empty keys and
        // values, so it holds only orders still pending.
        myEditor.clear();
        if (map.size() > 0) {
            mapToJson(map);
            for (String key : map.keySet()) {
                if (key == null || key.length() == 0) continue;
                String value = map.get(key);
                if (value != null && value.length() != 0) {
                    myEditor.putString(key, value);
                }
            }
        }
        myEditor.apply();
        myEditor.commit();
    }

    /**
     * Empties pendingParams and then stores the language again at once, so languageKey stays
     * present after a clear.
     */
    public static void clearCache(Context ctx) {
        SdkConstants.pendingParams.clear();
        saveLanguage(ctx);
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Takes a timestamp in milliseconds. Both times are cut to a local date and parsed back to
     * local midnight, then turned into day numbers, so the time of day is ignored. A login two
     * days ago gives 3; a future login or any parse failure gives -1, since loginMilli stays 0 or
     * nowMilli drops to 0.
     */
    public static int daysSince(String loginTimestamp) {
        long loginMilli = 0;
        long nowMilli;
        try {
            String loginDate = SdkUtil.timestampToDate(loginTimestamp);
            loginMilli = Long.parseLong(SdkUtil.dateToTimestamp(loginDate));
            String nowDate = SdkUtil.timestampToDate("" + System.currentTimeMillis());
            nowMilli = Long.parseLong(SdkUtil.dateToTimestamp(nowDate));
        } catch (Exception e) {
            e.printStackTrace();
            nowMilli = 0;
        }

        // counts calendar days, the first day included
        if (loginMilli > 0) {
            int loginDay = (int) (loginMilli / (24 * 60 * 60 * 1000));

            int daysPassed = ((int) (nowMilli / (24 * 60 * 60 * 1000))) - loginDay;
            if (daysPassed >= 0) return daysPassed + 1;
        }

        return -1;
    }

    /**
     * Parses a yyyy-MM-dd string in the default time zone and returns the milliseconds of that
     * local midnight as text; bad input throws ParseException.
     */
    public static String dateToTimestamp(String value) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return String.valueOf(sdf.parse(value).getTime());
    }

    /**
     * Formats a millisecond timestamp string as a local yyyy-MM-dd date; a non-numeric string
     * throws NumberFormatException.
     */
    public static String timestampToDate(String timestampString) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Long timestamp = new Long(timestampString);
        return sdf.format(new Date(timestamp));
    }

    /**
     * Resolves the application's label resource; returns null after any failure, for example when
     * the label is not a resource.
     */
    public static synchronized String getAppName(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return context.getResources().getString(info.applicationInfo.labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Falls back to "1.0.0" only when the package cannot be found.
     */
    public static String getVersionName(Context context) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "1.0.0";
        }
        return versionName;
    }

    /**
     * Looks up a manifest meta-data value for the application; returns null when the key or the
     * whole metadata bundle is missing.
     */
    public static Object getMetaData(Context context, String metaKey) {
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Object value = null;
        if (applicationInfo != null && applicationInfo.metaData != null) {
            value = applicationInfo.metaData.get(metaKey);
        }
        return value;
    }

    /**
     * Joins the arguments first and passes them to logDebug as one argument, so no ": " separator
     * is added, and the same debug flags decide whether anything is logged.
     */
    public static void logInfo(String... info) {
        if (info.length > 0) {
            StringBuilder infoStr = new StringBuilder();
            for (String s : info) {
                infoStr.append(s);
            }
            String tag = "GW-CSJS";
            logDebug(tag, infoStr.toString());
        }
    }

    /**
     * Logs nothing unless one of the two debug flags is set. Only the second argument gets a ": "
     * prefix, so ("SdkUtil", "x", "y") logs "SdkUtil: xy", always at info level under the fixed
     * tag and not under the first argument.
     */
    public static void logDebug(String... info) {
        if (!SdkConstants.debugEnabled && !debug) return;
        if (info.length > 0) {
            StringBuilder infoStr = new StringBuilder();
            int i = 0;
            for (String s : info) {
                i++;
                if (i == 2) {
                    infoStr.append(": ").append(s);
                } else {
                    infoStr.append(s);
                }
            }
            String tag = "GW-CSJS";
            Log.i(tag, infoStr.toString());
        }
    }

    /**
     * Joins the pairs in TreeMap key order without URL encoding, which is the form signParams
     * hashes; an empty map gives an empty string.
     */
    public static String buildQueryString(TreeMap<String, String> params) {
        StringBuffer queryStr = new StringBuffer();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            queryStr.append(entry.getKey()).append("=").append(entry.getValue());
            if (iterator.hasNext()) {
                queryStr.append("&");
            }
        }
        return queryStr.toString();
    }

    /**
     * Puts each value as a string; with org.json a null value removes the key instead of storing
     * null, and JSON errors are printed and that key skipped.
     */
    public static String mapToJson(Map<String, String> map) {
        JSONObject jsonObject = new JSONObject();
        for (String key : map.keySet()) {
            try {
                jsonObject.put(key, map.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject.toString();
    }
}
