/*
 * Reads question and answer text from Parse "FAQ" rows and offers two asynchronous fetches that
 * report through a TaskListener: the list of matching rows on success, or the error message on
 * failure. Both limit rows to the android or general platform and to the given app type or
 * general. The listener must be non-null, since it is called without a check.
 */
package com.dalterio.onthego.entities;

import com.parse.FindCallback;
import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.dalterio.onthego.utils.TaskListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Frequently Asked Questions.
 */

@ParseClassName("FAQ")
public class FAQ extends ParseObject {

    private static final String KEY_APPTYPE = "appType";
    private static final String KEY_PLATFORM = "platform";
    private static final String KEY_QUESTION = "question";
    private static final String KEY_ANSWER = "answer";


    public String getQuestion() {
        return getString(KEY_QUESTION);
    }

    public String getAnswer() {
        return getString(KEY_ANSWER);
    }


    public static void fetchFAQsFromServer(String app_type, final TaskListener listener) {

        List<ParseQuery<FAQ>> queries = new ArrayList<>();
        // A row matches when its platform is "android" or "general" and its appType is the given
        // value or "general". For app_type "rider", a row with platform "general" and appType
        // "rider" is returned.
        queries.add(ParseQuery.getQuery(FAQ.class).whereEqualTo(KEY_PLATFORM, "android"));
        queries.add(ParseQuery.getQuery(FAQ.class).whereEqualTo(KEY_PLATFORM, "general"));

        ParseQuery<FAQ> q1 = ParseQuery.or(queries);
        q1.whereContainedIn(KEY_APPTYPE, Arrays.asList(app_type, "general"));
        q1.findInBackground(new FindCallback<FAQ>() {
            @Override
            public void done(List<FAQ> list, ParseException e) {
                if (e == null) {
                    listener.onTaskDone(list);
                } else {
                    listener.onTaskFailed(e.getMessage());
                }
            }
        });

    }

    public static void fetchFAQsFromServer2(String app_type, final TaskListener listener) {

        List<ParseQuery<FAQ>> queries = new ArrayList<>();
        queries.add(ParseQuery.getQuery(FAQ.class).whereEqualTo(KEY_PLATFORM, "android"));
        queries.add(ParseQuery.getQuery(FAQ.class).whereEqualTo(KEY_PLATFORM, "general"));

        ParseQuery<FAQ> q1 = ParseQuery.or(queries);


        List<ParseQuery<FAQ>> queries2 = new ArrayList<>();
        queries2.add(ParseQuery.getQuery(FAQ.class).whereEqualTo(KEY_APPTYPE, app_type));
        queries2.add(ParseQuery.getQuery(FAQ.class).whereEqualTo(KEY_APPTYPE, "general"));
        ParseQuery<FAQ> q2 = ParseQuery.or(queries2);


        ParseQuery<FAQ> q3 = ParseQuery.getQuery(FAQ.class);

        // whereMatchesKeyInQuery keeps rows whose platform equals the platform of any row found by
        // q1, and whose appType equals the appType of any row found by q2. The allowed values
        // therefore come from rows that already exist, not from the literals directly.
        q3.whereMatchesKeyInQuery(KEY_PLATFORM, KEY_PLATFORM, q1);
        q3.whereMatchesKeyInQuery(KEY_APPTYPE, KEY_APPTYPE, q2);


        q3.findInBackground(new FindCallback<FAQ>() {
            @Override
            public void done(List<FAQ> list, ParseException e) {
                if (e == null) {
                    listener.onTaskDone(list);
                } else {
                    listener.onTaskFailed(e.getMessage());
                }
            }
        });

    }
}
