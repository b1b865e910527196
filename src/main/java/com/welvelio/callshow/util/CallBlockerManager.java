package com.welvelio.callshow.util;

import javax.inject.Inject;

/**
 * Handed to the blacklist and call-log adapters; they call nothing on it yet.
 */
public class CallBlockerManager {
    @Inject
    public CallBlockerManager() {
    }
}
