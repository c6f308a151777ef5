/*
 * Inflates a placeholder layout and shows the message passed to newInstance in its text view; the
 * title is only stored.
 */
package com.dalterio.onthego;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class EmptyFragment extends Fragment {

    String str_title, str_message;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public EmptyFragment() {
    }

    /**
     * The values are kept only in fields, not in arguments, so an instance created through the
     * empty constructor shows an empty message.
     */
    @SuppressWarnings("unused")
    public static EmptyFragment newInstance(String str_title, String str_message) {
        EmptyFragment fragment = new EmptyFragment();
        fragment.str_title = str_title;
        fragment.str_message = str_message;
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false, so the container adds the view itself.
        View view = inflater.inflate(R.layout.content_empty, container, false);

        TextView txt_message = (TextView) view.findViewById(R.id.message);

        txt_message.setText(str_message);

        return view;
    }

}
