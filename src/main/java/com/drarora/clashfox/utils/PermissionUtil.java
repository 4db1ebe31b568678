package com.drarora.clashfox.utils;

import android.content.pm.PackageManager;

public final class PermissionUtil {

    private PermissionUtil() {
        throw new AssertionError();
    }

    /**
     * True only when there is at least one result and every requested permission was granted.
     * An empty array means the request was cancelled.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        if (grantResults == null || grantResults.length < 1) {
            return false;
        }

        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
