/*
 * Keeps a static, newest-first list of recently used locations, capped at six entries, and
 * persists it as JSON through PreferencesHelper. Adding a location moves an earlier entry with the
 * same address to the front. reload must run before addRecentLocation or getAll, because the list
 * is null until then. Changes stay in memory until saveAll is called.
 */
package com.dalterio.onthego.entities;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalterio.onthego.utils.PreferencesHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Manages recent trip locations.
 */

public class RecentLocation {

    private static List<SimpleLocation> locations;

    public static void addRecentLocation(SimpleLocation newLoc) {
        // Removing inside the for-each works only because the loop breaks right after the removal.
        // Addresses are compared with equals.
        for (SimpleLocation oldLoc : locations) {
            if (oldLoc.address.equals(newLoc.address)) {
                locations.remove(oldLoc);
                break;
            }
        }
        locations.add(0, newLoc);

        removeExtraLocations();
    }

    private static void removeExtraLocations() {
        // Deletes from the end down to index 6, leaving at most six entries. For a list of 8,
        // indices 7 and 6 are removed.
        for (int i = locations.size() - 1; i > 5; i--) {
            locations.remove(i);
        }
    }

    //get all recent locations.
    public static List<SimpleLocation> getAll() {
        return locations;
    }

    public static void saveAll(Context context) {
        String locations_str;

        Gson gson = new Gson();
        locations_str = gson.toJson(locations);

        PreferencesHelper ph = PreferencesHelper.getInstance();

        ph.setRecentLocations(locations_str);
    }

    //delete all recents.
    public static void clearAll(Context context) {
        locations.clear();
        saveAll(context);
    }


    //load all recent locations from preferences.
    public static void reload(Context context) {
        String locations_str = PreferencesHelper.getInstance().getRecentLocations();

        try {
            Type listType = new TypeToken<List<SimpleLocation>>() {
            }.getType();
            Gson gson = new Gson();

            // A missing string yields null and any parse error is caught; both cases leave an
            // empty list instead.
            locations = gson.fromJson(locations_str, listType);

            if (locations == null) {
                locations = new ArrayList<>();
            }

            removeExtraLocations();
        } catch (Exception e) {
            locations = new ArrayList<>();
        }
    }


}
