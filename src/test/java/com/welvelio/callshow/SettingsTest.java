/*
 * Robolectric tests for the main screen's fourth tab (index 3) and the settings screen it opens:
 * each test clicks views and then checks what AppPreferences holds or which intent the activity
 * started. setUp makes Schedulers.io() work run inline and writes launch_count 5 into the
 * "callshow" preferences before any activity is built. openTab must run before chosen, since
 * chosen reads the activity that openTab stores.
 */
package com.welvelio.callshow;

import static com.welvelio.callshow.TestSupport.PHONE_PERMISSIONS;
import static com.welvelio.callshow.TestSupport.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.SwitchCompat;
import android.widget.RadioGroup;

import com.welvelio.callshow.ui.activity.MainActivity;
import com.welvelio.callshow.ui.activity.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.common.AppPreferences;

/** The settings tab and the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;
    /**
     * Set by each openTab call, so a test that calls openTab twice works on the newer activity.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        TestSupport.runIoInline();
        app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the value is already stored when MainActivity is built
        // in openTab.
        app.getSharedPreferences("callshow", Context.MODE_PRIVATE).edit().putInt("launch_count", 5).commit();
    }

    private SwitchCompat openTab() {
        // A fresh MainActivity is built on every call, so a reopened tab reads the saved
        // preferences again.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabs_main)).getTabAt(3).select();
        // Runs the main-looper work posted by the tab change before the switch is looked up.
        idle();
        return activity.findViewById(R.id.call_show_switch);
    }

    private Intent chosen(int item) {
        activity.findViewById(item).performClick();
        // Share and feedback start a chooser, so the intent the user would pick from is unwrapped
        // from EXTRA_INTENT. If the click started nothing, getNextStartedActivity gives null and
        // this line throws.
        return shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void theSwitchShowsAndSavesTheCallShowSetting() {
        AppPreferences.setCallShowEnabled(true);
        // With the setting on and every phone permission granted, the switch opens checked and
        // each click saves at once, with no permission request.
        shadowOf(app).grantPermissions(PHONE_PERMISSIONS);
        SwitchCompat callShow = openTab();
        assertTrue(callShow.isChecked());
        callShow.performClick();
        assertFalse(AppPreferences.isCallShowEnabled());
        callShow.performClick();
        assertTrue(AppPreferences.isCallShowEnabled());
    }

    @Test
    public void switchingOnWithoutPermissionsAsksThenDenyingSwitchesOffAndGrantingOn() {
        SwitchCompat callShow = openTab();
        assertFalse(callShow.isChecked());
        // No permissions are granted yet, so this click asks for them and records no choice until
        // they are answered.
        callShow.performClick();
        assertFalse(AppPreferences.hasSetCallShow());
        assertArrayEquals(PHONE_PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Denying all of them turns the switch back off and records the setting as chosen but
        // disabled.
        TestSupport.answerPermissions(activity, PackageManager.PERMISSION_DENIED);
        assertFalse(callShow.isChecked());
        assertTrue(AppPreferences.hasSetCallShow());
        assertFalse(AppPreferences.isCallShowEnabled());

        callShow = openTab();
        callShow.performClick();
        // Granted in the application as well, so anything that checks the permissions again after
        // the answer finds them.
        shadowOf(app).grantPermissions(PHONE_PERMISSIONS);
        TestSupport.answerPermissions(activity, PackageManager.PERMISSION_GRANTED);
        assertTrue(callShow.isChecked());
        assertTrue(AppPreferences.isCallShowEnabled());
    }

    @Test
    public void rateUsOpensTheStorePage() {
        openTab();
        activity.findViewById(R.id.item_rate_us).performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate CallShow", shadowOf(dialog).getTitle().toString());
        // Only the positive button of the rating dialog leads on to the store page.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.welvelio.callshow", store.getDataString());
    }

    @Test
    public void shareAndFeedbackOfferTheirChoosers() {
        openTab();
        assertEquals("CallShow: themed call screens, call flash and a call blocker. Get it here: "
                + "https://play.google.com/store/apps/details?id=com.welvelio.callshow",
                chosen(R.id.item_share_friend).getStringExtra(Intent.EXTRA_TEXT));
        Intent mail = chosen(R.id.item_feedback);
        // message/rfc822 limits the chooser to apps that send email.
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"feedback@callshow.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void theSettingsScreenSavesCallFlashAndItsMode() {
        openTab();
        activity.findViewById(R.id.item_settings).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric records the started intent without launching it, so the settings activity is
        // built here from that same intent.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        settings.findViewById(R.id.call_flash_switch).performClick();
        RadioGroup modes = settings.findViewById(R.id.rg_flash_mode);
        // For this case, picking the radio button at child index 2 stores flash mode 2.
        modes.getChildAt(2).performClick();
        assertTrue(AppPreferences.isCallFlashEnabled());
        assertEquals(2, AppPreferences.getFlashMode());
    }
}
