/*
 * Serializable plain holder of user profile fields, read and written directly through public
 * fields, with no checks or logic.
 */
package com.dalterio.onthego.entities;

import java.io.Serializable;
import java.util.Date;

public class SimpleSocialUser implements Serializable {
    public String firstName;
    public String lastName;
    public String authId;
    public String authPlatform;
    public String email;
    public Date birthDate;
    public String contact;
    public String dpUrl;

    public SimpleSocialUser() {
    }

}
