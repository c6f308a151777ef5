/*
 * Shows one image from a URL in a dialog with no title, stretched to the screen width; Picasso
 * loads it into the layout's root ImageView. The URL travels in the arguments. The dismiss
 * listener is a plain field set by newInstance, so it is not kept across recreation unless the
 * host activity implements Listener. When the dialog closes, the listener, if any, is told before
 * the normal dismiss handling runs.
 */
package com.dalterio.onthego;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.squareup.picasso.Picasso;

public class ZoomImageFragment extends DialogFragment {

    String img_url;

    public interface Listener {
        public void onDismiss();
    }

    Listener listener;

    public static ZoomImageFragment newInstance(String img_url, Listener listener){
        ZoomImageFragment fragment = new ZoomImageFragment();
        Bundle args = new Bundle();
        args.putString("img_url", img_url);
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The URL comes from the arguments; after recreation the listener is the host, if any.
        if (getArguments() != null) {
            img_url = getArguments().getString("img_url");
        }
        // The savedInstanceState check limits this fallback to a recreated fragment; a new one
        // keeps whatever newInstance set, even null.
        if (listener == null && savedInstanceState != null && getActivity() instanceof Listener) {
            listener = (Listener) getActivity();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The feature request has to come before the dialog gets any content, so it is made right
        // after the dialog is created.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Makes the dialog span the screen width, while its height follows the image.
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_zoom,container,false);
        // The cast needs the layout's root view to be an ImageView.
        ImageView zoomImage=(ImageView) view;
        Picasso.get().load(img_url).into(zoomImage);
        return view;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        if(listener != null) {
            listener.onDismiss();
        }
        super.onDismiss(dialog);
    }
}
