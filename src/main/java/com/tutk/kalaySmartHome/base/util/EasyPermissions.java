/*
 * Wraps the support-library permission calls into one flow. hasPermissions checks, and
 * requestPermissions asks directly or after a rationale dialog. onRequestPermissionsResult splits
 * the system's answer and reports each non-empty group to the callbacks.
 * checkDeniedPermissionsNeverAskAgain offers the settings screen for permissions the system will
 * no longer prompt for. The activity given to requestPermissions must implement
 * PermissionCallbacks, because the cancel button casts it.
 */
package com.tutk.kalaySmartHome.base.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permissions: check, ask (with a rationale when the system advises one), sort the answer
 * into granted and denied, and send the user to the app's settings when a permission was denied
 * for good. The settings screen reports back under SETTINGS_REQ_CODE.
 */
public class EasyPermissions {

    /**
     * Request code of the settings screen opened below, so the caller's onActivityResult can
     * recognise the return.
     */
    public static final int SETTINGS_REQ_CODE = 16061;

    public interface PermissionCallbacks {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    /**
     * True only when every permission is granted; with no permissions given it returns true.
     */
    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(final Activity activity, String rationale, final int requestCode, final String... perms) {
        boolean showRationale = false;
        for (String perm : perms) {
            // One permission that advises a rationale is enough to show the dialog for the whole
            // set.
            showRationale = showRationale || ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
        }
        if (!showRationale) {
            // When no rationale is advised, the system prompt appears at once.
            ActivityCompat.requestPermissions(activity, perms, requestCode);
            return;
        }
        new AlertDialog.Builder(activity).setMessage(rationale)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(activity, perms, requestCode);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    // Cancelling reports every requested permission as denied under the same
                    // request code, without asking the system.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((PermissionCallbacks) activity).onPermissionsDenied(requestCode, Arrays.asList(perms));
                    }
                }).show();
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, PermissionCallbacks callbacks) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // permissions and grantResults are read by the same index, so they must be the same
        // length. Example: [CAMERA, RECORD_AUDIO] with [GRANTED, DENIED] gives
        // onPermissionsGranted([CAMERA]) and then onPermissionsDenied([RECORD_AUDIO]).
        for (int i = 0; i < permissions.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
        }
        // Granted is reported before denied, and an empty group makes no call.
        if (!granted.isEmpty()) {
            callbacks.onPermissionsGranted(requestCode, granted);
        }
        if (!denied.isEmpty()) {
            callbacks.onPermissionsDenied(requestCode, denied);
        }
    }

    /**
     * When one of the denied permissions may no longer be asked for, shows the rationale with a
     * button that opens the app's settings. Returns whether it did.
     */
    public static boolean checkDeniedPermissionsNeverAskAgain(final Activity activity, String rationale, int positiveButton,
            int negativeButton, DialogInterface.OnClickListener negativeListener, List<String> deniedPerms) {
        for (String perm : deniedPerms) {
            // For a permission just denied, no advised rationale means the user chose not to be
            // asked again, so only the settings screen can grant it.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                new AlertDialog.Builder(activity).setMessage(rationale)
                        .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package", activity.getPackageName(), null));
                                activity.startActivityForResult(intent, SETTINGS_REQ_CODE);
                            }
                        })
                        .setNegativeButton(negativeButton, negativeListener).show();
                // One dialog is shown, for the first such permission found. False means every
                // denied permission can still be asked for normally, including when the list is
                // empty.
                return true;
            }
        }
        return false;
    }
}
