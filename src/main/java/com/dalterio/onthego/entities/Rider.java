/*
 * Wraps the stored Rider class as a Parse subclass whose getters and setters read and write named
 * columns. It also keeps a process-wide current rider. Payment methods and saved places are kept
 * as string lists: payment methods as encrypted Gson JSON in a live or test column chosen by the
 * sandbox flag, and saved places as plain Gson JSON. Removal matches stored entries by exact
 * string. The list and customer-id methods save with saveInBackground, while the plain setters
 * change only the local object until it is saved.
 */
package com.dalterio.onthego.entities;

import com.google.gson.Gson;
import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.SaveCallback;
import com.dalterio.onthego.Helper;
import com.dalterio.onthego.utils.QueryCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings("ALL")
@ParseClassName("Rider")
public class Rider extends ParseObject {

    /**
     * Singleton rider instance for current logged in rider.
     */
    private static Rider current_rider;

    /**
     * Returns null until setCurrentRider has been called.
     */
    public static Rider getCurrentRider() {
        return current_rider;
    }

    public static void setCurrentRider(Rider current_rider) {
        Rider.current_rider = current_rider;
    }

    public String getName() {
        return getString("name");
    }

    public void setName(String name) {
        put("name", name);
    }

    public String getLastName() {
        return getString("lastName");
    }

    public void setLastName(String lastName) {
        put("lastName", lastName);
    }

    /**
     * Appends the last name unless the first name already contains it. For example, "Ann" and
     * "Lee" give "Ann Lee", and "Ann Lee" with "Lee" stays unchanged. The name must be non-null
     * whenever a last name is set.
     */
    public String getFullName() {
        String fullName = getName();
        if (getLastName() != null && !fullName.contains(getLastName())) {
            fullName = fullName + " " + getLastName();
        }
        return fullName;
    }

    public String getEmail() {
        return getString("email");
    }

    public void setEmail(String email) {
        put("email", email);
    }

    public String getContact() {
        return getString("contact");
    }

    public void setContact(String contact) {
        put("contact", contact);
    }

    public boolean isActive() {
        return getBoolean("is_active");
    }

    public ParseGeoPoint getLastLocation() {
        return getParseGeoPoint("lastLocation");
    }

    public void setLastLocation(ParseGeoPoint lastLocation) {
        put("lastLocation", lastLocation);
    }

    /**
     * The stored form, checked with Helper.checkPassword.
     */
    public String getPassword() {
        return getString("password");
    }

    /**
     * The argument is hashed before it is stored, so pass the plain password and not a value
     * already read from getPassword.
     */
    public void setPassword(String password) {
        put("password", Helper.hashPassword(password));
    }

    public ParseFile getDp() {
        return getParseFile("dp");
    }

    /**
     * dp and dp_url are kept mutually exclusive: setting a file clears the URL. Passing null
     * removes only the file.
     */
    public void setDp(ParseFile dp) {
        if(dp == null){
            remove("dp");
        } else {
            put("dp", dp);
            remove("dp_url");
        }
    }

    /**
     * A non-blank URL replaces any dp file, and a null or whitespace-only URL just clears dp_url.
     */
    public void setDpUrl(String url) {
        if(url != null && url.trim().length() > 0) {
            put("dp_url", url);
            remove("dp");
        } else {
            remove("dp_url");
        }
    }

    /**
     * Returns the first that exists: the dp file's URL, then the stored dp_url, then the empty
     * string. It never returns null.
     */
    public String getDPUrl() {
        ParseFile parseFile = getParseFile("dp");
        if (parseFile != null) {
            return parseFile.getUrl();
        }
        String urlName = getString("dp_url");
        if (urlName != null) {
            return urlName;
        }
        return "";
    }

    public List<PaymentMethod> getPaymentMethods() {
        // The sandbox flag chooses the list, so test and live methods are never mixed.
        List<String> signatures = isEnableSandboxPaymentBraintree() ? getList("signatures_test") : getList("signatures");
        return generateMethodsFromStringArray(signatures);
    }

    /**
     * Compares tokens with equals, so every stored method must have a non-null token. Returns null
     * when no token matches.
     */
    public PaymentMethod getMethodWithToken(String token) {
        List<PaymentMethod> methods = getPaymentMethods();
        for (PaymentMethod method : methods) {
            if (method.getToken().equals(token)) {
                return method;
            }
        }
        return null;
    }

