/*
 * Holds the title, subtitle and content of a Parse "License" row and asynchronously fetches all
 * rows whose platform is "android" or "general". The result list, or the error message, goes to
 * the given TaskListener, which must be non-null.
 */
package com.dalterio.onthego.entities;

import com.parse.FindCallback;
import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.dalterio.onthego.utils.TaskListener;

import java.util.ArrayList;
import java.util.List;

/**
 * App License information.
 */

@ParseClassName("License")
public class License extends ParseObject {

    private static final String KEY_PLATFORM = "platform";
    private static final String KEY_TITLE = "title";
    private static final String KEY_SUBTITLE = "subtitle";
    private static final String KEY_CONTENT = "content";


    public String getTitle() {
        return getString(KEY_TITLE);
    }

    public String getSubtitle() {
        return getString(KEY_SUBTITLE);
    }

    public String getContent() {
        return getString(KEY_CONTENT);
    }

    public static void fetchLicensesFromServer(final TaskListener listener) {

        ParseQuery<License> q1;

        List<ParseQuery<License>> queries = new ArrayList<>();
        // The two single-platform queries are joined with ParseQuery.or. No app-type filter or
        // ordering is applied, so the listener gets the rows in the server's default order.
        queries.add(ParseQuery.getQuery(License.class).whereEqualTo(KEY_PLATFORM, "android"));
        queries.add(ParseQuery.getQuery(License.class).whereEqualTo(KEY_PLATFORM, "general"));

        q1 = ParseQuery.or(queries);

        q1.findInBackground(new FindCallback<License>() {
            @Override
            public void done(List<License> list, ParseException e) {
                if (e == null) {
                    listener.onTaskDone(list);
                } else {
                    listener.onTaskFailed(e.getMessage());
                }
            }
        });

    }
}
