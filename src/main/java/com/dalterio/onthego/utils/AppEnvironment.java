/*
 * Lists the build environments, each with a display title and a postfix, and maps a postfix back
 * to its environment.
 */
package com.dalterio.onthego.utils;

public enum AppEnvironment {
    PRODUCTION("Production", ""),
    DEVELOPMENT("Development", "_dev"),
    QA("QA", "_qa"),
    TESTING("Testing", "_test"),
    BETA("Beta", "_beta");
    String title, postfix;

    AppEnvironment(String title, String postfix) {
        this.title = title;
        this.postfix = postfix;
    }

    public String toString() {
        return title;
    }

    public String getTitle() {
        return title;
    }

    public String getPostfix() {
        return postfix;
    }

    /**
     * Compares with equals on each postfix, so a null postFix matches nothing; an unknown or null
     * postfix falls back to PRODUCTION, which is also the match for PRODUCTION's own postfix.
     */
    public static AppEnvironment getByPostFix(String postFix) {
        for (AppEnvironment appEnvironment : values()) {
            if (appEnvironment.getPostfix().equals(postFix)) {
                return appEnvironment;
            }
        }
        return PRODUCTION;
    }

}
