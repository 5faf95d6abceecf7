/*
 * Map of SDK settings as strings, with getters for a few fixed keys. getValue returns an empty
 * string for an absent key, so the host and encrypt-key getters give "" rather than null when the
 * key was never set.
 */
package app.config;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class SdkConfig {
    public Map<String, String> values = new HashMap<String, String>();
    public SdkConfig(){

    }
    public String getEncryptKey(){
        return getValue("yxd_encrypt_key");
    }
    public boolean hasEncryptKey(){
        // TextUtils.isEmpty treats null and "" alike, so this is true only for a stored, non-empty
        // value.
        return ! TextUtils.isEmpty(getEncryptKey());
    }
    /**
     * Copies each entry through put; a null source leaves the map empty.
     */
    public SdkConfig(Map<String, String> src){
        if (src != null){
            for (String key: src.keySet()){
                put(key, src.get(key));
            }
        }
    }

    public String getValue(String key){
        if (values.containsKey(key)){
            return values.get(key);
        }else{
            return "";
        }
    }

    /**
     * One "key=value" line per entry, in HashMap iteration order, which is unspecified.
     */
    public String toString(){
        StringBuilder sb = new StringBuilder();
        for (String k: values.keySet()){
            sb.append(k).append("=").append(values.get(k)).append("\n");
        }
        return sb.toString();
    }
    public String getHost(){
        return  getValue("YXD_HOST");
    }
    public void put(String key,String value){
        values.put(key,value);
    }
    public String getSecondHost(){
        return getValue("YXD_SECOND_HOST");
    }
}
