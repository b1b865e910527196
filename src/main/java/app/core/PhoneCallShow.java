package app.core;

/**
 * A call-show record: a number whose calls ring, vibrate and wake the screen instead of showing
 * the call screen.
 */
public class PhoneCallShow {
}
