/*
 * Callback for a chosen cab type, together with whether eco mode was picked.
 */
package com.dalterio.onthego.rider.interfaces;

import com.dalterio.onthego.entities.CabType;

public interface CabSelectionListener {
    void onSelected(CabType cabType, boolean ecoMode);
}
