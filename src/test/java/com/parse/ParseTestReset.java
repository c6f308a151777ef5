package com.parse;

/** Lets tests start the app again in the same process: Parse may be initialized only once. */
public final class ParseTestReset {
    public static void reset() {
        if (Parse.isInitialized()) Parse.destroy();
    }
}
