/*
 * Runs rider sign-in and registration as fragments swapped into R.id.content, acting as
 * AuthCallback and ProfileListener for them. The intent's pageIndex extra picks the first page: 0
 * shows mobile login, any other value shows registration. Fragments call back here to move between
 * login, registration and OTP verification pages. A finished sign-in or completed profile opens
 * MainRiderActivity and finishes this activity, while a completed registration returns to login.
 */
package com.dalterio.onthego.rider;

import android.content.Intent;
import android.helper.PhoneNumberEditText;
import android.os.Bundle;

import com.dalterio.onthego.Helper;
import com.dalterio.onthego.R;
import com.dalterio.onthego.ROTGActivity;
import com.dalterio.onthego.entities.LoginRequest;
import com.dalterio.onthego.entities.RegistrationRequest;
import com.dalterio.onthego.fragments.MobileLoginAuthFragment;
import com.dalterio.onthego.fragments.NewRegistrationFragment;
import com.dalterio.onthego.fragments.OTPVerificationAuthFragment;
import com.dalterio.onthego.interfaces.AuthCallback;
import com.dalterio.onthego.listeners.ProfileListener;

public class AuthRiderActivity extends ROTGActivity implements ProfileListener, AuthCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the default country for PhoneNumberEditText fields on these pages, before any page
        // is added.
        PhoneNumberEditText.setFavoriteCountry(this, "US");
        setContentView(R.layout.activity_auth);
        int startIndex = 0;
        if (getIntent().getExtras() != null) {
            // getInt returns 0 when the key is missing, so extras without pageIndex also start on
            // sign-in.
            startIndex = getIntent().getExtras().getInt("pageIndex");
        }
        // A recreated activity keeps the auth page the system restored, with its progress.
        if (savedInstanceState != null) {
            return;
        }
        if (startIndex == 0) {
            showSignInFragment();
        } else {
            showRegistrationFragment();
        }
    }

    private void showRegistrationFragment() {
        NewRegistrationFragment fragment = NewRegistrationFragment.newInstance(true);
        // replace keeps only one auth page in the container, and with no back-stack entry, Back
        // leaves the activity instead of returning to the previous page.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
    }

    private void showSignInFragment() {
        MobileLoginAuthFragment loginAuthFragment = MobileLoginAuthFragment.newInstance(true);
        getSupportFragmentManager().beginTransaction().replace(R.id.content, loginAuthFragment).commit();
    }

    private void startMainActivity() {
        startActivity(new Intent(this, MainRiderActivity.class));
        // finish removes the auth screen, so Back from the main screen does not return to it.
        finish();
    }

    @Override
    public void onSignInRequested() {
        showSignInFragment();
    }

    @Override
    public void onSignInComplete() {
        startMainActivity();
    }

    @Override
    public void onRegistrationComplete() {
        Helper.showToast(this, "Registration Completed. Please signin to app");
        showSignInFragment();
    }

    @Override
    public void onProfileComplete() {
        startMainActivity();
    }

    @Override
    public void onRegistrationRequested() {
        showRegistrationFragment();
    }

    @Override
    public void onMobileLoginOTPSent(LoginRequest loginRequest, boolean rememberUser) {
        // rememberUser is passed on to the OTP page unchanged.
        getSupportFragmentManager().beginTransaction().replace(R.id.content,
                OTPVerificationAuthFragment.newInstance(loginRequest, true, rememberUser)).commit();
    }

    @Override
    public void onRegistrationRequested(RegistrationRequest registrationRequest) {
        // The OTP page is always opened with the remember-user flag set to true on this path.
        getSupportFragmentManager().beginTransaction().replace(R.id.content,
                OTPVerificationAuthFragment.newInstance(registrationRequest, true, true)).commit();
    }
}
