package cn.quaderex.qrcode.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Checks and requests runtime permissions. Requests go through EasyPermissions, so the result
 * comes back to the activity's EasyPermissions.PermissionCallbacks.
 */
public class PermissionUtils {

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissions(Activity activity, String rationale, int requestCode, String[] permissions) {
        EasyPermissions.requestPermissions(activity, rationale, requestCode, permissions);
    }

    /**
     * A permission refused for good can only be given in the system settings, so the user is
     * offered to open the app's settings page there; any other refusal just ends the request.
     */
    public static void handlePermissionsDenied(final Activity activity, List<String> perms) {
        if (activity.isFinishing() || !EasyPermissions.somePermissionPermanentlyDenied(activity, perms)) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("权限被拒绝")
                .setMessage("缺少必要权限，请在设置中打开")
                .setNegativeButton("取消", null)
                .setPositiveButton("去设置", (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(intent);
                })
                .show();
    }
}
