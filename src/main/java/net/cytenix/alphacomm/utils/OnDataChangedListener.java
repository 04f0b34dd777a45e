package net.cytenix.alphacomm.utils;

/**
 * Notified when the user changes the data a view or fragment holds.
 */
public interface OnDataChangedListener {

    void onDataChanged();
}
