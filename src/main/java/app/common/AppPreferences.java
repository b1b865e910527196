/*
 * Stores the app's settings as typed key/value pairs in one private SharedPreferences file, with
 * theme lists and the current theme kept as Gson JSON strings. Every accessor finds the file
 * through prefs(). Writes use apply(), so the next read sees a new value at once while the disk
 * write happens later. Reads fall back to defaults such as 0, false or an empty theme list when a
 * key was never written.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvelio.callshow.CallShowApplication;
import com.welvelio.callshow.R;
import com.welvelio.callshow.bean.ThemeBean;

import java.util.List;

/**
 * The app's settings, all in one SharedPreferences file.
 */
public class AppPreferences {
    private static final String LAUNCH_COUNT = "launch_count";
    private static final String IN_AD_READY = "in_ad_ready";
    private static final String TOUCH_AD_SHOWN = "touch_ad_shown";
    private static final String CALL_SHOW_ENABLED = "call_show_enabled";
    private static final String CALL_FLASH_ENABLED = "call_flash_enabled";
    private static final String FLASH_MODE = "flash_mode";
    private static final String FLASHLIGHT_ON = "flashlight_on";
    private static final String THEMES = "themes";
    private static final String CURRENT_THEME = "current_theme";
    public static final String THEME_SERVER = "theme_server";

    /**
     * Asks the application for the file on each call. Android hands back the same cached instance
     * for the same name, so this stays cheap. The call only works after
     * CallShowApplication.onCreate has set the instance.
     */
    private static SharedPreferences prefs() {
        return CallShowApplication.getInstance().getSharedPreferences("callshow", Context.MODE_PRIVATE);
    }

    /**
     * Counts this launch.
     */
    public static void init() {
        // Reads the current count and stores it plus one, e.g. 3 becomes 4. The first launch
        // stores 1.
        prefs().edit().putInt(LAUNCH_COUNT, getLaunchCount() + 1).apply();
    }

    public static int getLaunchCount() {
        return prefs().getInt(LAUNCH_COUNT, 0);
    }

    public static void setInAdReady(boolean ready) {
        prefs().edit().putBoolean(IN_AD_READY, ready).apply();
    }

    public static boolean isTouchAdShown() {
        return prefs().getBoolean(TOUCH_AD_SHOWN, false);
    }

    public static boolean hasSetCallShow() {
        // True once the flag has been written either way, so a stored false still counts.
        // isCallShowEnabled alone cannot tell unset from off.
        return prefs().contains(CALL_SHOW_ENABLED);
    }

    public static boolean isCallShowEnabled() {
        return prefs().getBoolean(CALL_SHOW_ENABLED, false);
    }

    public static void setCallShowEnabled(boolean enabled) {
        prefs().edit().putBoolean(CALL_SHOW_ENABLED, enabled).apply();
    }

    public static boolean isCallFlashEnabled() {
        return prefs().getBoolean(CALL_FLASH_ENABLED, false);
    }

    public static void setCallFlashEnabled(boolean enabled) {
        prefs().edit().putBoolean(CALL_FLASH_ENABLED, enabled).apply();
    }

    /**
     * One of the modes of FlashUtil.startFlash.
     */
    public static int getFlashMode() {
        return prefs().getInt(FLASH_MODE, 0);
    }

    public static void setFlashMode(int mode) {
        prefs().edit().putInt(FLASH_MODE, mode).apply();
    }

    public static boolean isFlashlightOn() {
        return prefs().getBoolean(FLASHLIGHT_ON, false);
    }

    public static void setFlashlightOn(boolean on) {
        prefs().edit().putBoolean(FLASHLIGHT_ON, on).apply();
    }

    public static void saveThemes(List<ThemeBean> themes) {
        prefs().edit().putString(THEMES, new Gson().toJson(themes)).apply();
    }

    public static List<ThemeBean> getThemes() {
        // A list that was never saved reads as "[]", so it comes back empty rather than null.
        return new Gson().fromJson(prefs().getString(THEMES, "[]"), new TypeToken<List<ThemeBean>>() {
        }.getType());
    }

    public static ThemeBean getCurrentTheme() {
        // With nothing saved the JSON string is null and Gson returns null, so callers get null
        // until setCurrentTheme runs.
        return new Gson().fromJson(prefs().getString(CURRENT_THEME, null), ThemeBean.class);
    }

    public static void setCurrentTheme(ThemeBean theme) {
        prefs().edit().putString(CURRENT_THEME, new Gson().toJson(theme)).apply();
    }

    /**
     * The theme server's address, ending with '/'.
     */
    public static String getThemeServer() {
        // A value stored under THEME_SERVER wins; otherwise the theme_server string resource is
        // returned.
        return prefs().getString(THEME_SERVER,
                CallShowApplication.getInstance().getString(R.string.theme_server));
    }
}
