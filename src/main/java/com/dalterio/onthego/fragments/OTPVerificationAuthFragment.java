/*
 * Checks a typed code against the OTP carried by a LoginRequest or a RegistrationRequest, then
 * finishes that flow by fetching user info for a login or registering the user. Which flow runs
 * depends on which request the arguments hold, and each newInstance overload puts only one of
 * them. When the pin field reports a full code, proceedVerification compares it locally with the
 * stored OTP, unless isTestNumber accepts the phone, and either calls the server or shows an error
 * and clears the field. On server success the phone is saved as the last logged user when
 * rememberUser is set, and callback is told the flow is done.
 */
package com.dalterio.onthego.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import butterknife.BindView;

import com.poovam.pinedittextfield.PinField;
import com.poovam.pinedittextfield.SquarePinField;
import com.dalterio.onthego.APIHelper;
import com.dalterio.onthego.Helper;
import com.dalterio.onthego.R;
import com.dalterio.onthego.entities.LoginRequest;
import com.dalterio.onthego.entities.RegistrationRequest;
import com.dalterio.onthego.listeners.TaskCallback;
import com.dalterio.onthego.utils.PreferencesHelper;

import org.jetbrains.annotations.NotNull;

public class OTPVerificationAuthFragment extends BaseAuthFragment implements PinField.OnTextCompleteListener {

    private static final String TAG = OTPVerificationAuthFragment.class.getSimpleName();

    /**
     * Bundle keys shared by both newInstance overloads and onCreate; the strings must match on
     * both sides.
     */
    private static final String KEY_LOGIN_REQUEST = "login_request";
    private static final String KEY_REGISTRATION_REQUEST = "registration_request";
    private static final String KEY_IS_RIDER_APP = "is_rider_app";
    private static final String KEY_REMEMBER_USER = "remember_user";

    private LoginRequest loginRequest;
    private RegistrationRequest registrationRequest;
    private boolean isRiderApp;
    private boolean rememberUser;
    @BindView(R.id.pin_layout)
    SquarePinField pinLayout;
    private String userInput;

    /**
     * putSerializable takes a Serializable, so the request object is stored in the arguments and
     * restored by onCreate.
     */
    public static OTPVerificationAuthFragment newInstance(LoginRequest loginRequest, boolean isRiderApp, boolean rememberUser) {
        OTPVerificationAuthFragment fragment = new OTPVerificationAuthFragment();

        Bundle args = new Bundle();
        args.putSerializable(KEY_LOGIN_REQUEST, loginRequest);
        args.putBoolean(KEY_IS_RIDER_APP, isRiderApp);
        args.putBoolean(KEY_REMEMBER_USER, rememberUser);

        fragment.setArguments(args);
        return fragment;
    }

    public static OTPVerificationAuthFragment newInstance(RegistrationRequest registrationRequest, boolean isRiderApp, boolean rememberUser) {
        OTPVerificationAuthFragment fragment = new OTPVerificationAuthFragment();

        Bundle args = new Bundle();
        args.putSerializable(KEY_REGISTRATION_REQUEST, registrationRequest);
        args.putBoolean(KEY_IS_RIDER_APP, isRiderApp);
        args.putBoolean(KEY_REMEMBER_USER, rememberUser);

        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isRiderApp = getArguments().getBoolean(KEY_IS_RIDER_APP);
            rememberUser = getArguments().getBoolean(KEY_REMEMBER_USER);
            // The registration key is checked first, so it would win if both keys were present.
            if (getArguments().containsKey(KEY_REGISTRATION_REQUEST)) {
                registrationRequest = (RegistrationRequest) getArguments().getSerializable(KEY_REGISTRATION_REQUEST);
            } else if (getArguments().containsKey(KEY_LOGIN_REQUEST)) {
                loginRequest = (LoginRequest) getArguments().getSerializable(KEY_LOGIN_REQUEST);
            }
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_otp_verification;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pinLayout.setOnTextCompleteListener(this);
    }


    /**
     * Called by the pin field once every box is filled; the code is checked straight away with no
     * confirm button.
     */
    @Override
    public boolean onTextComplete(@NotNull String s) {
        userInput = s;
        proceedVerification(s);
        return false;
    }


    /**
     * Does nothing when neither request is set. The match is an exact String.equals, so "1234"
     * against "01234" is treated as wrong.
     */
    private void proceedVerification(String otp) {
        if (registrationRequest != null) {
            if (isTestNumber(registrationRequest.getPhone()) || otp.equals(registrationRequest.getOtp()))
                handleRegistrationOTPVerified();
            else
                handleWrongOTP();
        } else if (loginRequest != null) {
            if (isTestNumber(loginRequest.getPhone()) || otp.equals(loginRequest.getOtp()))
                handleLoginOTPVerified();
            else
                handleWrongOTP();
        }

    }


    /**
     * Clearing the field lets the user type again, and filling it once more triggers
     * onTextComplete again.
     */
    private void handleWrongOTP() {
        Helper.showErrorToast(getActivity(), "Invalid code", "Please enter the code sent to your mobile number");
        pinLayout.setText("");
    }


    /**
     * Each callback checks getContext so nothing touches the UI after detach; the phone is saved
     * only when rememberUser is true.
     */
    private void handleLoginOTPVerified() {
        Helper.showProgress(getContext(), getString(R.string.msg_getting_data), false);
        APIHelper.getUserInfo(loginRequest, isRiderApp, new TaskCallback<Object>() {
            @Override
            public void onTaskSuccess(Object result) {
                if (getContext() != null) {
                    if (rememberUser)
                        PreferencesHelper.getInstance().saveLastLoggedUserPhoneNumber(loginRequest.getPhone());
                    Helper.hideProgress();
                    callback.onSignInComplete();
                }
            }

            @Override
            public void onTaskFailed(Exception e) {
                if (getContext() != null) {
                    Helper.hideProgress();
                    Helper.showErrorToast(getActivity(), getString(R.string.msg_get_info_error), e.getMessage());
                }
            }

            @Override
            public void onNoConnection() {
                if (getContext() != null) {
                    Helper.hideProgress();
                    Helper.showErrorToast(getActivity(), getString(R.string.msg_error_connection), "Please check your connection and try again");
                }
            }
        });
    }


    /**
     * Same pattern as the login path, but it sends the whole registration request and ends with
     * onRegistrationComplete.
     */
    private void handleRegistrationOTPVerified() {
        Helper.showProgress(getContext(), getString(R.string.msg_getting_data), false);
        APIHelper.registerUser(registrationRequest, isRiderApp, new TaskCallback<Object>() {
            @Override
            public void onTaskSuccess(Object result) {
                if (getContext() != null) {
                    if(rememberUser)
                    PreferencesHelper.getInstance().saveLastLoggedUserPhoneNumber(registrationRequest.getPhone());
                    Helper.hideProgress();
                    callback.onRegistrationComplete();
                }
            }

            @Override
            public void onTaskFailed(Exception e) {
                if (getContext() != null) {
                    Helper.hideProgress();
                    Helper.showErrorToast(getActivity(), getString(R.string.msg_registration_error), e.getMessage());
                }
            }

            @Override
            public void onNoConnection() {
                if (getContext() != null) {
                    Helper.hideProgress();
                    Helper.showErrorToast(getActivity(), getString(R.string.msg_error_connection), "Please check your connection and try again");
                }
            }
        });
    }


}
