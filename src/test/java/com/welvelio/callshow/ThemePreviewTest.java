/*
 * Robolectric tests that open a theme from the gallery on the main screen, follow its download,
 * and set it as the current theme. setUp grants the phone permissions, copies the theme folder
 * into a temporary folder, serves that copy over local HTTP and points the theme-server preference
 * at it, all before any activity is built. Each ThemeStatusEvent posted on RxBus adds its type to
 * events. open builds the gallery, clicks an item and builds ThemeActivity from the intent that
 * the click started; reopen builds it again from that same intent.
 */
package com.welvelio.callshow;

import static com.welvelio.callshow.TestSupport.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.welvelio.callshow.bean.ThemeBean;
import com.welvelio.callshow.ui.activity.MainActivity;
import com.welvelio.callshow.ui.activity.ThemeActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.common.RxBus;
import app.common.ThemeStatusEvent;
import g.c.ThemeManager;

/** A theme opened from the gallery, its download, and setting it as the call-show theme. */
@RunWith(RobolectricTestRunner.class)
public class ThemePreviewTest {
    /**
     * Each test gets its own copy of the theme files, so deleting one leaves the source folder
     * unchanged.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private HttpServer server;
    private File folder;
    private MainActivity gallery;
    private Intent themeIntent;
    /**
     * Filled by the RxBus subscription made in setUp, in the order the events arrive.
     */
    private final List<Integer> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.runIoInline();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(TestSupport.PHONE_PERMISSIONS);
        folder = TestSupport.copyThemeFolder(temp.getRoot());
        server = TestSupport.serve(folder);
        TestSupport.useThemeServer(app, server);
        RxBus.getDefault().toObservable(ThemeStatusEvent.class).subscribe(event -> events.add(event.type));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private View galleryItem(int position) {
        // findViewHolderForAdapterPosition returns null for an item that is not laid out, so
        // callers idle the looper first.
        return ((RecyclerView) gallery.findViewById(R.id.xcv_mainshow)).findViewHolderForAdapterPosition(position).itemView;
    }

    private ThemeActivity open(int position) {
        gallery = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        galleryItem(position).performClick();
        // Saved so that reopen can build a second ThemeActivity with the same extras.
        themeIntent = shadowOf(gallery).getNextStartedActivity();
        return reopen();
    }

    private ThemeActivity reopen() {
        ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class, themeIntent).setup().get();
        idle();
        return activity;
    }

    private static ThemeManager themeManager() {
        return CallShowApplication.getInstance().getApplicationComponent().themeManager();
    }

    /**
     * A shown gif means a visible view that has a drawable, with the download progress bar gone.
     */
    private static void assertGifShown(Activity activity) {
        ImageView gif = activity.findViewById(R.id.bg_gif);
        assertEquals(View.VISIBLE, gif.getVisibility());
        assertNotNull(gif.getDrawable());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_download).getVisibility());
    }

    @Test
    public void aServerThemeDownloadsItsGifThenShowsItAndLaterFromTheFile() {
        ThemeActivity activity = open(1);
        assertEquals("Ocean", ((TextView) activity.findViewById(R.id.name)).getText().toString());
        assertNotNull(((ImageView) activity.findViewById(R.id.bg)).getDrawable());
        assertNotNull(((ImageView) activity.findViewById(R.id.accept_icon)).getDrawable());
        // Because I/O runs inline, the download has already finished by the time open returns.
        assertEquals("Loading 100%", ((TextView) activity.findViewById(R.id.progress)).getText().toString());
        assertGifShown(activity);
        assertTrue(events.contains(8));

        // With the server stopped, the second open can only show the gif from the file that the
        // first download saved.
        server.stop(0);
        assertGifShown(reopen());
    }

    @Test
    public void theBuiltInThemeShowsItsBundledGifAtOnce() {
        ThemeActivity activity = open(0);
        assertGifShown(activity);
        // The built-in theme needs no download, so its progress text stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        assertTrue(events.contains(8));
    }

    @Test
    public void aThemeWhoseGifTheServerLacksFailsAndShowsNoGif() {
        // Removing this file from the served copy makes the server answer 404 for it.
        assertTrue(new File(folder, "gif/1.gif").delete());
        ThemeActivity activity = open(1);
        ThemeBean theme = themeManager().getThemes().get(1);
        // After the failed download the theme's flag is -1, it is no longer marked as downloading,
        // and no file is left at its path.
        assertEquals(-1, theme.getCompleteFlag());
        assertFalse(themeManager().isDownloading(1));
        assertEquals(View.GONE, activity.findViewById(R.id.bg_gif).getVisibility());
        assertFalse(new File(themeManager().getThemeFilePath(theme)).exists());
    }

    @Test
    public void settingAThemeMakesItCurrentInTheGalleryAndAfterARestart() {
        ThemeActivity activity = open(2);
        activity.findViewById(R.id.tv_set_theme).performClick();
        // Lets the gallery handle the change before its marks are checked.
        idle();
        assertEquals(2, themeManager().getCurrentTheme().getThemeId());
        assertEquals(View.VISIBLE, galleryItem(2).findViewById(R.id.tv_theme_mark).getVisibility());
        // Only the newly set theme is marked; item 0 loses its mark.
        assertEquals(View.GONE, galleryItem(0).findViewById(R.id.tv_theme_mark).getVisibility());

        // A new MainActivity reads the current theme again, so the mark on item 2 shows that the
        // choice was saved.
        gallery = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals(View.VISIBLE, galleryItem(2).findViewById(R.id.tv_theme_mark).getVisibility());
    }
}
