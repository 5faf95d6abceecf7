/*
 * Gives the app's cache directory path, using external cache storage when Android provides one and
 * the internal cache directory otherwise.
 */
package app.resource;

import android.content.Context;

public class CacheDir {

    public static String getCacheDirPath(Context context) {
        if (context.getExternalCacheDir() == null) {
            return context.getCacheDir().getAbsolutePath();
        } else {
            return context.getExternalCacheDir().getAbsolutePath();
        }
    }
}
