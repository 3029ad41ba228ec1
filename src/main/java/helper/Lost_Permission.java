package helper;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * This class is used as helper to interact with the permission system of android.
 */
public class Lost_Permission {
    /**
     * Request the permission to use the internet connection
     * @param activity activity where the permission should be request from
     */
    public static void requestInternetPermission(Activity activity) {
        // INTERNET is a normal permission that is usually granted at install. The check above then
        // skips the request entirely.
        requestPermission(activity, Manifest.permission.INTERNET);
    }

    /**
     * Request the permission to read the external storage to the user.
     * @param activity activity where the permission should be request from
     */
    public static void requestReadExternalStoragePermission(Activity activity) {
        requestPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Request the permission to write the external storage to the user.
     * @param activity activity where the permission should be request from
     */
    public static void requestWriteExternalStoragePermission(Activity activity) {
        requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Check if the permission is still missing.
     * @param activity Activity that was used to request the permission.
     * @param permission The permission type.
     * @return {@code true} if the permission was not granted else {@code false}
     */
    private static boolean checkPermission(Activity activity, String permission) {
        boolean permissionMissing = false;
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionMissing = true;
        }
        return permissionMissing;
    }

    /**
     * Request a specific permission to the user if it is not granted yet.
     * @param activity Activity which should request the permission from the user.
     * @param permission The permission type.
     */
    private static void requestPermission(Activity activity, String permission) {
        if (checkPermission(activity, permission)) {
            // The request code is always 0 for every permission. A result callback cannot tell
            // which of these requests it answers by code alone. The call only starts the request
            // and returns at once, so the permission may still be missing when this method
            // returns.
            ActivityCompat.requestPermissions(activity, new String[]{ permission		}, 0);
        }
    }
}
