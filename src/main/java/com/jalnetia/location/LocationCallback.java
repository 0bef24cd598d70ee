package com.jalnetia.location;

/**
 * Receives each fix that LocationService broadcasts, as its JSON text.
 */
public interface LocationCallback {

    /** A fix with error code 0. */
    void success(String result);

    /** A result with any other error code. */
    void fail(String result);
}
