package com.dalterio.onthego.entities;

import com.braintreepayments.api.models.PaymentMethodNonce;

/**
 * Holds all data related to a single payment method.
 */

public class PaymentMethodOld {

    //VISA etc.
    String type;

    String desc;

    //unique identifier for payment method.
    String nonce;

    String token;

    //If true, default payment method.
    boolean isDefault;

    public PaymentMethodOld() {
    }

    public PaymentMethodOld(PaymentMethodNonce pm) {
        type = "VISA";
        desc = pm.getDescription();
        this.nonce = pm.getNonce();
    }

    public String getTypeLabel() {
        return type;
    }

    public String getDescription() {
        return desc;
    }

    public String getNonce() {
        return nonce;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

}
