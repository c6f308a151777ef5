/*
 * Collects a new user's picture, name, email and phone, checks them, then runs a chain of
 * asynchronous steps: a duplicate-phone check, a profile image upload and an OTP request. Each
 * step is started only from the previous step's success callback. One RegistrationRequest, created
 * in onCreate, gathers name, email, phone, image URL and OTP along that chain and is finally
 * passed to callback.onRegistrationRequested. The chosen picture arrives through handleImages and
 * is kept in selectedDPFile, which signUp demands before anything else. A single progress dialog
 * opens at the duplicate check and stays up across the upload and OTP steps until one of them
 * ends.
 */
package com.dalterio.onthego.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.helper.PhoneNumberEditText;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;

import com.parse.ParseFile;
import com.dalterio.onthego.APIHelper;
import com.dalterio.onthego.Helper;
import com.dalterio.onthego.R;
import com.dalterio.onthego.WebViewActivity;
import com.dalterio.onthego.entities.RegistrationRequest;
import com.dalterio.onthego.listeners.TaskCallback;
import com.dalterio.onthego.utils.ImagePickerProcess;

public class NewRegistrationFragment extends BaseAuthFragment {


    /**
     * Read from the arguments in onCreate and false when there are none; it picks the picker
     * request code and is sent with the duplicate check.
     */
    boolean isRiderApp;
    /**
     * Created once per onCreate and filled in place by signUp, uploadDP and
     * verifyRegistrationMobile, so a second tap on register overwrites the same object's fields.
     */
    RegistrationRequest registrationRequest;

    @BindView(R.id.dp)
    ImageView dp;
    @BindView(R.id.edit_name)
    EditText edit_name;
    @BindView(R.id.edit_email)
    EditText edit_email;
    @BindView(R.id.edit_contact)
    PhoneNumberEditText edit_contact;
    @BindView(R.id.txt_accept_tnc)
    TextView txt_accept_tnc;
    @BindView(R.id.txt_accept_pp)
    TextView txt_accept_pp;
    @BindView(R.id.chk_tnc)
    CheckBox chk_tnc;
    @BindView(R.id.chk_pp)
    CheckBox chk_pp;
    @BindView(R.id.txt_signin)
    TextView txt_signin;
    @BindView(R.id.btn_register)
    Button btn_register;

    /**
     * The flag goes into the arguments Bundle so it survives when the system recreates the
     * fragment through its no-arg constructor; onCreate reads it back under the same "isRiderApp"
     * key.
     */
    public static NewRegistrationFragment newInstance(boolean isRiderApp) {
        NewRegistrationFragment registrationFragment = new NewRegistrationFragment();
        Bundle args = new Bundle();
        args.putBoolean("isRiderApp", isRiderApp);
        registrationFragment.setArguments(args);
        return registrationFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isRiderApp = getArguments().getBoolean("isRiderApp");
        }
        registrationRequest = new RegistrationRequest();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_registration_new;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both boxes start unchecked whenever the view is built, so consent has to be given again
        // after the view is recreated.
        chk_tnc.setChecked(false);
        chk_pp.setChecked(false);
        // The request code chosen here is what handleImages switches on, and both codes lead to
        // the same branch there.
        dp.setOnClickListener(v -> requestPickImage(isRiderApp ? ImagePickerProcess.REQUEST_UPLOAD_RIDER_PROFILE_DP : ImagePickerProcess.REQUEST_UPLOAD_DRIVER_PROFILE_DP));
        txt_signin.setOnClickListener(v -> callback.onSignInRequested());
        btn_register.setOnClickListener(v -> signUp());

