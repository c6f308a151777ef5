/*
 * Callbacks that authentication pages use to ask their host to switch between sign-in,
 * registration and OTP pages, or to finish.
 */
package com.dalterio.onthego.interfaces;

import com.dalterio.onthego.entities.LoginRequest;
import com.dalterio.onthego.entities.RegistrationRequest;

public interface AuthCallback {

    void onSignInRequested();

    void onSignInComplete();

    void onRegistrationComplete();

    void onRegistrationRequested();

    void onMobileLoginOTPSent(LoginRequest loginRequest, boolean rememberUser);

    void onRegistrationRequested(RegistrationRequest registrationRequest);
}
