package com.dalterio.onthego.entities;

import java.io.Serializable;

/**
 * A phone login in progress: the number and the code sent to it.
 */
public class LoginRequest implements Serializable {

    private String phone;
    private String otp;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }
}