        txt_accept_tnc.setOnClickListener(v -> onTnCRequested());
        txt_accept_pp.setOnClickListener(v -> onPPRequested());
    }


    private void onTnCRequested() {
        Intent webViewIntent = new Intent(getActivity(), WebViewActivity.class);
        webViewIntent.putExtra("url", "http://app.example/legal/terms-and-conditions.html");
        webViewIntent.putExtra("title", "Terms and Conditions");
        startActivity(webViewIntent);
    }

    private void onPPRequested() {
        Intent webViewIntent = new Intent(getActivity(), WebViewActivity.class);
        webViewIntent.putExtra("url", "http://app.example/legal/privacy-policy.html");
        webViewIntent.putExtra("title", "Privacy Policy");
        startActivity(webViewIntent);
    }


    private void signUp() {

        if (selectedDPFile == null) {
            Helper.showToast(getActivity(), "Please select a picture for your profile");
            return;
        } else if (edit_name.getText() == null || edit_name.getText().length() == 0) {
            edit_name.requestFocus();
            return;
        } else if (edit_email.getText() == null || edit_email.getText().toString().trim().length() == 0 ||
                !edit_email.getText().toString().contains("@") || !edit_email.getText().toString().contains(".")) {
            edit_email.setError("Invalid " + edit_email.getHint().toString());
            edit_email.requestFocus();
            return;
        } else if (!edit_contact.isValid()) {
            // No message is set here for an invalid phone; the method only returns.
            return;
        }

        // The keyboard is hidden only after the field checks pass, so the focus moves above leave
        // it open for corrections.
        hideKeyboard(rootView);
        if (!chk_tnc.isChecked()) {
            Helper.showToast(getActivity(), getString(R.string.error_tnc_unchecked));
            return;
        }
        if (!chk_pp.isChecked()) {
            Helper.showToast(getActivity(), getString(R.string.error_pp_unchecked));
            return;
        }

        // The name is stored as typed while the email is trimmed.
        registrationRequest.setName(edit_name.getText().toString());
        registrationRequest.setEmail(edit_email.getText().toString().trim());
        registrationRequest.setPhone(edit_contact.getPhoneNumber());

        checkAccountDuplication();
    }

    /**
     * Opens the progress dialog used by the whole chain; it is hidden here on a duplicate, a
     * failure or no connection, and otherwise left open for uploadDP.
     */
    private void checkAccountDuplication() {
        Helper.showProgress(getContext(), "Checking..", false);
        APIHelper.checkAccountDuplication(edit_contact.getPhoneNumber(), isRiderApp, new TaskCallback<Boolean>() {
            @Override
            public void onTaskSuccess(Boolean exists) {
                // getString and getActivity need an attached fragment, so the result is dropped
                // once the fragment has been removed.
                if (!isAdded()) return;
                if (exists) {
                    Helper.hideProgress();
                    Helper.showToast(getActivity(), getString(R.string.msg_duplicate_phone));
                } else {
                    uploadDP();
                }
            }

            @Override
            public void onTaskFailed(Exception e) {
                Helper.hideProgress();
                Helper.showErrorToast(getActivity());
            }

            @Override
            public void onNoConnection() {
                Helper.hideProgress();
                Helper.showToast(getActivity(), getString(R.string.msg_error_connection));
            }
        });
    }

    /**
     * Uploads the chosen bitmap and stores the URL of the returned ParseFile on the request before
     * moving on to the OTP step.
     */
    private void uploadDP() {
        APIHelper.uploadImageFile(selectedDPFile, new TaskCallback<ParseFile>() {
            @Override
            public void onTaskSuccess(ParseFile parseFile) {
                if (!isAdded()) return;
                registrationRequest.setDpUrl(parseFile.getUrl());
                verifyRegistrationMobile();
            }

            @Override
            public void onTaskFailed(Exception e) {
                Helper.showErrorToast(getActivity());
                Helper.hideProgress();
            }

            @Override
            public void onNoConnection() {
                Helper.showToast(getActivity(), getString(R.string.msg_error_connection));
                Helper.hideProgress();
            }
        });
    }


    /**
     * When isTestNumber accepts the phone, the server call is skipped and a fixed code is set;
     * otherwise the code sent back by sendMobileOtp is stored, so the next screen compares the
     * typed code against it locally.
     */
    private void verifyRegistrationMobile() {

        if (isTestNumber(registrationRequest.getPhone())) {
            Helper.hideProgress();
            registrationRequest.setOtp("00000");
            callback.onRegistrationRequested(registrationRequest);
            return;
        }

        APIHelper.sendMobileOtp(registrationRequest.getPhone(), new TaskCallback<String>() {
            @Override
            public void onTaskSuccess(String otp) {
                // getContext is null once the fragment is detached, so no UI work or navigation
                // happens then.
                if (getContext() != null) {
                    Helper.hideProgress();
                    registrationRequest.setOtp(otp);
                    callback.onRegistrationRequested(registrationRequest);
                }
            }

            @Override
            public void onNoConnection() {
                if (getContext() != null) {
                    Helper.hideProgress();
                    Helper.showErrorToast(getActivity(), "Connection Error", "Please check your connection and try again");
                }
            }

            @Override
            public void onTaskFailed(Exception e) {
                if (getContext() != null) {
                    Helper.hideProgress();
                    Helper.showErrorToast(getActivity());
                }
            }
        });
    }

    /**
     * Null until a picture is chosen, which blocks signUp; it holds the last non-null bitmap given
     * to handleImages.
     */
    private Bitmap selectedDPFile;

    @Override
    public void handleImages(int requestCode, Bitmap selectedImageFile) {
        super.handleImages(requestCode, selectedImageFile);
        switch (requestCode) {
            case ImagePickerProcess.REQUEST_UPLOAD_RIDER_PROFILE_DP:
            case ImagePickerProcess.REQUEST_UPLOAD_DRIVER_PROFILE_DP:
                // A null bitmap leaves any earlier selection and preview in place.
                if (selectedImageFile != null) {
                    selectedDPFile = selectedImageFile;
                    dp.setImageBitmap(selectedImageFile);
                }
                break;
        }
    }

    private void cropImage(String path, int requestCode) {
    }

}
