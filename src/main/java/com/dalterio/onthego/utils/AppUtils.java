package com.dalterio.onthego.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class AppUtils {

    /**
     * Before Android M drawing over other apps needs no user grant.
     */
    public static boolean isDrawOverlaysEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }
}
