/*
 * Base for the app's screen fragments: it inflates the layout a subclass names, binds annotated
 * views, and keeps the root view. It also forwards image, file, video or mixed pick requests to
 * the hosting ROTGActivity. While the view exists, it listens for local broadcasts carrying the
 * picked bitmap or file URI and passes them, with their request code, to handleImages or
 * handleFile. Helpers show short toasts and hide the soft keyboard.
 */
package com.dalterio.onthego.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.CallSuper;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;

import com.dalterio.onthego.ROTGActivity;

public abstract class BaseFragment extends Fragment {
    /**
     * The inflated layout, set in onCreateView.
     */
    protected View rootView;

    /**
     * Created lazily and nulled after unregistering, so each new view registers a new receiver.
     */
    private BroadcastReceiver imageReceiver = null;

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(getLayout(), container, false);
        // Binding happens here, before onViewCreated, so subclasses can use their annotated view
        // fields there.
        ButterKnife.bind(this, v);
        // A clickable root consumes touches on empty space, so they do not fall through to views
        // behind this fragment.
        v.setClickable(true);

        rootView = v;


        return v;
    }

    @CallSuper
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        startHandlingImage();
    }

    @CallSuper
    @Override
    public void onDestroyView() {
        // Unregistered before teardown so handleImages and handleFile are not called for a
        // destroyed view.
        stopHandlingImage();
        super.onDestroyView();
    }

    @LayoutRes
    protected abstract int getLayout();

    protected void toast(@Nullable String message) {
        // Skips a null message or a detached fragment, where requireContext would throw.
        if (message == null || getContext() == null) return;

        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shortcut flags: image allows camera and gallery, file only files, pick all three, video only
     * video.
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
     * Drops the request when the fragment is detached or its activity is not a ROTGActivity.
     */
    protected void requestPickImage(int requestCode, boolean allowCamera, boolean allowGallery, boolean allowFile, boolean allowVideo) {
        if (getActivity() == null || !(getActivity() instanceof ROTGActivity)) return;

        ((ROTGActivity)getActivity()).requestPickImage(requestCode, allowCamera, allowGallery, allowFile, allowVideo);
    }

    protected void hideKeyboard(View view){
        // Any exception, such as getActivity returning null after detach, is caught and ignored,
        // so callers need no checks.
        try {
            InputMethodManager inputManager = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }catch (Exception e){
            e.getMessage();
        }
    }


    private void startHandlingImage() {
        if (getActivity() == null) return;

        IntentFilter filter = new IntentFilter();
        filter.addAction(ROTGActivity.EVENT_IMAGE_PICKED);
        filter.addAction(ROTGActivity.EVENT_FILE_PICKED);

        // The application context yields the same manager instance in stopHandlingImage, so
        // unregistering finds this receiver.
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
                        // A missing request code reads as -1; a missing bitmap or URI is passed on
                        // as null.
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
     * Hooks that do nothing here, for subclasses to override, matching requestCode to the pick
     * they asked for.
     */
    public void handleImages(int requestCode, Bitmap image) {

    }

    public void handleFile(int requestCode, Uri file) {

    }
}
