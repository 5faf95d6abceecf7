package app.push;

import android.app.Activity;

/**
 * Asks for runtime permissions; the result comes back through the activity's
 * onRequestPermissionsResult with the given request code.
 */
public class PermissionHelper {
    public static PermissionHelper instance;

    /**
     * Synchronized, so threads that race on the first call still share one instance.
     */
    public static synchronized PermissionHelper getInstance() {
        if (instance == null) {
            instance = new PermissionHelper();
        }
        return instance;
    }

    public void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Activity.requestPermissions exists only from API 23 on.
        activity.requestPermissions(permissions, requestCode);
    }
}
