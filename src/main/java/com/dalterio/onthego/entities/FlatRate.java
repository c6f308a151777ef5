/*
 * Wraps a Parse "FlatRate" row that gives an intercity price for a city. It fetches all rows whose
 * "test" column equals false and hands the list, or the error message, to a TaskListener.
 */
package com.dalterio.onthego.entities;

import com.parse.FindCallback;
import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.dalterio.onthego.Helper;
import com.dalterio.onthego.utils.TaskListener;

import java.util.List;

/**
 * Flat intercity rate for a city.
 */

@ParseClassName("FlatRate")
public class FlatRate extends ParseObject {

    private static final String KEY_CITY = "city_title";
    private static final String KEY_PRICE = "flat_price_intercity";

    public String getCity() {
        // Upper-cased using the default locale; stays null when the column is missing.
        String res = getString(KEY_CITY);
        if (res != null)
            res = res.toUpperCase();
        return res;
    }

    public double getPrice() {
        // The raw stored price is passed through Helper.round with 2 before it is returned.
        return Helper.round(getDouble(KEY_PRICE), 2);
    }

    @Override
    public String toString() {
        return getCity();
    }

    public static void fetchFlatRatesFromServer(final TaskListener listener) {
        ParseQuery<FlatRate> query = ParseQuery.getQuery(FlatRate.class);
        query.whereEqualTo("test", false);
        query.findInBackground(new FindCallback<FlatRate>() {
            @Override
            public void done(List<FlatRate> list, ParseException e) {
                if (e == null) {
                    listener.onTaskDone(list);
                } else {
                    listener.onTaskFailed(e.getMessage());
                }
            }
        });
    }
}
