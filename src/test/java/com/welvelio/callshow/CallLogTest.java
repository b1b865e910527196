/*
 * Exercises the call-log page of MainActivity under Robolectric, with TestProvider seeded with
 * three calls. Every test begins with start, which opens the activity on the call blocker through
 * helpers imported from BlacklistTest and returns page 1, the call-log page. calls, rowButton and
 * pagerItem then read from or act on that page. Tests that need an empty log reinstall the
 * provider before or after starting.
 */
package com.welvelio.callshow;

import static com.welvelio.callshow.BlacklistTest.*;
import static com.welvelio.callshow.TestSupport.idle;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.CallLog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.welvelio.callshow.ui.activity.MainActivity;

import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.common.RxBus;
import app.common.ThemeStatusEvent;

/** The call-log page and the call-blocker pager. */
@RunWith(RobolectricTestRunner.class)
public class CallLogTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        // Reinstalling resets the provider, so each test starts from exactly the three calls
        // below.
        TestProvider.install();
        // The dates (1000, 3000, 2000) are not in insertion order, so newest-first order is 222,
        // 333, 111 rather than the order the calls were added.
        TestProvider.addCall("111", 1000, CallLog.Calls.INCOMING_TYPE);
        TestProvider.addCall("222", 3000, CallLog.Calls.OUTGOING_TYPE);
        TestProvider.addCall("333", 2000, CallLog.Calls.MISSED_TYPE);
    }

    private View start(boolean fromUnhook) {
        // fromUnhook goes in as the "from_unhook" extra, and the result is page 1, the call-log
        // page.
        activity = startOnCallBlocker(new Intent().putExtra("from_unhook", fromUnhook));
        return page(activity, 1);
    }

    private List<String> calls() {
        // Reads the tv_call_name text of each child of the xcv_calllog list, in display order.
        return rows(page(activity, 1), R.id.xcv_calllog, R.id.tv_call_name);
    }

    private void rowButton(int row, int button) {
        ((RecyclerView) page(activity, 1).findViewById(R.id.xcv_calllog)).getChildAt(row).performClick();
        // The row click opens that row's popup, and this clicks the popup button with the given
        // id; idle then lets the resulting toast, dialog or reload run before any assertion.
        popupButton(button).performClick();
        idle();
    }

    private int pagerItem() {
        // getRootView climbs to the window root, so the lookup finds vp_callblocker anywhere in
        // the activity's window.
        return ((ViewPager) page(activity, 0).getRootView().findViewById(R.id.vp_callblocker)).getCurrentItem();
    }

    @Test
    public void listsTheCallsNewestFirst() {
        start(false);
        assertEquals(List.of("222", "333", "111"), calls());
    }

    @Test
    public void withoutCallsShowsTheNoDataText() {
        // Emptying the provider again before the activity loads leaves the list with nothing to
        // show.
        TestProvider.install();
        assertEquals(View.VISIBLE, start(false).findViewById(R.id.tv_nodata).getVisibility());
    }

    @Test
    public void addToBlacklistToastsAndTheBlacklistShowsIt() {
        start(false);
        // Row 1 is 333 in newest-first order, so 333 is the number that reaches the blacklist.
        rowButton(1, R.id.tv_edit_add2black);
        assertEquals("Added to the blacklist", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("333"), blacklist(activity));
    }

    @Test
    public void deleteAsksAndOnlyConfirmingRemovesTheCall() {
        start(false);
        rowButton(0, R.id.tv_edit_delete);
        // Cancelling must leave three calls both in the list and in the provider's calls table.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(3, calls().size());
        assertEquals(3, TestProvider.count("calls"));

        rowButton(0, R.id.tv_edit_delete);
        // Row 0 is 222, so confirming leaves 333 and 111 on screen and two rows in the provider.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(List.of("333", "111"), calls());
        assertEquals(2, TestProvider.count("calls"));
    }

    @Test
    public void callEndedReloads() {
        start(false);
        // A call dated 4000 is newer than all three seeded calls, so it should top the list once
        // posting event 18 reloads it; this check runs without idle.
        TestProvider.addCall("444", 4000, CallLog.Calls.INCOMING_TYPE);
        RxBus.getDefault().post(new ThemeStatusEvent(18));
        assertEquals("444", calls().get(0));

        // Emptying the provider and reloading again must switch the page to the no-data text.
        TestProvider.install();
        RxBus.getDefault().post(new ThemeStatusEvent(18));
        idle();
        assertEquals(View.VISIBLE, page(activity, 1).findViewById(R.id.tv_nodata).getVisibility());
    }

    @Test
    public void fromUnhookOpensTheCallLogPage() {
        start(true);
        // The extra selects item 1 of the main pager and item 1 of the inner pager, and it marks
        // the second indicator dot as selected.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.vp_main)).getCurrentItem());
        assertEquals(1, pagerItem());
        assertTrue(((ViewGroup) activity.findViewById(R.id.ll_callblocker_indicator)).getChildAt(1).isSelected());
    }

    @Test
    public void relaunchFromUnhookOpensTheCallLogPage() {
        start(false);
        // The same extra must also work when it arrives through onNewIntent on an activity that is
        // already running.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, new Intent().putExtra("from_unhook", true));
        idle();
        assertEquals(1, pagerItem());
    }

    @Test
    public void event19SwitchesToTheCallLogAndTheIndicatorFollows() {
        start(false);
        ViewGroup dots = activity.findViewById(R.id.ll_callblocker_indicator);
        // Without the extra, the blocker pager starts on item 0 with the first dot selected.
        assertEquals(0, pagerItem());
        assertTrue(dots.getChildAt(0).isSelected());
        RxBus.getDefault().post(new ThemeStatusEvent(19));
        idle();
        assertEquals(1, pagerItem());
        assertTrue(dots.getChildAt(1).isSelected());
        assertFalse(dots.getChildAt(0).isSelected());
    }
}
