package com.welvelio.adsplugin.ads;

/**
 * Stand-in for the ads plugin's list of ad networks; the ads service itself is not rebuilt.
 */
public enum AdNetwork {
    Admob
}
