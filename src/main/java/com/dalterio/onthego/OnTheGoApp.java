/*
 * Application subclass that runs one-time setup in onCreate before any screen starts. It sets up
 * preferences and Helper first, then Places with the maps key, then tolls, routing and the
 * database from values read through SecureAssetsHelper, and finally the country list for phone
 * number input. It extends MultiDexApplication to get multidex support.
 */
package com.dalterio.onthego;

import android.helper.PhoneNumberEditText;

import androidx.multidex.MultiDexApplication;

import com.google.android.libraries.places.api.Places;
import com.dalterio.onthego.api.DBUtils;
import com.dalterio.onthego.apiengines.tolls.TollUtils;
import com.dalterio.onthego.security.SecureAssets;
import com.dalterio.onthego.security.SecureAssetsHelper;
import com.dalterio.onthego.utils.PreferencesHelper;
import com.dalterio.onthego.utils.RoutingHelper;

public class OnTheGoApp extends MultiDexApplication {

    /**
     * A compile-time false flag that other code can read to decide whether a ride is charged up
     * front.
     */
    public static final boolean USE_PRE_RIDE_CHARGE = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // init shared preferences first. It is needed evrywhere.
        PreferencesHelper.init(getApplicationContext());
        // Helper is set up right after the preferences and before any service setup, so the later
        // steps can use both.
        Helper.init(getApplicationContext());
        // initialize places
        Places.initialize(this, getString(R.string.google_maps_route_key));
        // parse initialization parameters
        SecureAssets secureAssets = SecureAssetsHelper.getSecureAssets(this);
        // The secure assets are read once and must be loaded before the toll and database setup,
        // which take their keys, app id, client key and server URL from them.
        TollUtils.init(secureAssets.getTollSmartKey());
        RoutingHelper.init(getString(R.string.google_maps_route_key));
        DBUtils.initDatabase(this, secureAssets.getAppId(), secureAssets.getClientKey(), secureAssets.getServerUrl());
        PhoneNumberEditText.initCountries(this);
    }
}
