/*
 * Generic callback that receives the single entry that was selected.
 */
package com.dalterio.onthego.interfaces;

public interface CommonSelectionListener<T> {

    void onSelected(T entry);
}
