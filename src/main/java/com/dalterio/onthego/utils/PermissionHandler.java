package com.dalterio.onthego.utils;

/**
 * Permission request made through ROTGActivity.requestPermission: the request code to use and the
 * callback run when the answer grants every permission asked for.
 */
public interface PermissionHandler {

    int getPermissionCode();

    void onPermissionGranted();
}
