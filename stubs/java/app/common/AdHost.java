package app.common;

/**
 * Stand-in for the ads plugin's host callback: a screen says whether the plugin may show its ad.
 */
public interface AdHost {
    boolean allowShowAd();
}
