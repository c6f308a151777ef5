/*
 * Callback telling its host that a user profile has been completed.
 */
package com.dalterio.onthego.listeners;

public interface ProfileListener {

    void onProfileComplete();
}
