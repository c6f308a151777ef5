package com.dalterio.onthego;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's way to start the app (not part of the test run): the manifest's launcher under
 * Robolectric with the real OnTheGoApp, until the splash has moved on; prints the screen reached.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() {
        Activity splash = AppRun.launch();
        Activity next = AppRun.follow(splash, 60000);
        System.out.println("Screen: " + next.getClass().getName());
        for (String text : AppRun.texts(next)) System.out.println("  " + text);
    }
}
