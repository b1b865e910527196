/*
 * Drives the flashlight tab of MainActivity under Robolectric, with one shadow camera "0"
 * reporting a flash unit and the torch state read back from the shadow CameraManager. openTab sets
 * the flash system feature and opens tab 2. If the activity asked to start OpenLightService,
 * openTab builds and creates that service itself, because Robolectric only records started
 * services. toggle, touch and trace then press the on/off button, touch the level picker and step
 * the clock. trace turns the torch state after each clock step into a string of 0s and 1s.
 * tearDown destroys any service that openTab created.
 */
package com.welvelio.callshow;

import static com.welvelio.callshow.TestSupport.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.welvelio.callshow.ui.activity.MainActivity;
import com.welvelio.callshow.ui.service.OpenLightService;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;

/** The flashlight tab. */
@RunWith(RobolectricTestRunner.class)
public class FlashlightTest {
    private Application app;
    private MainActivity activity;
    private ServiceController<OpenLightService> service;

    @Before
    public void setUp() {
        TestSupport.runIoInline();
        app = RuntimeEnvironment.getApplication();
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        // Registers a camera with FLASH_INFO_AVAILABLE true under id "0", the id torch() queries.
        shadowOf(camera).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cameras()).addCamera("0", camera);
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    private CameraManager cameras() {
        return (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
    }

    private boolean torch() {
        return shadowOf(cameras()).getTorchMode("0");
    }

    private boolean openTab(boolean flash) {
        // The flash feature decides the path: with false the tab only toasts and starts no
        // service.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabs_main)).getTabAt(2).select();
        idle();
        // Drains every recorded started-service intent, and only one naming OpenLightService leads
        // to creating the service; the return value reports whether that happened.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(OpenLightService.class.getName())) {
                service = Robolectric.buildService(OpenLightService.class).create();
            }
        }
        return service != null;
    }

    private void toggle() {
        activity.findViewById(R.id.iv_flashlight_on_off).performClick();
        idle();
    }

    private int icon(int id) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, so tests can
        // compare it with mipmap ids.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** A finger down at the middle row plus rowsDown and up at plus rowsUp (equal for a tap). */
    private void touch(float rowsDown, float rowsUp) {
        View picker = activity.findViewById(R.id.ssp_flashlight_level);
        // The picker is treated as five rows, so row is a fifth of its height and mid is its
        // centre; at 500 px high, row is 100 and mid is 250, so touch(1, -1) presses at 350 and
        // lifts at 150, a two-row upward swipe.
        float row = picker.getHeight() / 5f, mid = picker.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, mid + rowsDown * row, 0));
        // The up event shares downTime t and is stamped 50 ms later.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 40, mid + rowsUp * row, 0));
        idle();
    }

    /** The torch after each of n steps of the clock. */
    private String trace(int stepMillis, int n) {
        StringBuilder states = new StringBuilder();
        for (int i = 0; i < n; i++) {
            // idleFor moves the main looper clock forward by stepMillis and runs the tasks that
            // fall due, so each character is the torch state at the end of one step; trace(500,
            // 10) covers 5 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
            states.append(torch() ? 1 : 0);
        }
        return states.toString();
    }

    @Test
    public void withoutAFlashOnlyTheCameraToast() {
        assertFalse(openTab(false));
        // This is the case where openTab returned false.
        assertTrue(ShadowToast.showedToast("The Camera is being used"));
    }

    @Test
    public void onAndOffSwitchTheTorchAndTheIcons() {
        assertTrue(openTab(true));
        toggle();
        assertTrue(torch());
        // When the torch is on, the button shows the close image and the background shows the lit
        // image; the second toggle reverses both.
        assertEquals(R.mipmap.btn_flashlight_close, icon(R.id.iv_flashlight_on_off));
        assertEquals(R.mipmap.btn_flashlight_on, icon(R.id.iv_bg_flashlight));
        toggle();
        assertFalse(torch());
        assertEquals(R.mipmap.btn_flashlight_open, icon(R.id.iv_flashlight_on_off));
        assertEquals(R.mipmap.btn_flashlight_off, icon(R.id.iv_bg_flashlight));
    }

    @Test
    public void sosBlinksItsPatternAndZeroKeepsTheTorchOn() {
        openTab(true);
        toggle();
        // A tap one row above the middle selects the pattern sampled every 500 ms as 1011001101.
        touch(-1, -1);
        assertEquals("1011001101", trace(500, 10));
        // A tap one row below the middle keeps the torch on at every one of five 1 s samples.
        touch(1, 1);
        assertEquals("11111", trace(1000, 5));
    }

    @Test
    public void levelTwoBlinksEvery1600msUntilTheExitConfirm() {
        openTab(true);
        toggle();
        // A two-row upward swipe gives 011001 at 800 ms samples, which is two samples on and two
        // samples off, or 1600 ms each.
        touch(1, -1);
        assertEquals("011001", trace(800, 6));
        // Confirming the back-key exit dialog must stop the blinking, so the torch reads off for
        // the next 5 s.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("00000", trace(1000, 5));
    }
}
