package com.dalterio.onthego.utils;

import com.parse.ParseObject;

/**
 * Outcome of a save or query: the object (may be null) or an error message.
 */
public interface QueryCallback {

    void onSucceed(ParseObject object);

    void onFailed(String message);
}
