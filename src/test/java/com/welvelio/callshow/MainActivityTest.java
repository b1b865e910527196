/*
 * Covers MainActivity's start-up, its notification-listener prompt, first-launch permission
 * handling and the back-key exit paths under Robolectric. setUp records every ThemeStatusEvent
 * type posted on RxBus. start builds and idles the activity. remoteConfig writes "1" under a key
 * in the remote_config preferences before the activity starts, which sends it down the
 * snow-and-dialog branches. later advances the main looper clock, which drives the overlay timing
 * and the snowflake animations.
 */
package com.welvelio.callshow;

import static com.welvelio.callshow.TestSupport.PHONE_PERMISSIONS;
import static com.welvelio.callshow.TestSupport.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.welvelio.callshow.ui.activity.MainActivity;
import com.welvelio.callshow.ui.fragment.FlashLightFragment;
import com.welvelio.callshow.ui.service.CallShowService;
import com.welvelio.callshow.view.SnowFlakesLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.common.AppPreferences;
import app.common.RxBus;
import app.common.ThemeStatusEvent;

/** Start, notification access, first launch, exit. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;
    private final List<Integer> events = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.runIoInline();
        app = RuntimeEnvironment.getApplication();
        // The subscription is made before any activity exists, so the exit events are caught.
        RxBus.getDefault().toObservable(ThemeStatusEvent.class).subscribe(event -> events.add(event.type));
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private void remoteConfig(String key) {
        // commit writes synchronously, so the value is already stored when the activity reads it.
        app.getSharedPreferences("remote_config", Context.MODE_PRIVATE).edit().putString(key, "1").commit();
    }

    private static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String tabText(TabLayout tabs, int i) {
        // Each tab's label lives in its custom view, a TextView, so the text is read from that
        // view.
        return ((TextView) tabs.getTabAt(i).getCustomView()).getText().toString();
    }

    @Test
    public void startsWithFourTabsAndTheCallService() {
        // The call service is already recorded before this test builds any activity, so it is the
        // next started service.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(CallShowService.class.getName(), service.getComponent().getClassName());

        MainActivity activity = start();
        TabLayout tabs = activity.findViewById(R.id.tabs_main);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Themes", tabText(tabs, 0));
        assertEquals("Settings", tabText(tabs, 3));

        tabs.getTabAt(2).select();
        ViewPager pager = activity.findViewById(R.id.vp_main);
        assertEquals(2, pager.getCurrentItem());
        // FragmentPagerAdapter tags its fragments as "android:switcher:<pager id>:<position>", so
        // this finds page 2's fragment.
        assertTrue(activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_main + ":2") instanceof FlashLightFragment);
        for (int i = 0; i < 4; i++) {
            // Only tab 2's custom view is marked selected.
            assertEquals(i == 2, tabs.getTabAt(i).getCustomView().isSelected());
        }
    }

    @Test
    public void withoutListenerAccessAsksAndLaysTheGuideOverTheSettings() {
        // With phone permissions granted no permission request comes first, so the latest dialog
        // is the listener prompt.
        shadowOf(app).grantPermissions(PHONE_PERMISSIONS);
        MainActivity activity = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The final step", shadowOf(dialog).getTitle().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(activity).getNextStartedActivity().getAction());
        // Window views are counted before the delay, because the guide overlay is added about a
        // second after the settings screen opens.
        int before = TestSupport.windowViews(app).size();
        later(1000);
        List<View> views = TestSupport.windowViews(app);
        assertEquals(before + 1, views.size());
        View overlay = views.get(views.size() - 1);
        // The guide's first child is a TextView whose text starts with "Find CallShow".
        assertTrue(((TextView) ((android.view.ViewGroup) overlay).getChildAt(0)).getText().toString()
                .startsWith("Find CallShow"));

        // 600 ms later a click on the overlay removes it, bringing the window count back to the
        // earlier value.
        later(600);
        overlay.performClick();
        assertEquals(before, TestSupport.windowViews(app).size());
    }

    @Test
    public void withListenerAccessNoDialog() {
        // Listing this component in enabled_notification_listeners counts as listener access, so
        // no dialog appears.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                "com.welvelio.callshow/com.welvelio.callshow.ui.service.NotificationService");
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void firstLaunchWithPermissionsSwitchesCallShowOn() {
        shadowOf(app).grantPermissions(PHONE_PERMISSIONS);
        start();
        assertTrue(AppPreferences.isCallShowEnabled());
    }

    @Test
    public void firstLaunchWithoutPermissionsAsksAndDenyingSwitchesCallShowOff() {
        MainActivity activity = start();
        // Call show stays undecided until the permission answer arrives.
        assertFalse(AppPreferences.hasSetCallShow());
        assertArrayEquals(PHONE_PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // Denying records a decision but leaves call show off.
        TestSupport.answerPermissions(activity, PackageManager.PERMISSION_DENIED);
        assertTrue(AppPreferences.hasSetCallShow());
        assertFalse(AppPreferences.isCallShowEnabled());
    }

    @Test
    public void backAsksAndExitPostsTheFlashEventsAndFinishes() {
        MainActivity activity = start();
        // onKeyDown is called directly, bypassing key dispatch.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit CallShow?", shadowOf(dialog).getTitle().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Exiting posts both 23 and 21, with 23 first.
        assertTrue(events.containsAll(List.of(23, 21)));
        assertTrue(events.indexOf(23) < events.indexOf(21));
        assertTrue(activity.isFinishing());
    }

    /** Counts the flakes that fall in the snow layout; Robolectric runs animations to their end when idling. */
    private static int[] countFlakes(MainActivity activity) {
        // A one-element array lets the anonymous listener raise the count while the caller reads
        // the same array.
        int[] flakes = {0};
        ((SnowFlakesLayout) activity.findViewById(R.id.note_layout)).setOnHierarchyChangeListener(
                new ViewGroup.OnHierarchyChangeListener() {
                    @Override
                    public void onChildViewAdded(View parent, View child) {
                        // Each added child is counted, and removals are ignored, so the total is
                        // every flake ever added.
                        flakes[0]++;
                    }

                    @Override
                    public void onChildViewRemoved(View parent, View child) {
                    }
                });
        return flakes;
    }

    @Test
    public void exitWithTheAdConfigSnowsThenOffersShareAndExit() {
        remoteConfig("home_exit_ad");
        MainActivity activity = start();
        int[] flakes = countFlakes(activity);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Allowing 8.1 s lets the snow finish and the exit dialog appear.
        later(8100);
        assertTrue(flakes[0] > 10);
        // More than ten flakes fell, and none remain in the layout afterwards.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.note_layout)).getChildCount());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_rate).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // tv_rate starts a chooser, and the share intent it wraps sits in EXTRA_INTENT; the
        // activity keeps running.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("CallShow: themed call screens"));
        assertFalse(activity.isFinishing());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        later(8100);
        // After a second back and snowfall, tv_exit finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_exit).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void entryWithTheAdConfigSnowsThenShowsTheNewThemesDialog() {
        remoteConfig("home_enter_ad");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        // The listener is attached after create but before start and resume, so flakes added on
        // entry are counted.
        int[] flakes = countFlakes(controller.get());
        controller.start().postCreate(null).resume().visible();
        later(8100);
        assertTrue(flakes[0] > 10);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // tv_get_it dismisses the new-themes dialog.
        dialog.findViewById(R.id.tv_get_it).performClick();
        assertFalse(dialog.isShowing());
    }
}
