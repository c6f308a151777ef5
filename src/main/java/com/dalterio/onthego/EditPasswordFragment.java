/*
 * Shows a dialog that changes the signed-in user's password after checking the current one. The
 * isRiderApp flag, read from the fragment arguments, decides whether the current Rider or Driver
 * record is read and saved. A submit first runs Helper.validate on both fields, then
 * Helper.checkPassword against the stored password, and then saves the new password in the
 * background. A successful save also stores the encrypted password in the default shared
 * preferences, tells the listener and closes the dialog.
 */
package com.dalterio.onthego;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputEditText;
import com.parse.ParseException;
import com.parse.SaveCallback;
import com.dalterio.onthego.entities.Driver;
import com.dalterio.onthego.entities.Rider;

import java.util.ArrayList;
import java.util.List;

public class EditPasswordFragment extends DialogFragment {

    private OnFragmentInteractionListener mListener;

    boolean isRiderApp = false;

    TextInputEditText input_current_password, input_new_password;
    Button btn_submit;

    private List<View> compulsoryFields = new ArrayList<>();

    public EditPasswordFragment() {

    }

    /**
     * The flag goes into the arguments so it survives recreation; the listener is held only in a
     * field and is lost then.
     */
    public static EditPasswordFragment newInstance(boolean isRiderApp, OnFragmentInteractionListener listener) {
        EditPasswordFragment f = new EditPasswordFragment();

        Bundle args = new Bundle();
        args.putBoolean("isRiderApp", isRiderApp);
        f.setArguments(args);
        f.mListener = listener;

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Drops the dialog title bar so only the inflated layout shows.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = getDialog().getWindow();
        window.getAttributes();
        // A transparent window background lets the layout draw its own edges; the width fills the
        // screen and the height follows the content.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog d = getDialog();
        if (d != null) {
            // The layout is set again on start because the dialog window is showing by then; d is
            // null when the fragment is not shown as a dialog.
            d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the flag comes from the arguments and the listener is the host.
        if (getArguments() != null) {
            isRiderApp = getArguments().getBoolean("isRiderApp");
        }
        // Falls back to the host activity only when newInstance supplied no listener.
        if (mListener == null && getActivity() instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_password, container, false);

        setUpComponents(view);
        // Must follow setUpComponents, which assigns btn_submit.
        updateComponentValues();

        return view;
    }

    void setUpComponents(View view) {

        input_current_password = (TextInputEditText) view.findViewById(R.id.input_current_password);
        input_new_password = (TextInputEditText) view.findViewById(R.id.input_new_password);
        btn_submit = (Button) view.findViewById(R.id.btn_submit);

        // Both inputs must pass Helper.validate before the password check runs.
        compulsoryFields.add(input_current_password);
        compulsoryFields.add(input_new_password);

    }

    void updateComponentValues() {

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(Helper.validate(compulsoryFields)){

                    // The stored password comes from the current Rider or Driver, according to
                    // isRiderApp.
                    String password = isRiderApp ? Rider.getCurrentRider().getPassword() : Driver.getCurrentDriver().getPassword();
                    if(!Helper.checkPassword(input_current_password.getText().toString(), password)){
                        // On a mismatch the error shows on the current-password field and nothing
                        // is saved.
                        input_current_password.setError("Incorrect Password");
                        input_current_password.requestFocus();
                        return;
                    }

                    updatePassword(input_new_password.getText().toString());
                }

            }
        });

    }

    private void updatePassword(final String password) {
        if (isRiderApp) {
            // The new password is set on the local record before saving; the saved preference
            // changes only after the save succeeds.
            Rider.getCurrentRider().setPassword(password);
            Rider.getCurrentRider().saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        saveCredentialForAutoLogin(password);
                        mListener.onProfileUpdated();
                        dismiss();
                    } else {
                        // On failure only a toast is shown and the dialog stays open.
                        Helper.showErrorToast(getActivity());
                    }
                }
            });
        } else {
            Driver.getCurrentDriver().setPassword(password);
            Driver.getCurrentDriver().saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        saveCredentialForAutoLogin(password);
                        mListener.onProfileUpdated();
                        dismiss();
                    } else {
                        Helper.showErrorToast(getActivity());
                    }
                }
            });
        }
    }

    private void saveCredentialForAutoLogin(String password) {
        // Rider and driver builds store the encrypted password under separate keys, so each keeps
        // its own auto-login value.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(
                getActivity());
        if (isRiderApp) {
            sharedPref.edit().putString("last_logged_user_password", Helper.encrypt(password)).apply();
        } else {
            sharedPref.edit().putString("last_logged_driver_password", Helper.encrypt(password)).apply();
        }
    }

    public interface OnFragmentInteractionListener {
        void onProfileUpdated();
    }
}
