/*
 * Callbacks that report a task's result, its failure message or a connection error.
 */
package com.dalterio.onthego.utils;

public interface TaskListener {

    public void onTaskDone(Object response);

    public void onTaskFailed(String errorMsg);

    public void onConnectionError();
}
