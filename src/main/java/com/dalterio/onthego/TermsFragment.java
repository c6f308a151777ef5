/*
 * Shows the terms in a dialog, with an optional custom title and an optional Agree button. Three
 * factories set it up: listener only with no arguments, title plus listener, or title plus a
 * show-button flag with no listener. onCreate reads the arguments into fields, and onCreateView
 * applies them. Agree calls the listener, if one is set, and then dismisses.
 */
package com.dalterio.onthego;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

public class TermsFragment extends DialogFragment {
	/**
	 * Defaults to true so the listener-only factory, which sets no arguments, still shows Agree.
	 */
	boolean showAgreementButton = true;
	String titleText;
	Listener listener;

	public interface Listener{
		public void onTermsAccepted();
	}


	/**
	 * No arguments are set, so titleText stays null and the layout's own title text is kept.
	 */
	public static TermsFragment newInstance(Listener listener) {
		TermsFragment fragment = new TermsFragment();
		fragment.listener = listener;
		return fragment;
	}

	public static TermsFragment newInstance(String title, Listener listener) {
		TermsFragment fragment = new TermsFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		fragment.setArguments(args);
		fragment.listener = listener;
		return fragment;
	}

	/**
	 * No listener is set here, so on first creation Agree only dismisses; a host activity is
	 * picked up only after recreation.
	 */
	public static TermsFragment newInstance(String title, boolean showAgreementButton) {
		TermsFragment fragment = new TermsFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putBoolean("showAgreementButton", showAgreementButton);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Title and button come from the arguments; after recreation the listener is the host, if any.
		if (getArguments() != null) {
			titleText = getArguments().getString("title");
			// Missing key reads as true, as with the title-plus-listener factory.
			showAgreementButton = getArguments().getBoolean("showAgreementButton", true);
		}
		if (listener == null && savedInstanceState != null && getActivity() instanceof Listener) {
			listener = (Listener) getActivity();
		}
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Disable the Title
		Dialog dialog =  super.onCreateDialog(savedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Window window = getDialog().getWindow();
		window.getAttributes();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void onStart() {
		super.onStart();

		Dialog dialog = getDialog();
		
		// getDialog() is null when the fragment is not shown as a dialog, so sizing is skipped
		// then.
		if (dialog != null)
	    {
	        int width = ViewGroup.LayoutParams.MATCH_PARENT;
	        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
	        dialog.getWindow().setLayout(width, height);
	    }
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


		View view = inflater.inflate(R.layout.fragment_terms, container, false);

		TextView title = (TextView) view.findViewById(R.id.title);
		TextView tnc = (TextView) view.findViewById(R.id.tnc);
		// A null or empty title leaves the layout's default text in place.
		if(titleText!=null && titleText.length() > 0){
			title.setText(titleText);
		}

		Button btn_agree = (Button) view.findViewById(R.id.btn_agree);
		// When the button is hidden, no click listener is attached, so onTermsAccepted cannot fire
		// from this view.
		if(showAgreementButton){
			btn_agree.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listener!=null){
						listener.onTermsAccepted();
					}
					dismiss();
				}
			});
			btn_agree.setVisibility(View.VISIBLE);
		} else {
			btn_agree.setVisibility(View.GONE);
		}

		return view;
	}
}
