/*
 * Mutable bean of four string settings: an app id, a client key, a server URL and a toll key. Each
 * has a plain getter and setter with no checks. Every field starts as null and stays null until
 * its setter is called.
 */
package com.dalterio.onthego.security;

/**
 * Plain holder of the settings SecureAssetsHelper reads from the app's assets.
 */
public class SecureAssets {

    private String appId;
    private String clientKey;
    private String serverUrl;
    private String tollSmartKey;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getClientKey() {
        return clientKey;
    }

    public void setClientKey(String clientKey) {
        this.clientKey = clientKey;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getTollSmartKey() {
        return tollSmartKey;
    }

    public void setTollSmartKey(String tollSmartKey) {
        this.tollSmartKey = tollSmartKey;
    }
}
