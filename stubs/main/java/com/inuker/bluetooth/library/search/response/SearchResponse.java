package com.inuker.bluetooth.library.search.response;

import com.inuker.bluetooth.library.search.SearchResult;

/**
 * Replacement for the library interface of this name (the library is not available here),
 * written from its callers. BluetoothClient calls it on the main thread.
 */
public interface SearchResponse {

    void onSearchStarted();

    /** Called for every scan result, so one device may be reported more than once. */
    void onDeviceFounded(SearchResult device);

    void onSearchStopped();

    void onSearchCanceled();
}
