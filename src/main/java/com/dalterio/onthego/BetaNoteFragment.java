/*
 * Dialog fragment whose two buttons share one dismissing listener: onCreateView inflates the
 * layout and lets ButterKnife fill the button fields, and onViewCreated, which runs after it,
 * attaches the listener.
 */
package com.dalterio.onthego;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * Note about the beta version of the app; either button closes it.
 */
public class BetaNoteFragment extends DialogFragment {

    @BindView(R.id.btn_close)
    View btn_close;
    @BindView(R.id.btn_get_started)
    View btn_get_started;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_beta_note, container, false);
        // This must run before onViewCreated reads btn_close and btn_get_started, which stay null
        // until they are bound.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // One listener serves both buttons, so they behave the same.
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        btn_close.setOnClickListener(close);
        btn_get_started.setOnClickListener(close);
    }
}
