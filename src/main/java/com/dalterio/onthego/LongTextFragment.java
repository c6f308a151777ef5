/*
 * Shows a title and a body text in the fragment_longtext layout. newInstance stores both strings
 * on fields, and onCreateView copies them into the two TextViews each time the view is built. The
 * strings are held only in fields, not in the arguments bundle, so they exist only on the instance
 * that newInstance created.
 */
package com.dalterio.onthego;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class LongTextFragment extends Fragment {
    String strTitle;
    String bodyText;

    public LongTextFragment() {
        // Required empty public constructor
    }

    /**
     * The strings are kept on the instance rather than in setArguments, so an instance made
     * through the empty constructor shows null text.
     */
    public static LongTextFragment newInstance(String strTitle, String bodyText) {
        LongTextFragment fragment = new LongTextFragment();
        fragment.strTitle = strTitle;
        fragment.bodyText = bodyText;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_longtext, container, false);

        TextView title = (TextView) view.findViewById(R.id.title);
        TextView body = (TextView) view.findViewById(R.id.body);

        title.setText(strTitle);
        body.setText(bodyText);

        return view;
    }

    Listener listener;

    public interface Listener { void onTermsAccepted(); }
}
