/*
 * Helpers that ring, vibrate and wake the screen for an incoming call through the platform's
 * system services.
 */
package app.core;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.PowerManager;
import android.os.Vibrator;

public class RingUtil {
    /**
     * Waits 0 ms, vibrates for 1000 ms, then pauses 1000 ms; repeat index -1 plays the pattern
     * once.
     */
    private static final long[] VIBRATE_PATTERN = {0, 1000, 1000};

    public static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(VIBRATE_PATTERN, -1);
        }
    }

    /**
     * The default ringtone.
     */
    public static void playRingtone(Context context) {
        Ringtone ringtone = RingtoneManager.getRingtone(context,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        if (ringtone != null) {
            ringtone.play();
        }
    }

    @SuppressWarnings("deprecation")
    public static void wakeScreen(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The wake lock turns the screen on brightly and releases itself after 10 s, so no release
        // call is needed.
        powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                "callshow:ring").acquire(10 * 1000L);
    }
}
