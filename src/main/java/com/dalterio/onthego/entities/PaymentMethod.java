package com.dalterio.onthego.entities;

import java.io.Serializable;

/**
 * A saved payment method as the payment cloud functions answer it (the "paymentMethod" object).
 * Gson maps it by field name, and Rider stores it as encrypted Gson JSON.
 */
public class PaymentMethod implements Serializable {

    //vault token, used to charge and to delete the method.
    String token;

    //same for every method saved from the same card.
    String uniqueNumberIdentifier;

    //e.g. "411111******1111"
    String maskedNumber;

    //card brand picture
    String imageUrl;

    public String getToken() {
        return token;
    }

    public String getUniqueNumberIdentifier() {
        return uniqueNumberIdentifier;
    }

    public String getVisibleNumber() {
        return maskedNumber;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
