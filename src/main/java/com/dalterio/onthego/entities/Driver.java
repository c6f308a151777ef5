/*
 * Maps a Parse "Driver" record onto typed getters and setters, each reading or writing one named
 * column, and keeps one process-wide current driver in a static field. Plain setters only change
 * the local object. Changes reach the server through the methods that call saveInBackground or
 * saveEventually: the callback form of setBraintreeMerchantId, registerNewTrip, registerNewTip and
 * both setAvailable overloads. The profile picture is held either as an uploaded file in "dp" or
 * as a link in "dp_url", and the setters keep at most one of them. Full name, average rating and
 * profile completeness are derived from the stored columns on each call.
 */
package com.dalterio.onthego.entities;

import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.SaveCallback;
import com.dalterio.onthego.Helper;
import com.dalterio.onthego.utils.QueryCallback;

import java.util.Date;

/**
 * Driver account stored in Parse.
 */

@ParseClassName("Driver")
public class Driver extends ParseObject {
    /**
     * Stays null until setCurrentDriver is called, and is shared by every caller in the process.
     */
    private static Driver currentDriver;
    private double totalRatingValue;

    public static Driver getCurrentDriver() {
        return currentDriver;
    }

    public static void setCurrentDriver(Driver u) {
        currentDriver = u;
    }

    public String getName() {
        return getString("name");
    }

    public void setName(String name) {
        put("name", name);
    }

    public String getFullName() {
        // If the name is missing, the last name is returned alone and may be null. Otherwise the
        // last name is appended unless the name already contains it, so name "Ana Ruiz" with last
        // name "Ruiz" stays "Ana Ruiz", while name "Ana" gives "Ana Ruiz".
        String res = getName();
        if (res == null)
            return getLastName();
        if (getLastName() != null && !res.contains(getLastName()))
            return res + " " + getLastName();
        else
            return res;
    }

    public String getLastName() {
        return getString("lastName");
    }

    public String getSocialSecurityNumber() {
        return getString("socialSecurityNumber");
    }

    public void setLastName(String name) {
        put("lastName", name);
    }

    public void setSocialSecurityNumber(String socialSecurityNumber) {
        put("socialSecurityNumber", socialSecurityNumber);
    }

    public String getEmail() {
        return getString("email");
    }

    public void setEmail(String value) {
        put("email", value);
    }

    public String getContact() {
        return getString("contact");
    }

    public void setContact(String cont) {
        put("contact", cont);
    }

    public ParseGeoPoint getLastLocation() {
        return getParseGeoPoint("lastLocation");
    }

    public void setLastLocation(ParseGeoPoint geoPoint) {
        put("lastLocation", geoPoint);
    }

    /**
     * The stored form, checked with Helper.checkPassword.
     */
    public String getPassword() {
        // Returns an empty string instead of null when no password is stored, so callers can
        // compare without a null check.
        String res = getString("password");
        if (res != null) {
            return res;
        } else return "";
    }

    public void setPassword(String pwd) {
        // Stores the output of Helper.hashPassword rather than the given text, so passing in the
        // value from getPassword would hash it a second time.
        put("password", Helper.hashPassword(pwd));
    }

    public ParseFile getDp() {
        return getParseFile("dp");
    }

    public void setDp(ParseFile dp) {
        // A null file clears only "dp". A real file also drops "dp_url", so getDPUrl cannot fall
        // back to an older link.
        if (dp == null) {
            remove("dp");
        } else {
            put("dp", dp);
            remove("dp_url");
        }
    }

    public void setDpUrl(String dpUrl) {
        // A null or whitespace-only URL removes "dp_url" and leaves any uploaded file alone. A
        // real URL replaces the uploaded file.
        if (dpUrl != null && dpUrl.trim().length() > 0) {
            put("dp_url", dpUrl);
            remove("dp");
        } else
            remove("dp_url");
    }

    public String getDPUrl() {
        // The uploaded file wins over the stored link. With neither present the result is an empty
        // string, never null.
        if (has("dp")) {
            ParseFile dp = getParseFile("dp");
            if (dp != null)
                return dp.getUrl();
        }
        if (has("dp_url")) {
            String dp = getString("dp_url");
            if (dp != null)
                return dp;
        }
        return "";
    }

    public ParseFile getCarPic() {
        return getParseFile("car_pic");
    }

    public void setCarPic(ParseFile doc) {
        put("car_pic", doc);
    }

    public Date getDateOfBirth() {
        return getDate("dob");
    }

    public void setDOB(Date date) {
        put("dob", date);
    }

    public ParseFile getLicensePic() {
        return getParseFile("license");
    }

    public void setLicensePic(ParseFile lic) {
        put("license", lic);
        // Each of the license, registration-photo and waybill setters also sets
        // "applied_for_verification" to true, even when the given file is null.
        put("applied_for_verification", true);
    }

    public int getCabType() {
        return getInt("cab_type");
    }

    public boolean isCabEco() {
        return getBoolean("isCabEco");
    }

    public void setCabType(int cabType) {
        put("cab_type", cabType);
    }

    public void setCabEco(boolean isCabEco) {
        put("isCabEco", isCabEco);
    }

    public Date getRegistrationExpiryDate() {
        return getDate("registrationExpiryDate");
    }

    public void setRegistrationExpiryDate(Date registrationExpiryDate) {
        put("registrationExpiryDate", registrationExpiryDate);
    }

    public Date getWaybillExpiryDate() {
        return getDate("waybillExpiryDate");
    }

    public void setWaybillExpiryDate(Date waybillExpiryDate) {
        put("waybillExpiryDate", waybillExpiryDate);
    }

    public Date getLicenseExpiryDate() {
        return getDate("licenseExpiryDate");
    }

