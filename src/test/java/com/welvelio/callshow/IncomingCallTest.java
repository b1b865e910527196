/*
 * Tests how CallShowService reacts to phone-state changes under Robolectric, with the Telecom
 * shadow counting endCall. setUp puts one contact for NUMBER in TestProvider, syncs it, turns call
 * show on, records every ThemeStatusEvent type posted on RxBus and creates the service. call then
 * feeds a state to the listener the service registered with TelephonyManager. Overlay windows are
 * read with windowViews, and screen requires exactly one. Some tests start UnHookCallActivity or
 * NotificationService directly to check their side of a call.
 */
package com.welvelio.callshow;

import static com.welvelio.callshow.TestSupport.idle;
import static com.welvelio.callshow.TestSupport.windowViews;
import static android.telephony.TelephonyManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.os.Process;
import android.os.Vibrator;
import android.service.notification.StatusBarNotification;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvelio.callshow.ui.activity.MainActivity;
import com.welvelio.callshow.ui.activity.UnHookCallActivity;
import com.welvelio.callshow.ui.service.CallShowService;
import com.welvelio.callshow.ui.service.NotificationService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowTelecomManager;

import app.common.AppPreferences;
import app.common.RxBus;
import app.common.ThemeStatusEvent;
import app.core.ContactUtil;
import g.c.ThemeManager;

