/*
 * Base activity that other screens extend to get permission requests and image or file picking. It
 * builds an ImagePickerProcess in onCreate, then forwards activity results, permission results and
 * saved or restored state to it. Each picked image or file is sent as a local broadcast
 * (EVENT_IMAGE_PICKED or EVENT_FILE_PICKED) that carries the request code and the Bitmap or Uri.
 * Permission requests keep a single PermissionHandler, which is called once every requested
 * permission is granted and is then cleared.
 */
package com.dalterio.onthego;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalterio.onthego.utils.ImagePickerProcess;

public class ROTGActivity extends AppCompatActivity {

    private ImagePickerProcess imagePickerProcess;
    /**
     * The action names and extra keys that receivers must use to read the picker broadcasts.
     */
    public static final String EVENT_IMAGE_PICKED = "_event_image_picked_";
    public static final String EVENT_FILE_PICKED = "_event_file_picked_";
    public static final String PARAM_FILE_REQUEST_CODE = "param_file_request_code";
    public static final String PARAM_IMAGE_DATA = "param_image_data";
    public static final String PARAM_FILE_URI = "param_file_uri";

    /**
     * The persistable variant of onCreate does the same setup as the plain one, so the picker
     * exists whichever variant the system calls.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        initImagePickerProcess();
        if (null != savedInstanceState) {
            handleRestoreInstance(savedInstanceState);
        }
    }

    /**
     * Returns false at the first permission that is not granted. With no arguments the loop is
     * skipped and the result is true.
     */
    public boolean hasPermissions(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // permission is denied
                return false;
            }
        }
        return true;
    }

    /**
     * Only one pending handler is kept, so a second request made before the first result arrives
     * replaces the first handler.
     */
    protected com.dalterio.onthego.utils.PermissionHandler handler;

    public void requestPermission(String permission, com.dalterio.onthego.utils.PermissionHandler handler) {
        String perms[] = new String[1];
        perms[0] = permission;
        requestPermission(perms, handler);
    }

    public void requestPermission(String[] perms, com.dalterio.onthego.utils.PermissionHandler handler) {
        this.handler = handler;
        // A null handler still sends the request, using request code 0.
        ActivityCompat.requestPermissions(this, perms, handler!=null? handler.getPermissionCode() : 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The picker sees every permission result, whatever the request code, before the handler
        // is checked.
        imagePickerProcess.onRequestPermissionsResult(permissions, grantResults);

        if (handler != null) {
            // A single denial drops the handler without calling it. For example, results [GRANTED,
            // DENIED] clear the handler. If the result arrays are empty, the loop runs zero times
            // and the handler is called. The request code is not compared with the handler's code.
            for (int index = 0; index < permissions.length; index++) {
                if (PackageManager.PERMISSION_GRANTED != grantResults[index]) {
                    // permission is denied
                    handler = null;
                    return;
                }
            }
            handler.onPermissionGranted();
            // permission granted
            handler = null;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initImagePickerProcess();
        if (null != savedInstanceState) {
            handleRestoreInstance(savedInstanceState);
        }
    }

    /**
     * Marked CallSuper because subclasses that override this must call super, or the picker never
     * receives the camera or gallery result.
     */
    @CallSuper
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        imagePickerProcess.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        imagePickerProcess.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        handleRestoreInstance(savedInstanceState);
    }

    /**
     * The four flags stay set on the picker and apply to later requests until they are set again.
     */
    public void requestPickImage(int requestCode, boolean cameraAllowed, boolean galleryAllowed, boolean pdfAllowed, boolean videoAllowed) {
        imagePickerProcess.setCameraAllowed(cameraAllowed);
        imagePickerProcess.setGalleryAllowed(galleryAllowed);
        imagePickerProcess.setPDFAllowed(pdfAllowed);
        imagePickerProcess.setVideoAllowed(videoAllowed);
        imagePickerProcess.requestPickImage(requestCode);
    }

    //region Private Methods
    private void initImagePickerProcess() {
        // An anonymous subclass routes the picker's callbacks to this activity's overridable
        // methods.
        imagePickerProcess = new ImagePickerProcess(this) {
            @Override
            public void handleImages(int requestCode, Bitmap bitmap) {
                ROTGActivity.this.handleImages(requestCode, bitmap);
            }

            @Override
            public void handleFile(int requestCode, Uri file){
                ROTGActivity.this.handleFile(requestCode, file);
            }
        };
    }

    /**
     * A hook that subclasses can override. The default sends the broadcast, so an override that
     * does not call super sends none.
     */
    protected void handleImages(int requestCode, Bitmap bitmap) {
        notifyImageReceived(requestCode, bitmap);
    }

    public void handleFile(int requestCode, Uri file){
        notifyFileReceived(requestCode, file);
    }

    /**
     * The broadcast goes through LocalBroadcastManager, so only receivers registered in this
     * process get it, and the Bitmap travels as a Parcelable extra.
     */
    private final void notifyImageReceived(int requestCode, Bitmap bitmap) {
        final Intent intent = new Intent();
        intent.setAction(EVENT_IMAGE_PICKED);
        intent.putExtra(PARAM_FILE_REQUEST_CODE, requestCode);
        intent.putExtra(PARAM_IMAGE_DATA, bitmap);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    private final void notifyFileReceived(int requestCode, Uri file){
        final Intent intent = new Intent();
        intent.setAction(EVENT_FILE_PICKED);
        intent.putExtra(PARAM_FILE_REQUEST_CODE, requestCode);
        intent.putExtra(PARAM_FILE_URI, file);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Installs a process-wide handler for uncaught exceptions. It prints the stack trace,
     * schedules this activity's intent to relaunch through AlarmManager 2000 ms later, and exits
     * the process with status 2.
     */
    private void initDefaultExceptionHandler() {
        final PendingIntent intent = PendingIntent.getActivity(getBaseContext(), 0, new Intent(getIntent()), getIntent().getFlags());
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                e.printStackTrace();    //print stacktrace (for logcat)
                ((AlarmManager) getSystemService(Context.ALARM_SERVICE))
                        .set(AlarmManager.RTC, System.currentTimeMillis() + 2000, intent); //restart this app
                System.exit(2);
            }
        });
    }

    /**
     * Gives the restored bundle back to the picker. It is called from both onCreate and
     * onRestoreInstanceState, so the picker may see the same bundle twice.
     */
    private void handleRestoreInstance(@NonNull Bundle savedInstanceState) {
        imagePickerProcess.onViewStateRestored(savedInstanceState);
    }
    //endregion

}
