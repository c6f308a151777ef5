package com.dalterio.onthego.rider;

/**
 * Implemented by the activity that owns the side drawer, so a screen shown in it can keep the
 * drawer shut while it is up.
 */
public interface DrawerLocker {
    void setDrawerEnabled(boolean enabled);
}