    /**
     * Entries that fail to decrypt or parse are logged and skipped, so the result can be shorter
     * than the stored list.
     */
    private List<PaymentMethod> generateMethodsFromStringArray(List<String> signatures) {
        Gson gson = new Gson();
        List<PaymentMethod> methods = new ArrayList<>();
        if (signatures != null) {
            for (Object signature : signatures) {
                try {
                    PaymentMethod method = gson.fromJson(Helper.decrypt(signature.toString()), PaymentMethod.class);
                    methods.add(method);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return methods;
    }

    /**
     * Matches on the unique number identifier, not the token, so the same card stored under a
     * different token still counts as present.
     */
    public boolean hasPaymentMethod(PaymentMethod paymentMethod) {
        List<PaymentMethod> methods = getPaymentMethods();
        for (PaymentMethod method : methods) {
            if (method.getUniqueNumberIdentifier().equals(paymentMethod.getUniqueNumberIdentifier())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends without checking for duplicates; hasPaymentMethod is the way to check first. A
     * failed save is only logged.
     */
    public void addPaymentMethod(PaymentMethod paymentMethod) {
        Gson gson = new Gson();
        if (isEnableSandboxPaymentBraintree()) {
            add("signatures_test", Helper.encrypt(gson.toJson(paymentMethod)));
        } else {
            add("signatures", Helper.encrypt(gson.toJson(paymentMethod)));
        }
        saveInBackground(e -> {
            if (e != null) {
                e.printStackTrace();
            }
        });
    }

    /**
     * removeAll drops only the entries equal to the newly encrypted JSON of this method, so an
     * entry is removed only if it matches that string exactly. The callback may be null.
     */
    public void removePaymentMethod(PaymentMethod paymentMethod, final QueryCallback callback) {
        Gson gson = new Gson();
        if (isEnableSandboxPaymentBraintree()) {
            removeAll("signatures_test", Arrays.asList(Helper.encrypt(gson.toJson(paymentMethod))));
        } else {
            removeAll("signatures", Arrays.asList(Helper.encrypt(gson.toJson(paymentMethod))));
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

    public String getBraintreeCustomerId() {
        String customerId;
        if (isEnableSandboxPaymentBraintree()) {
            customerId = getString("bt_customerid_sandbox");
        } else {
            customerId = getString("bt_customerid_live");
        }
        return customerId;
    }

    /**
     * Writes to the live or sandbox column by the same flag. The callback must be non-null, and on
     * success it receives this rider.
     */
    public void setBraintreeCustomerId(String id, final QueryCallback callback) {
        if (isEnableSandboxPaymentBraintree()) {
            put("bt_customerid_sandbox", id);
        } else {
            put("bt_customerid_live", id);
        }
        saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    callback.onSucceed(Rider.this);
                } else {
                    callback.onFailed(e.getMessage());
                }
            }
        });
    }

    public boolean isEnableSandboxPaymentBraintree() {
        return getBoolean("enableSandboxPaymentBraintree");
    }

    public String getLocaleOverride() {
        return getString("locale_override");
    }

    /**
     * Unlike payment methods, a malformed entry is not caught here, so the Gson parse exception
     * propagates to the caller.
     */
    public List<SimpleLocation> getSavedLocation() {
        List<SimpleLocation> locations = new ArrayList<>();
        Gson gson = new Gson();
        List<String> savedLocations = getList("saved_locations");
        if (savedLocations != null) {
            for (Object json : savedLocations) {
                SimpleLocation location = gson.fromJson(json.toString(), SimpleLocation.class);
                locations.add(location);
            }
        }
        return locations;
    }

    /**
     * Appends the location's JSON even if an identical entry exists. The callback must be
     * non-null.
     */
    public void saveLocation(SimpleLocation simpleLocation, final QueryCallback callback) {
        Gson gson = new Gson();
        add("saved_locations", gson.toJson(simpleLocation));
        saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    callback.onSucceed(null);
                } else {
                    e.printStackTrace();
                    callback.onFailed(e.getMessage());
                }
            }
        });
    }

    /**
     * Removes only entries whose stored JSON equals this location's serialization exactly, so
     * every field must match the saved one.
     */
    public void deleteLocation(SimpleLocation simpleLocation, final QueryCallback callback) {
        Gson gson = new Gson();
        removeAll("saved_locations", Arrays.asList(gson.toJson(simpleLocation)));
        saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    callback.onSucceed(null);
                } else {
                    e.printStackTrace();
                    callback.onFailed(e.getMessage());
                }
            }
        });
    }

    /**
     * Averages the rating sum over the rating count and caps the result at 5. For example, 42 over
     * 10 gives 4.2, and 60 over 10 gives 5. With no ratings it returns 5.
     */
    public double getTotalRating() {
        int ratingCount = getTotalRatingCount();
        if (ratingCount > 0) {
            return Math.min(getTotalRatingValue() * 1.0 / ratingCount, 5.0);
        } else {
            return 5d;
        }
    }

    private double getTotalRatingValue() {
        return getDouble("ratings_value");
    }

    private int getTotalRatingCount() {
        return getInt("ratings_count");
    }

}
