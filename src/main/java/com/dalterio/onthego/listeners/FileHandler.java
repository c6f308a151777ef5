/*
 * Callback that receives the contents of a loaded file as one string.
 */
package com.dalterio.onthego.listeners;

public interface FileHandler {

    void onFileLoaded(String contents);
}
