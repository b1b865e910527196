/*
 * Holds app-wide theme state as a singleton: the in-memory gallery list and the ids of themes
 * being downloaded. It reads and writes the current theme through AppPreferences rather than
 * holding it. It also builds the built-in theme, whose media addresses begin with ASSET_PREFIX so
 * that ImageLoader reads them from the app's assets, and it maps each theme id to its GIF file
 * under the app's files directory. Only the downloading set is guarded by the instance lock.
 */
package g.c;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.welvelio.callshow.R;
import com.welvelio.callshow.bean.ThemeBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

import app.common.AppPreferences;

/**
 * The gallery's themes, the built-in theme (id 0, media bundled in the app's assets), the current
 * call-show theme and the themes being downloaded.
 */
@Singleton
public class ThemeManager {
    /**
     * ImageLoader matches and strips exactly this prefix, so every asset address built here must
     * begin with it.
     */
    public static final String ASSET_PREFIX = "file:///android_asset/";
    private final Context mContext;
    private final List<ThemeBean> mThemes = new ArrayList<>();
    /**
     * Adding an id twice changes nothing, and one remove clears it however many adds there were.
     */
    private final Set<Integer> mDownloading = new HashSet<>();

    @Inject
    public ThemeManager(Context context) {
        mContext = context;
    }

    /**
     * A repeating pulse.
     */
    public void animateAcceptIcon(ImageView view) {
        // The pivot is the view's centre, so the icon grows evenly from 1.0 to 1.2 over 600 ms.
        // REVERSE then shrinks it back, making each full pulse 1.2 s.
        ScaleAnimation pulse = new ScaleAnimation(1f, 1.2f, 1f, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        pulse.setDuration(600);
        pulse.setRepeatMode(Animation.REVERSE);
        pulse.setRepeatCount(Animation.INFINITE);
        view.startAnimation(pulse);
    }

    /**
     * Where the theme's GIF is kept once downloaded; null for no theme.
     */
    public String getThemeFilePath(ThemeBean theme) {
        // The path depends only on the id (for example, id 42 gives themes/42.gif under the files
        // directory). It is returned whether or not the file exists yet.
        return theme == null ? null : getThemeFile(theme.getThemeId()).getPath();
    }

    public File getThemeFile(int themeId) {
        // Nothing here creates the themes folder. ThemeDownloader makes it before writing.
        return new File(new File(mContext.getFilesDir(), "themes"), themeId + ".gif");
    }

    public synchronized void addDownloadingTheme(int themeId) {
        mDownloading.add(themeId);
    }

    public synchronized void removeDownloadingTheme(int themeId) {
        // Autoboxes to Integer, so Set.remove removes by value.
        mDownloading.remove(themeId);
    }

    public synchronized boolean isDownloading(int themeId) {
        return mDownloading.contains(themeId);
    }

    public List<ThemeBean> getLocalThemes() {
        // Builds a fresh, immutable one-item list on each call, holding the built-in theme with id
        // 0, named after the app. Callers that add to it must copy it first, as
        // MainShowPresenter.refreshThemes does.
        return Collections.singletonList(new ThemeBean(0, mContext.getString(R.string.app_name),
                ASSET_PREFIX + "theme/bg.png", ASSET_PREFIX + "theme/avatar.png",
                ASSET_PREFIX + "theme/reject.png", ASSET_PREFIX + "theme/accept.png",
                ASSET_PREFIX + "theme/call.gif"));
    }

    public void setThemes(ArrayList<ThemeBean> themes) {
        mThemes.clear();
        // Copies the given list into the held one.
        mThemes.addAll(themes);
    }

    public List<ThemeBean> getThemes() {
        // Returns the held list itself, not a copy, so callers' changes alter this state.
        return mThemes;
    }

    public ThemeBean getCurrentTheme() {
        // Read from preferences on every call, with no caching here.
        return AppPreferences.getCurrentTheme();
    }

    public void setCurrentTheme(ThemeBean theme) {
        AppPreferences.setCurrentTheme(theme);
    }
}
