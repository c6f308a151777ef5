package com.dalterio.onthego;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * Tells the rider the installed app is too old and opens the store link. It cannot be cancelled,
 * so the screen behind it stays blocked.
 */
public class UpdateAppFragment extends DialogFragment {
    private static final String ARG_APP_LINK = "arg_app_link";

    public static UpdateAppFragment newInstance(String appLink) {
        UpdateAppFragment fragment = new UpdateAppFragment();
        Bundle args = new Bundle();
        args.putString(ARG_APP_LINK, appLink);
        fragment.setArguments(args);
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_update_app, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final String appLink = getArguments() != null ? getArguments().getString(ARG_APP_LINK) : null;
        view.findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays up: coming back without updating still finds the app blocked.
                if (Helper.isValid(appLink)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appLink)));
                }
            }
        });
    }
}
