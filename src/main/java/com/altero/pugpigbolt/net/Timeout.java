package com.altero.pugpigbolt.net;

/**
 * How long a caller is willing to wait for a download before it goes on with what it has.
 */
public class Timeout {

    /** Waits for the download however long it takes. */
    public static final Timeout distantFuture = new Timeout(Long.MAX_VALUE / 1000);

    private final long seconds;

    public Timeout(long seconds) {
        this.seconds = seconds;
    }

    public long getMillis() {
        return seconds * 1000;
    }
}