/** The incoming-call screen, call flash, the after-call screen, answer and reject. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = IncomingCallTest.Telecom.class)
public class IncomingCallTest {
    /**
     * The same number is the contact's and the caller's, so the lookup resolves to Alice.
     */
    private static final String NUMBER = "5550123";
    private CallShowApplication app;
    private CallShowService service;
    /**
     * Collects every event type posted after setUp subscribes, so tests check containment rather
     * than exact lists.
     */
    private final List<Integer> events = new ArrayList<>();

    @Implements(TelecomManager.class)
    public static class Telecom extends ShadowTelecomManager {
        /**
         * The count is static and so carries over between tests; the reject test compares against
         * its value before the click instead of zero.
         */
        static int ended;

        @Implementation
        @Override
        public boolean endCall() {
            // Counts each call and reports success without touching any real call.
            ended++;
            return true;
        }
    }

    @Before
    public void setUp() throws InterruptedException {
        TestSupport.runIoInline();
        app = (CallShowApplication) RuntimeEnvironment.getApplication();
        drainExecutor();
        TestProvider.install();
        TestProvider.addContact("Alice", NUMBER);
        ContactUtil.syncCallShow(app);
        // drainExecutor queues a latch countdown on the application executor and waits up to 10 s
        // for it, failing setUp on timeout; it runs here after syncCallShow hands work to that
        // executor and before the service is created.
        drainExecutor();
        AppPreferences.setCallShowEnabled(true);
        // The subscription is made before the service exists, so events the service posts are
        // caught.
        RxBus.getDefault().toObservable(ThemeStatusEvent.class).subscribe(e -> events.add(e.type));
        service = Robolectric.buildService(CallShowService.class).create().get();
    }

    private static void drainExecutor() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        CallShowApplication.getExecutor().execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    private void call(int state) {
        // getListener returns the listener the service registered, and calling it directly
        // delivers the state change with NUMBER as the incoming number.
        shadowOf(service.getSystemService(TelephonyManager.class)).getListener().onCallStateChanged(state, NUMBER);
        idle();
    }

    private static void later(long millis) {
        // Advances the main looper clock and runs whatever falls due, which drives the delayed
        // flash and event steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private View screen() {
        List<View> views = windowViews(app);
        // Exactly one overlay window must be showing.
        assertEquals(1, views.size());
        return views.get(0);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void ringingFromAContactShowsTheThemeItsNameAndNumber() {
        ThemeManager themes = app.getApplicationComponent().themeManager();
        // The first local theme is made current so the call screen has a background to show.
        themes.setCurrentTheme(themes.getLocalThemes().get(0));
        call(CALL_STATE_RINGING);
        assertNotNull(((ImageView) screen().findViewById(R.id.iv_call_bg)).getDrawable());
        assertEquals("Alice", text(screen(), R.id.tv_call_name));
        assertEquals(NUMBER, text(screen(), R.id.tv_call_number));
    }

    @Test
    public void callShowOffShowsNoScreen() {
        // With call show switched off, ringing adds no window.
        AppPreferences.setCallShowEnabled(false);
        call(CALL_STATE_RINGING);
        assertTrue(windowViews(app).isEmpty());
    }

    @Test
    public void callFlashBlinksWhileRingingAndAnsweringStopsIt() {
        AppPreferences.setCallFlashEnabled(true);
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        ShadowCameraManager camera = shadowOf(app.getSystemService(CameraManager.class));
        camera.addCamera("0", flash);
        call(CALL_STATE_RINGING);
        // The torch is on at ringing, off 200 ms later and on again after another 200 ms, a 200 ms
        // blink.
        assertTrue(camera.getTorchMode("0"));
        later(200);
        assertFalse(camera.getTorchMode("0"));
        later(200);
        assertTrue(camera.getTorchMode("0"));
        // Answering removes the overlay, and by 2 s later the torch has stopped.
        call(CALL_STATE_OFFHOOK);
        assertTrue(windowViews(app).isEmpty());
        later(2000);
        assertFalse(camera.getTorchMode("0"));
    }

    private void assertUnHook(String flag) {
        // Reads the next activity the application started and checks its class and extras.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(UnHookCallActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(flag, intent.getStringExtra("flag"));
        assertEquals(NUMBER, intent.getStringExtra("number"));
    }

    @Test
    public void afterTheCallTheUnHookScreenOpensAndTheCallLogReloads() {
        call(CALL_STATE_RINGING);
        // A ringing, answered and ended call opens UnHookCallActivity with flag OFF_HOOK; event 18
        // is absent at once but posted within 3 s.
        call(CALL_STATE_OFFHOOK);
        call(CALL_STATE_IDLE);
        assertUnHook("OFF_HOOK");
        assertFalse(events.contains(18));
        later(3000);
        assertTrue(events.contains(18));

        // A call that rings and ends without being answered gives flag UN_HOOK.
        call(CALL_STATE_RINGING);
        call(CALL_STATE_IDLE);
        assertUnHook("UN_HOOK");
    }

    @Test
    public void unHookScreenShowsTheCallAndOpensTheCallLog() {
        Intent intent = new Intent(app, UnHookCallActivity.class).putExtra("flag", "UN_HOOK").putExtra("number", NUMBER);
        UnHookCallActivity activity = Robolectric.buildActivity(UnHookCallActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        assertEquals(NUMBER, text(root, R.id.tv_unhook_number));
        // The UN_HOOK flag shows the call_missed string as the call state.
        assertEquals(app.getString(R.string.call_missed), text(root, R.id.tv_unhook_state));
        root.findViewById(R.id.tv_unhook_call_log).performClick();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The call-log button must open MainActivity with from_unhook true.
        assertTrue(main.getBooleanExtra("from_unhook", false));
    }

    @Test
    public void numberWithACallShowRecordRingsVibratesAndWakesTheScreen() {
        ContentValues row = new ContentValues();
        row.put("number", NUMBER);
        // Inserts a call_show row for NUMBER straight into the database from the app's
        // greenDaoHelper.
        app.getApplicationComponent().greenDaoHelper().getWritableDatabase().insert("call_show", null, row);
        call(CALL_STATE_RINGING);
        // For such a number, ringing vibrates and holds a wake lock but adds no overlay window.
        assertTrue(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(windowViews(app).isEmpty());
    }

    @Test
    public void acceptSendsTheNotificationsAnswerActionOnceAndRejectEndsTheCall() {
        AppPreferences.setCallFlashEnabled(true);
        // The answer action is a broadcast PendingIntent with action "answer", which is the only
        // broadcast the test expects to see.
        PendingIntent answer = PendingIntent.getBroadcast(app, 0, new Intent("answer"), PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(app, "calls")
                .addAction(new Notification.Action(0, "Answer", answer)).build();
        ServiceController<NotificationService> listener = Robolectric.buildService(NotificationService.class).create();
        // The notification is posted to NotificationService so it holds an Answer action for
        // accept to fire.
        listener.get().onNotificationPosted(
                new StatusBarNotification("dialer", "dialer", 1, null, 0, 0, notification, Process.myUserHandle(), null, 0));
        call(CALL_STATE_RINGING);
        // Ringing recorded a start of the listener service, and that intent is delivered here by
        // hand, since Robolectric does not deliver it.
        listener.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        screen().findViewById(R.id.tv_call_accept).performClick();
        idle();
        assertTrue(events.contains(16));
        // Accept posts event 16 and sends exactly one "answer" broadcast.
        assertEquals(List.of("answer"), shadowOf(app).getBroadcastIntents().stream().map(Intent::getAction).toList());

        // Reject must call endCall exactly once more than before the click.
        int ended = Telecom.ended;
        screen().findViewById(R.id.tv_call_reject).performClick();
        assertEquals(ended + 1, Telecom.ended);

        // After the listener is destroyed, posting event 16 again must not send a second
        // broadcast.
        listener.destroy();
        RxBus.getDefault().post(new ThemeStatusEvent(16));
        idle();
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void aDestroyedServiceShowsNoMoreCalls() {
        service.onDestroy();
        // After onDestroy, a state change made through the shadow must no longer reach the
        // service.
        shadowOf(service.getSystemService(TelephonyManager.class)).setCallState(CALL_STATE_RINGING, NUMBER);
        idle();
        assertTrue(windowViews(app).isEmpty());
    }
}
