/*
 * Reads a deep link, a gclid and a timestamp from a private preferences file and reports them
 * through SdkWrapper, together with package, device and IP details. init must run first: it opens
 * the preferences, builds the change listener and reports any link already stored.
 * registerListener and unregisterListener then attach and detach that listener. The listener and
 * init both report through reportDeepLink, which fills the shared parameters map that getParams
 * returns.
 */
package app.deeplink;

import android.content.Context;
import android.content.SharedPreferences;

import app.game.sdk.SdkWrapper;
import app.game.sdk.GameConfig;
import app.game.sdk.GameHelper;

import java.text.DecimalFormat;
import java.util.TreeMap;

/**
 * Holds the deferred deep link read from a private preferences file and forwards it with device
 * details through SdkWrapper; obtain through getInstance.
 */
public class DeepLinkManager{

    public static DeepLinkManager instance; //实例
    public SharedPreferences preferences;
    public SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
    public Context context = null;
    /**
     * Sorted by key and reused across reports; each report overwrites the same six keys instead of
     * building a new map.
     */
    public final TreeMap<String,String> parameters = new TreeMap<>();
    /**
     * Set only by the change listener, so a later init call skips reporting the stored link again.
     */
    public Boolean deeplinkHandled = false;
    public synchronized static DeepLinkManager getInstance(){
        if(instance == null){
            instance = new DeepLinkManager();
        }
        return instance;
    }

    public void init(Context context){
        this.context = context;
        preferences = context.getSharedPreferences("google.analytics.deferred.deeplink.prefs", Context.MODE_PRIVATE);
        preferenceListener = (sharedPreferences, key) -> {
            if("deeplink".equals(key)){
                String deeplink = sharedPreferences.getString(key, "");
                String gclid = sharedPreferences.getString("gclid", "");
                // The timestamp is kept as the raw bits of a double inside a long; with no stored
                // value it decodes to 0.0.
                Double timestamp = Double.longBitsToDouble(preferences.getLong("timestamp",0));
                DecimalFormat df = new DecimalFormat("#.000");
                String t = df.format(timestamp);
                // 整数部分拼接三位小数
                String t1 = t.substring(t.length()-3,t.length());
                // Joins the integer part with the three formatted decimals: 1234.5678 formats to
                // 1234.568, so t1 is 568 and the result is 1234568.
                reportDeepLink(deeplink,gclid,timestamp.intValue()+t1);
                //已处理
                deeplinkHandled = true;
            }
        };
        if(deeplinkHandled) return;
        String deeplink = preferences.getString("deeplink", "");
        if(!deeplink.isEmpty()){
            String gclid = preferences.getString("gclid", "");
            Double timestamp = Double.longBitsToDouble(preferences.getLong("timestamp",0));
            DecimalFormat df = new DecimalFormat("#.000");
            String t = df.format(timestamp);
            // 整数部分拼接三位小数
            String t1 = t.substring(t.length()-3,t.length());
            reportDeepLink(deeplink,gclid,timestamp.intValue()+t1);
        }
    }

    public void registerListener(){
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    public void unregisterListener(){
        preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }

    public void reportDeepLink(String deeplink,String gclid,String t){
        parameters.put("googleddl",deeplink);
        parameters.put("gclid",gclid);
        parameters.put("timestamp",t);
        parameters.put("package_id", GameConfig.urlMap.get("packageId"));
        parameters.put("device_id",GameHelper.getDeviceId(context));
        parameters.put("ip", GameHelper.getIpAddress(context));
        SdkWrapper.getInstance().reportGoogleDdl(parameters);
    }

    public TreeMap getParams() {
        return parameters;
    }
}
