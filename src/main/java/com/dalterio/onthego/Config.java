/*
 * Holds app-wide feature switches and an environment suffix as public, non-final static fields, so
 * any code may change them while the app runs.
 */
package com.dalterio.onthego;

public class Config {

    public static boolean usePhoneMasking = false;
    public static boolean enabledChargeInAdavance = false;
    public static boolean enableDPCropping = false;

    public static boolean traceTollLog = false;
    public static boolean enableSandboxTollAPI = true;
    public static boolean hideUniqueFunctionalities = false;
    public static boolean verifyPickLocation = true;

    //Test Cities
    public static boolean showTestCities = true;

    public static boolean removeFirebase = false;

    public static String environmentPostfix = "";



}
