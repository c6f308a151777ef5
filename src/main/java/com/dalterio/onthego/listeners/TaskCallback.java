/*
 * Generic outcome callback: typed success, exception failure, or no connection.
 */
package com.dalterio.onthego.listeners;

public interface TaskCallback<T> {

    void onTaskSuccess(T result);

    void onTaskFailed(Exception e);

    void onNoConnection();
}
