/*
 * Dialog base class that lets subclasses ask the hosting ROTGActivity to pick an image, file or
 * video, and receive the result through overridable hooks. A local broadcast receiver is
 * registered when the view is created and removed when it is destroyed. It reads the request code
 * and the bitmap or file URI from each broadcast and forwards them to handleImages or handleFile,
 * and the request code lets one dialog tell apart several pick requests.
 */
package com.dalterio.onthego.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalterio.onthego.ROTGActivity;

public class BaseDialogFragment extends DialogFragment {
    /**
     * Created lazily by getImageReceiver and reset to null on unregister, so each view lifecycle
     * registers a fresh receiver.
     */
    private BroadcastReceiver imageReceiver = null;

    @CallSuper
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        startHandlingImage();
    }

    @CallSuper
    @Override
    public void onDestroyView() {
        // Unregistering before the view goes away keeps results from reaching the hooks after the
        // view is gone.
        stopHandlingImage();
        super.onDestroyView();
    }

    /**
     * Image picks allow camera and gallery; the shortcuts below allow only files, everything but
     * video, or only video.
     */
    protected void requestPickImage(int requestCode) {
        requestPickImage(requestCode, true, true, false, false);
    }

    protected void requestPickFile(int requestCode) {
        requestPickImage(requestCode, false, false, true, false);
    }
    protected void requestPick(int requestCode) {
        requestPickImage(requestCode, true, true, true, false);
    }

    protected void requestPickVideo(int requestCode) {
        requestPickImage(requestCode, false, false, false, true);
    }

    /**
     * Does nothing when the dialog is detached or hosted by another activity type, so the request
     * is dropped without notice.
     */
    protected void requestPickImage(int requestCode, boolean allowCamera, boolean allowGallery, boolean allowFile, boolean allowVideo) {
        if (getActivity() == null || !(getActivity() instanceof ROTGActivity)) return;

        ((ROTGActivity)getActivity()).requestPickImage(requestCode, allowCamera, allowGallery, allowFile, allowVideo);
    }

    private void startHandlingImage() {
        if (getActivity() == null) return;

        IntentFilter filter = new IntentFilter();
        filter.addAction(ROTGActivity.EVENT_IMAGE_PICKED);
        filter.addAction(ROTGActivity.EVENT_FILE_PICKED);

        // The application context yields the same LocalBroadcastManager instance in
        // stopHandlingImage, so unregistering finds this receiver.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext())
                .registerReceiver(getImageReceiver(), filter);
    }

    private void stopHandlingImage() {
        if (getActivity() == null || imageReceiver == null) return;

        LocalBroadcastManager.getInstance(getActivity().getApplicationContext())
                .unregisterReceiver(imageReceiver);
        imageReceiver = null;
    }

    private BroadcastReceiver getImageReceiver() {
        if(imageReceiver == null) {
            imageReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (ROTGActivity.EVENT_IMAGE_PICKED.equals(intent.getAction())) {
                        // Defaults to -1 when the broadcast carries no request code.
                        int requestCode = intent.getIntExtra(ROTGActivity.PARAM_FILE_REQUEST_CODE, -1);
                        Bitmap image = intent.getParcelableExtra(ROTGActivity.PARAM_IMAGE_DATA);
                        handleImages(requestCode, image);
                    } else if(ROTGActivity.EVENT_FILE_PICKED.equals(intent.getAction())) {
                        int requestCode = intent.getIntExtra(ROTGActivity.PARAM_FILE_REQUEST_CODE, -1);
                        Uri fileUri = intent.getParcelableExtra(ROTGActivity.PARAM_FILE_URI);

                        handleFile(requestCode, fileUri);
                    }
                }
            };
        }
        return imageReceiver;
    }

    /**
     * Empty hooks; subclasses override them and check requestCode against the pick they started.
     * image or fileUri is null when the extra is absent.
     */
    public void handleImages(int requestCode, Bitmap image) {
    }

    public void handleFile(int requestCode, Uri fileUri) {
    }
}
