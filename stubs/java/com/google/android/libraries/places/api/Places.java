// Stand-in for the Google Places SDK's Places (com.google.android.libraries.places:places):
// the Places service is not served here and nothing in the app queries it, so initialize only checks
// the key as the SDK does.
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {

    private Places() {
    }

    public static void initialize(Context context, String apiKey) {
        if (context == null || apiKey == null || apiKey.isEmpty()) {
            throw new IllegalArgumentException("Places must be initialized with a context and a non-empty API key.");
        }
    }
}
