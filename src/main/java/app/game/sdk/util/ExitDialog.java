package app.game.sdk.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.push.PermissionHelper;
import app.sdk.core.ResourceUtil;

/**
 * The shell's small system dialogs: the exit confirmation, and the notification-permission
 * rationale; also opens a URI outside the game.
 */
public class ExitDialog {

    /**
     * Asks before leaving the game; yes ends the process like the shell's other exits.
     */
    public static void show(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(ResourceUtil.getString(activity, "exit_message"))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // System.exit(0) ends the whole process at once, so the lifecycle
                        // callbacks of this and other activities may not run. Cancel only
                        // dismisses the dialog.
                        activity.finish();
                        System.exit(0);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Tells why the game posts notifications; yes asks for the permission again (request 20011).
     */
    public static void showRationale(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(ResourceUtil.getString(activity, "notification_rationale"))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The activity's onRequestPermissionsResult sees this request as code
                        // 20011, so the code must match what it checks. Cancel only closes the
                        // dialog.
                        PermissionHelper.getInstance().requestPermissions(activity,
                                new String[]{Manifest.permission.POST_NOTIFICATIONS}, 20011);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static void openUri(Activity activity, String uri) {
        // Throws ActivityNotFoundException when no app handles the URI. A null uri throws in
        // Uri.parse.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }
}