    public void setLicenseExpiryDate(Date licenseExpiryDate) {
        put("licenseExpiryDate", licenseExpiryDate);
    }

    public String getCarModel() {
        return getString("car_model");
    }

    public void setCarModel(String carModel) {
        put("car_model", carModel);
    }

    public String getCarRegistrationNumber() {
        return getString("car_registration_number");
    }

    public void setCarRegistrationNumber(String carNumber) {
        put("car_registration_number", carNumber);
    }

    public ParseFile getCarRegistrationPhoto() {
        return getParseFile("car_registration_photo");
    }

    public void setCarRegistrationPhoto(ParseFile doc) {
        put("car_registration_photo", doc);
        put("applied_for_verification", true);
    }

    public ParseFile getWaybillPhoto() {
        return getParseFile("way_bill_photo");
    }

    public void setWaybillPhoto(ParseFile photo) {
        put("way_bill_photo", photo);
        put("applied_for_verification", true);
    }

    public boolean isVerified() {
        return getBoolean("is_verified");
    }

    public boolean isActive() {
        return getBoolean("is_active");
    }

    /**
     * Like the other numeric getters here, this yields 0 when the column is absent.
     */
    public double getDueAMount() {
        return getDouble("due_amount");
    }

    public double getTotalEarning() {
        return getDouble("total_earning");
    }

    public int getTotalTrips() {
        return getInt("total_trips");
    }

    public int getRecentTrips() {
        return getInt("recent_trips");
    }

    public int getGender() {
        return getInt("gender");
    }

    public void setGender(int gender) {
        put("gender", gender);
    }

    public boolean isEnableSandboxPaymentBraintree() {
        return getBoolean("enableSandboxPaymentBraintree");
    }

    public String getBraintreeMerchantId() {
        // The sandbox flag decides which of two columns holds the merchant id. Reading and writing
        // make the same choice, so flipping the flag hides a value written under the other mode.
        if (isEnableSandboxPaymentBraintree()) {
            return getString("braintreeMerchantId_sandbox");
        }
        return getString("braintreeMerchantId");
    }

    public void setBraintreeMerchantId(String braintreeMerchantId) {
        if (isEnableSandboxPaymentBraintree()) {
            put("braintreeMerchantId_sandbox", braintreeMerchantId);
            return;
        }
        put("braintreeMerchantId", braintreeMerchantId);
    }

    /**
     * Uses the same column choice as the one-argument form but saves at once. The callback may be
     * null; on failure the stack trace is printed and then the error message is passed to the
     * callback.
     */
    public void setBraintreeMerchantId(final String braintreeMerchantId, final QueryCallback callback) {
        if (isEnableSandboxPaymentBraintree()) {
            put("braintreeMerchantId_sandbox", braintreeMerchantId);
        } else {
            put("braintreeMerchantId", braintreeMerchantId);
        }

        saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    if (callback != null) {
                        callback.onSucceed(null);
                    }
                } else {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailed(e.getMessage());
                    }
                }

            }
        });
    }

    public void registerNewTrip(double amount) {
        // The fare is added both to lifetime earnings and to the amount due, and both trip
        // counters rise by one. The save has no callback, so a failure is not reported to the
        // caller.
        increment("total_trips", 1);
        increment("recent_trips", 1);
        increment("total_earning", amount);

        increment("due_amount", amount);
        saveInBackground();
    }

    public void registerNewTip(double amount) {
        // A tip adds to earnings and amount due like a trip fare but leaves both trip counters
        // unchanged.
        increment("total_earning", amount);

        increment("due_amount", amount);
        saveInBackground();
    }

    /**
     * Mark the driver as available.
     */
    public void setAvailable(boolean isAvailable, final QueryCallback callback) {
        // Unlike the merchant-id variant, this callback is used without a null check, so it must
        // not be null.
        put("isAvailable", isAvailable);
        saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    callback.onSucceed(null);
                } else {
                    callback.onFailed(e.getMessage());
                }

            }
        });
    }

    public void setAvailable(boolean isAvailable) {
        put("isAvailable", isAvailable);
        // saveEventually queues the change until the server can be reached, and no result is
        // reported back.
        saveEventually();
    }

    public boolean isProfileComplete() {
        // Returns false at the first missing requirement. It needs a non-empty name, contact,
        // social security number, car model and registration number, a birth date, and a profile
        // picture from either file or link. It also needs all four document files: car picture,
        // license, registration photo and waybill photo.
        if (getName() == null || getName().length() < 1)
            return false;
        if (getContact() == null || getContact().length() < 1)
            return false;
        if (getSocialSecurityNumber() == null || getSocialSecurityNumber().length() < 1)
            return false;
        if (getDateOfBirth() == null)
            return false;

        if (getCarModel() == null || getCarModel().length() < 1)
            return false;
        if (getCarRegistrationNumber() == null || getCarRegistrationNumber().length() < 1)
            return false;
        if (getDPUrl() == null || getDPUrl().trim().length() == 0)
            return false;

        if (getCarPic() == null)
            return false;
        if (getLicensePic() == null)
            return false;

        if (getCarRegistrationPhoto() == null)
            return false;

        if (getWaybillPhoto() == null)
            return false;

        return true;
    }

    public double getTotalRating() {
        // Takes the stored rating sum over the rating count, capped at 5; with no ratings the
        // result is 5. For example, a sum of 18 over 4 ratings gives 4.5, while 26 over 5 gives
        // 5.2, which is capped to 5.
        int ratingCount = getTotalRatingCount();
        if (ratingCount > 0) {
            return Math.min((getTotalRatingValue() * 1.0 / ratingCount), 5);
        }

        return 5;
    }

    private double getTotalRatingValue() {
        return getDouble("ratings_value");
    }

    private int getTotalRatingCount() {
        return getInt("ratings_count");
    }
}
