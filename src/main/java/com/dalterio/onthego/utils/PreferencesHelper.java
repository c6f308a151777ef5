/*
 * Wraps one private SharedPreferences file that holds the last signed-in phone number, the chosen
 * environment postfix, a saved recent-locations string and two on/off switches. init builds the
 * single shared instance from the application context. Every getter and setter then goes through
 * getInstance to that one file, and getInstance returns null if init has not run yet. Each setter
 * writes with apply, so later reads in the process see the new value at once while the disk write
 * happens later.
 */
package com.dalterio.onthego.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings. init must run (OnTheGoApp does it) before getInstance.
 */
public class PreferencesHelper {

    /**
     * All keys below live in this named file, so renaming it leaves any values already stored out
     * of reach.
     */
    private static final String PREFERENCES_NAME = "onthego_preferences";
    private static final String KEY_LAST_LOGGED_USER_PHONE = "last_logged_user_phone";
    private static final String KEY_ENVIRONMENT_POSTFIX = "environment_postfix";
    private static final String KEY_RECENT_LOCATIONS = "recent_locations";
    private static final String KEY_NOTIFICATION_ENABLED = "notification_enabled";
    private static final String KEY_LOCATION_ENABLED = "location_enabled";

    /**
     * Set by init and replaced by each later call to it.
     */
    private static PreferencesHelper instance;

    private final SharedPreferences preferences;

    private PreferencesHelper(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // Keeps the application context rather than the caller's, so the shared instance does not
        // hold on to an activity.
        instance = new PreferencesHelper(context.getApplicationContext());
    }

    public static PreferencesHelper getInstance() {
        return instance;
    }

    /**
     * Null until a number is saved.
     */
    public String getLastLoggedUserPhoneNumber() {
        return preferences.getString(KEY_LAST_LOGGED_USER_PHONE, null);
    }

    /**
     * A null number forgets the stored one.
     */
    public void saveLastLoggedUserPhoneNumber(String phoneNumber) {
        // Removing the key instead of storing null brings the getter back to its null default.
        if (phoneNumber == null) {
            preferences.edit().remove(KEY_LAST_LOGGED_USER_PHONE).apply();
        } else {
            preferences.edit().putString(KEY_LAST_LOGGED_USER_PHONE, phoneNumber).apply();
        }
    }

    /**
     * "" (production) until one is chosen.
     */
    public String getEnvironmentPostfix() {
        return preferences.getString(KEY_ENVIRONMENT_POSTFIX, "");
    }

    public void setEnvironmentPostfix(String postfix) {
        preferences.edit().putString(KEY_ENVIRONMENT_POSTFIX, postfix).apply();
    }

    /**
     * The JSON list RecentLocation saved, or null.
     */
    public String getRecentLocations() {
        return preferences.getString(KEY_RECENT_LOCATIONS, null);
    }

    public void setRecentLocations(String locations) {
        // Stored as given, with no parsing here; RecentLocation owns the format.
        preferences.edit().putString(KEY_RECENT_LOCATIONS, locations).apply();
    }

    public boolean isNotificationEnabled() {
        // Defaults to true, so notifications count as on until they are switched off.
        return preferences.getBoolean(KEY_NOTIFICATION_ENABLED, true);
    }

    public void setNotificationEnabled(boolean enabled) {
        preferences.edit().putBoolean(KEY_NOTIFICATION_ENABLED, enabled).apply();
    }

    public boolean isLocationEnabled() {
        // Defaults to true, like the notification switch.
        return preferences.getBoolean(KEY_LOCATION_ENABLED, true);
    }

    public void setLocationEnabled(boolean enabled) {
        preferences.edit().putBoolean(KEY_LOCATION_ENABLED, enabled).apply();
    }
}
