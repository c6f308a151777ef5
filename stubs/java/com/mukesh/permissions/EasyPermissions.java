// Stand-in for the permissions library's EasyPermissions (com.mukesh.permissions): checks and asks
// for runtime permissions through ContextCompat / ActivityCompat; the activity forwards the answer to
// onRequestPermissionsResult, which sorts it into granted and denied lists for the listener.
package com.mukesh.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class EasyPermissions {
    private static final int REQUEST_CODE = 1717;

    private final Activity activity;
    private final OnPermissionListener listener;

    private EasyPermissions(Activity activity, OnPermissionListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public boolean hasPermission(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void request(String... permissions) {
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
    }

    public void onRequestPermissionsResult(@NonNull String[] permissions, @NonNull int[] grantResults) {
        if (listener == null) return;
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) granted.add(permissions[i]);
            else denied.add(permissions[i]);
        }
        if (!granted.isEmpty()) listener.onPermissionsGranted(granted);
        if (!denied.isEmpty()) listener.onPermissionsDenied(denied);
        else if (!granted.isEmpty()) listener.onAllPermissionsGranted(granted);
    }

    public static class Builder {
        private Activity activity;
        private OnPermissionListener listener;

        public Builder with(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder listener(OnPermissionListener listener) {
            this.listener = listener;
            return this;
        }

        public EasyPermissions build() {
            return new EasyPermissions(activity, listener);
        }
    }
}
