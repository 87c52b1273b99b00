package com.inuker.bluetooth.library.search;

import android.bluetooth.BluetoothDevice;

/**
 * Replacement for the library class of this name (the library is not available here), written
 * from its callers: one device a search found.
 */
public class SearchResult {

    public BluetoothDevice device;

    public SearchResult(BluetoothDevice device) {
        this.device = device;
    }
}
