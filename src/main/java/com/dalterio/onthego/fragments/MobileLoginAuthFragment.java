/*
 * Phone-number login screen. The rider flag arrives through fragment arguments and selects both
 * the registration link text and the login API mode. Tapping next validates the number, then
 * either builds a LoginRequest with a fixed code for debug test numbers, or calls
 * APIHelper.mobileLogin and uses the returned string as the code. Both paths hand the request and
 * the keep-signed-in choice to the host's AuthCallback. Six taps on the environment button open a
 * dialog that switches the backend environment postfix.
 */
package com.dalterio.onthego.fragments;

import android.content.DialogInterface;
import android.helper.PhoneNumberEditText;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;

import com.dalterio.onthego.APIHelper;
import com.dalterio.onthego.Config;
import com.dalterio.onthego.Helper;
import com.dalterio.onthego.R;
import com.dalterio.onthego.entities.LoginRequest;
import com.dalterio.onthego.listeners.TaskCallback;
import com.dalterio.onthego.utils.AppEnvironment;
import com.dalterio.onthego.utils.PreferencesHelper;

public class MobileLoginAuthFragment extends BaseAuthFragment {
    private static final String TAG = "MobileLoginAuthFragment";
    /**
     * Argument key shared by newInstance and onCreate.
     */
    private static final String KEY_IS_RIDER_APP = "is_rider_app";

    @BindView(R.id.txt_register)
    TextView txt_register;
    @BindView(R.id.edit_contact)
    PhoneNumberEditText edit_contact;
    @BindView(R.id.btn_next)
    Button btn_next;
    @BindView(R.id.keep_signed_in)
    CheckBox keep_signed_in;
    @BindView(R.id.btn_env)
    View btn_env;

    /**
     * Read from the arguments in onCreate, so it stays false when the fragment was created without
     * newInstance.
     */
    boolean isRiderApp;

    /**
     * Counts taps on btn_env since the dialog last opened.
     */
    private int envKeyCounter = 0;

    /**
     * Storing the flag in arguments lets it survive the system re-creating the fragment, which a
     * constructor parameter would not.
     */
    public static MobileLoginAuthFragment newInstance(boolean isRiderApp) {
        MobileLoginAuthFragment fragment = new MobileLoginAuthFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_IS_RIDER_APP, isRiderApp);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            isRiderApp = getArguments().getBoolean(KEY_IS_RIDER_APP);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(isRiderApp){
            txt_register.setText(getString(R.string.str_registration_link));
        } else {
            txt_register.setText(getString(R.string.msg_join_now));
        }

        txt_register.setOnClickListener(v -> {
            // callback is set in onAttach, so it is non-null while the view exists.
            callback.onRegistrationRequested();
        });

        // Prefills the number that last logged in, when a valid one is stored.
        String phoneNumber = PreferencesHelper.getInstance().getLastLoggedUserPhoneNumber();
        if (Helper.isValid(phoneNumber)) {
            edit_contact.setPhoneNumber(phoneNumber);
        }

        btn_env.setOnClickListener(v -> handleEnvironmentButtonClick());

        btn_next.setOnClickListener(v ->
        {
            hideKeyboard(v);
            handleNextButtonClicked();
        });
    }

    private void handleEnvironmentButtonClick() {
        // Taps one to five only count; the sixth tap makes the counter 6, which exceeds 5, so it
        // resets to 0 and opens the dialog.
        envKeyCounter += 1;

        if (envKeyCounter > 5) {
            envKeyCounter = 0;

            showEnvironmentSelectionDialog();
        }
    }

    private void handleNextButtonClicked() {
        // Invalid input returns with no feedback from this method; the edit text decides what is
        // valid.
        if (!edit_contact.isValid())
            return;
        final String phoneNumber = edit_contact.getPhoneNumber();

        // Test numbers are matched only in debug builds, so release builds always go through the
        // API.
        if (isTestNumber(phoneNumber)) {
            // Clears any progress indicator left open by an earlier request.
            Helper.hideProgress();

            LoginRequest loginRequest = new LoginRequest();
            loginRequest.setPhone(phoneNumber);
            // Uses a fixed code instead of asking the server.
            loginRequest.setOtp("00000");

            callback.onMobileLoginOTPSent(loginRequest, keep_signed_in.isChecked());
        } else {
            Helper.showProgress(getContext(), getString(R.string.verifying), false);
            APIHelper.mobileLogin(phoneNumber, isRiderApp, new TaskCallback<String>() {
                @Override
                public void onTaskSuccess(String response) {
                    // The response can arrive after the fragment detaches; callback is null by
                    // then and the UI is gone, so the result is dropped.
                    if (getContext() == null) return;

                    Helper.hideProgress();
                    LoginRequest loginRequest = new LoginRequest();
                    loginRequest.setPhone(phoneNumber);
                    // The server's response string becomes the one-time code for the next step.
                    loginRequest.setOtp(response);

                    callback.onMobileLoginOTPSent(loginRequest, keep_signed_in.isChecked());
                }

                @Override
                public void onNoConnection() {
                    if (getContext() != null) {
                        Helper.hideProgress();
                        Helper.showErrorToast(getActivity(), "Connection Error", "Please check your connection and try again");
                    }
                }

                @Override
                public void onTaskFailed(Exception ex) {
                    if (getContext() == null) return;

                    // Shows the exception message, or nothing when it is null, then clears the
                    // progress indicator.
                    toast(ex.getMessage());
                    Helper.hideProgress();
                }
            });
        }
    }

    /**
     * Tapping an item saves the postfix to preferences and to Config at once; OK and Cancel only
     * close the dialog, so Cancel does not undo a choice.
     */
    private void showEnvironmentSelectionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Select AppEnvironment");

        ArrayAdapter<AppEnvironment> arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.select_dialog_singlechoice);
        arrayAdapter.addAll(AppEnvironment.values());
        builder.setTitle("Select Room");
        // Preselects the entry matching the current Config postfix.
        builder.setSingleChoiceItems(arrayAdapter, getSelectedEnvironmentIndex(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which indexes the same values() order the adapter was filled with.
                AppEnvironment environment = AppEnvironment.values()[which];
                PreferencesHelper.getInstance().setEnvironmentPostfix(environment.getPostfix());
                Config.environmentPostfix = environment.getPostfix();
            }
        });
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Scans values() for the current postfix and returns 0, the first environment, when none
     * matches.
     */
    private int getSelectedEnvironmentIndex() {
        for (int i = 0; i < AppEnvironment.values().length; i++) {
            if (AppEnvironment.values()[i].getPostfix().equals(Config.environmentPostfix)) {
                return i;
            }
        }

        return 0;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_mobile_login;
    }
}
