package com.inuker.bluetooth.library.search;

/**
 * Replacement for the library class of this name (the library is not available here), written
 * from its callers: how long one Bluetooth LE scan lasts and how many times it runs.
 */
public class SearchRequest {

    private final int duration;
    private final int times;

    private SearchRequest(int duration, int times) {
        this.duration = duration;
        this.times = times;
    }

    /** Milliseconds of one scan. */
    public int getDuration() {
        return duration;
    }

    /** Number of scans run one after another. */
    public int getTimes() {
        return times;
    }

    public static class Builder {
        private int duration;
        private int times;

        /** A Bluetooth LE scan of duration ms, run times times. */
        public Builder searchBluetoothLeDevice(int duration, int times) {
            this.duration = duration;
            this.times = times;
            return this;
        }

        public SearchRequest build() {
            return new SearchRequest(duration, times);
        }
    }
}
