/*
 * Checks the theme gallery of MainActivity against a local HttpServer that serves a theme folder
 * copied into a temporary directory. setUp copies the folder, starts the server and points the app
 * at it. Each test then starts the activity and reads the item count and names from the
 * xcv_mainshow RecyclerView. serveOnly rewrites themes.json in place, so later requests to the
 * running server see the new content. tearDown stops whichever server the field holds, including a
 * replacement started by a test.
 */
package com.welvelio.callshow;

import static com.welvelio.callshow.TestSupport.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.welvelio.callshow.ui.activity.MainActivity;
import com.welvelio.callshow.ui.activity.ThemeActivity;
import com.welvelio.callshow.ui.fragment.MainShowFragment;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.common.AppPreferences;

/** The theme gallery against the theme-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private Application app;
    private HttpServer server;
    private File themes;
    private MainActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.runIoInline();
        app = RuntimeEnvironment.getApplication();
        // copyThemeFolder returns the copied folder, and themes.json inside it is the file
        // serveOnly overwrites.
        themes = new File(TestSupport.copyThemeFolder(temp.getRoot()), "themes.json");
        server = TestSupport.serve(temp.getRoot());
        TestSupport.useThemeServer(app, server);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The list is looked up after idle, so the first load has already filled it.
        list = activity.findViewById(R.id.xcv_mainshow);
    }

    private String name(int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // this is only used on visible rows.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.tv_theme_name)).getText().toString();
    }

    private int shown() {
        // Counts adapter items, including rows scrolled out of view.
        return list.getAdapter().getItemCount();
    }

    private void serveOnly(String json) throws Exception {
        Files.write(themes.toPath(), json.getBytes("UTF-8"));
    }

    @Test
    public void showsTheBuiltInThemeThenTheServersFirstPageAndPicksACurrentTheme() {
        start();
        // Eight items means the built-in CallShow theme at position 0 plus seven from the server's
        // first page; the built-in theme id 0 becomes the current theme.
        assertEquals(8, shown());
        assertEquals("CallShow", name(0));
        assertEquals("Ocean", name(1));
        assertEquals(0, AppPreferences.getCurrentTheme().getThemeId());
    }

    @Test
    public void loadMoreShowsTheNextPagesThenSaysNoMore() {
        start();
        loadMore();
        // The first load-more adds three items (8 to 11); the second adds none and toasts instead.
        assertEquals(11, shown());
        loadMore();
        assertEquals(11, shown());
        assertEquals("No more themes", ShadowToast.getTextOfLatestToast());
    }

    private void loadMore() {
        // A 100000 px scroll reaches the bottom of the list, which triggers loading more.
        list.scrollBy(0, 100000);
        idle();
    }

    @Test
    public void pullingDownReloadsFromTheServer() throws Exception {
        start();
        serveOnly("[{\"themeId\": 7, \"userName\": \"Fresh\", \"videoUrl\": \"gif/1.gif\"},"
                + " {\"themeId\": 8, \"userName\": \"Rain\", \"videoUrl\": \"gif/2.gif\"}]");
        // Down at y 10, moved to y 300 and lifted there is a 290 px pull-down from the top of the
        // list.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 300, 0));
        idle();
        // Three items are the built-in theme plus the two themes now served.
        assertEquals(3, shown());
        assertEquals("Fresh", name(1));

        loadMore();
        assertEquals("No more themes", ShadowToast.getTextOfLatestToast());
        assertEquals(3, shown());
        // Position 2 is Rain; the click records a ThemeActivity intent, which is replayed into a
        // real activity build to check the preview's name.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        ThemeActivity preview = Robolectric.buildActivity(ThemeActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Rain", ((TextView) preview.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void withTheServerDownToastsAndRetryLoadsOnceItIsUp() throws Exception {
        // With the server stopped before the activity starts, the first load fails, so only the
        // built-in theme remains and a toast appears.
        server.stop(0);
        start();
        assertEquals("The themes could not be refreshed", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shown());

        // A new server on the same folder is pointed at before the retry button is pressed, so the
        // reload returns the full eight.
        server = TestSupport.serve(temp.getRoot());
        TestSupport.useThemeServer(app, server);
        activity.findViewById(R.id.mRefresh).performClick();
        idle();
        assertEquals(8, shown());
    }

    @Test
    public void networkBackReloadsOnlyAnEmptyList() throws Exception {
        start();
        // The server now returns no themes, yet the list keeps its eight items, so a connectivity
        // broadcast does not reload a non-empty list.
        serveOnly("[]");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(8, shown());

        // FragmentPagerAdapter tags its fragments as "android:switcher:<pager id>:<position>", so
        // this finds the fragment for page 0.
        MainShowFragment gallery = (MainShowFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_main + ":0");
        gallery.clearAdapter();
        // Once the adapter is cleared, the same broadcast does reload, and the empty server
        // response leaves only the built-in theme.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(1, shown());
        assertEquals("CallShow", name(0));
    }
}
