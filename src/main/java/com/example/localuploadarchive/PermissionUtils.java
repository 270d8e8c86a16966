/*
 * Maps the two codes to Android permission names. Codes already granted, or denied when request is
 * false, are reported through PermissionGrant at once; the others go to one system dialog, whose
 * answer reaches the activity's onRequestPermissionsResult rather than this class.
 */
package com.example.localuploadarchive;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks and requests runtime permissions by code: 1 is reading and 7 writing external storage.
 */
public class PermissionUtils {
    public interface PermissionGrant {
        void onPermissionSuccessed(int requestCode);

        void onPermissionFailed(int requestCode);
    }

    private static String getPermission(int requestCode) {
        switch (requestCode) {
            case 1:
                return Manifest.permission.READ_EXTERNAL_STORAGE;
            case 7:
                return Manifest.permission.WRITE_EXTERNAL_STORAGE;
            default:
                // In requestMultiPermissions this stops the loop after the earlier codes were
                // already reported.
                throw new IllegalArgumentException("unknown permission code " + requestCode);
        }
    }

    public static boolean checkSelfPermission(Context context, int requestCode) {
        return context.checkSelfPermission(getPermission(requestCode)) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Reports each granted code to grant at once. The missing ones are requested from the user
     * in one dialog when request is true, and reported as failed when it is false.
     */
    public static void requestMultiPermissions(Activity activity, int[] requestCodes, PermissionGrant grant, boolean request) {
        List<String> missing = new ArrayList<>();
        for (int requestCode : requestCodes) {
            // Granted codes are reported even when request is true, so success for some codes can
            // arrive before the dialog for the rest.
            if (checkSelfPermission(activity, requestCode)) {
                grant.onPermissionSuccessed(requestCode);
            } else if (request) {
                missing.add(getPermission(requestCode));
            } else {
                grant.onPermissionFailed(requestCode);
            }
        }
        if (!missing.isEmpty()) {
            // The whole dialog uses the first code as its request code. For example, {1, 7} with
            // both missing asks for read and write in that order under code 1.
            activity.requestPermissions(missing.toArray(new String[0]), requestCodes[0]);
        }
    }
}
