/*
 * Both checkPermissionArray overloads use missing() to keep only the permissions not yet granted,
 * and request just those. The answer arrives later in the Activity's or Fragment's
 * onRequestPermissionsResult under the same reqCode, where verifyPermissions reads the grant
 * results.
 */
package com.neusoft.gopaylz.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: true when all are granted, else the missing ones are requested (with reqCode).
 */
public class PermissionUtils {

    public static boolean checkPermissionArray(Activity activity, String[] permissions, int reqCode) {
        String[] missing = missing(activity, permissions);
        if (missing.length == 0) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, missing, reqCode);
        return false;
    }

    public static boolean checkPermissionArray(Fragment fragment, String[] permissions, int reqCode) {
        // requireContext throws when the fragment is not attached, so call this only while it is.
        String[] missing = missing(fragment.requireContext(), permissions);
        if (missing.length == 0) {
            return true;
        }
        // Fragment.requestPermissions sends the result to the fragment itself rather than to its
        // Activity.
        fragment.requestPermissions(missing, reqCode);
        return false;
    }

    public static boolean verifyPermissions(int[] grantResults) {
        // A null or empty array counts as not granted.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static String[] missing(Context context, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        // The callers' order is kept. An empty array means every permission is held, so an empty
        // input returns true at once without any request.
        return missing.toArray(new String[0]);
    }
}
