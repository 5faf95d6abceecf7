/*
 * Reads a Java properties file from the app's assets into a string map and wraps it in SdkConfig.
 * loadConfig calls loadAssetProperties, which opens the asset and passes the stream to
 * loadProperties; a failure at either step yields null, which reaches the SdkConfig constructor as
 * it is. externalFileExists and closeQuietly are helpers that stand on their own.
 */
package app.sdk.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import app.config.SdkConfig;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class PropertiesLoader {

    static {
        Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * Null is ignored and close errors are only logged, so cleanup never throws.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable == null) return;
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The path is taken relative to the external storage root.
     */
    public static boolean externalFileExists(String filePathInSdcard) {
        File file = new File(Environment.getExternalStorageDirectory(), filePathInSdcard);
        return file.exists();
    }

    public static SdkConfig loadConfig(Context context, String fileName) {
        Map<String, String> properties = loadAssetProperties(context, fileName);
        return new SdkConfig(properties);
    }

    @SuppressLint("NewApi")
    public static Map<String, String> loadAssetProperties(Context context, String fileName) {
        try {
            InputStream inputStream = context.getAssets().open(fileName);
            return loadProperties(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null on a read error; the reader is closed in every case, which also closes the
     * underlying stream. Keys and values are trimmed, and a key already in the map keeps its first
     * value.
     */
    public static Map<String, String> loadProperties(InputStream inputStream) {
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        BufferedReader reader = new BufferedReader(inputStreamReader);
        Properties properties = new Properties();
        try {
            properties.load(reader);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(reader);
            closeQuietly(inputStreamReader);
        }
        // 30 is only the starting capacity; the map grows with more entries.
        Map<String, String> config = new HashMap<>(30);
        Set<String> keys = properties.stringPropertyNames();
        for (Object k : keys) {
            String key = k.toString().trim();
            String value = properties.getProperty(key).trim();
            if (!config.containsKey(key)) {
                config.put(key, value);
            }
        }
        return config;
    }
}
