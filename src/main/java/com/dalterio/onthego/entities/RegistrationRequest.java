package com.dalterio.onthego.entities;

import java.io.Serializable;

/**
 * A new account in progress: the details entered, the picture url and the code sent to the phone.
 */
public class RegistrationRequest implements Serializable {

    private String name;
    private String email;
    private String phone;
    private String dpUrl;
    private String otp;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDpUrl() {
        return dpUrl;
    }

    public void setDpUrl(String dpUrl) {
        this.dpUrl = dpUrl;
    }

    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }
}
