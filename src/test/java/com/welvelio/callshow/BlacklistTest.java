/*
 * Exercises the blacklist page through the real MainActivity: numbers typed into the add dialog, a
 * contact chosen with the picker and confirmed, and the copy and delete actions in a row's popup.
 * The static, package-visible helpers start the app on the call-blocker tab, find pager pages by
 * their fragment tags, and read the rows a RecyclerView has laid out. Persistence is checked by
 * launching a new activity and reading its list. setUp installs TestProvider and builds a new
 * activity before every test.
 */
package com.welvelio.callshow;

import static com.welvelio.callshow.TestSupport.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvelio.callshow.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The blacklist page of the call-blocker tab. */
@RunWith(RobolectricTestRunner.class)
public class BlacklistTest {
    private MainActivity activity;
    private View page;

    /** Grants the phone permissions, installs the test provider and starts the app on the call-blocker tab. */
    static MainActivity startOnCallBlocker(Intent intent) {
        // Called before the activity is built, so it is in effect for work started during setup.
        TestSupport.runIoInline();
        // Permissions are granted before the activity is built, so checks made while it starts see
        // them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(TestSupport.PHONE_PERMISSIONS);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        if (!intent.getBooleanExtra("from_unhook", false)) {
            ((TabLayout) activity.findViewById(R.id.tabs_main)).getTabAt(1).select();
        }
        idle();
        return activity;
    }

    /** The view of the call-blocker pager's page: 0 blacklist, 1 call log. */
    static View page(MainActivity activity, int position) {
        // FragmentPagerAdapter tags fragments android:switcher:<pager id>:<item id>. Index 1 on
        // vp_main is the call-blocker tab, and its pages are found the same way in the blocker's
        // child fragment manager.
        Fragment blocker = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_main + ":1");
        return blocker.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_callblocker + ":" + position).getView();
    }

    /**
     * Returns only rows laid out as children, so rows scrolled out of view are missing. A list
     * that isn't VISIBLE gives an empty result even if it has children.
     */
    static List<String> rows(View page, int listId, int textId) {
        idle();
        RecyclerView list = page.findViewById(listId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    static List<String> blacklist(MainActivity activity) {
        return rows(page(activity, 0), R.id.xcv_blackname, R.id.tv_black_number);
    }

    /**
     * Finds the button in the most recently shown popup window.
     */
    static View popupButton(int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(id);
    }

    @Before
    public void setUp() {
        TestProvider.install();
        activity = startOnCallBlocker(new Intent());
        page = page(activity, 0);
    }

    /**
     * Clicks the last child of es_blackname, then the child at the given index. The tests use 0 to
     * add a typed number and 1 to open the contact picker.
     */
    private void menu(int child) {
        ViewGroup menu = page.findViewById(R.id.es_blackname);
        menu.getChildAt(menu.getChildCount() - 1).performClick();
        menu.getChildAt(child).performClick();
        idle();
    }

    /**
     * Returns the add dialog, so callers can check whether it closed. It stays open when a number
     * is refused.
     */
    private Dialog type(String number) {
        menu(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et_black_number)).setText(number);
        dialog.findViewById(R.id.tv_black_number_ok).performClick();
        idle();
        return dialog;
    }

    /**
     * row indexes the laid-out rows, in list order.
     */
    private void edit(int row, int button) {
        ((RecyclerView) page.findViewById(R.id.xcv_blackname)).getChildAt(row).findViewById(R.id.iv_black_edit).performClick();
        popupButton(button).performClick();
        idle();
    }

    @Test
    public void typedNumbersAreAddedAndAnEmptyOneIsRefused() {
        // An empty list shows the no-data view.
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_nodata).getVisibility());
        // The dialog closes once an accepted number is added.
        assertFalse(type("5551").isShowing());
        type("5552");
        type("5551");
        // rowEditDeletesAndCopies shows 5551 then 5552 listed in adding order. So retyping 5551
        // here moves it to the end instead of adding a third row.
        assertEquals(List.of("5552", "5551"), blacklist(activity));

        // An empty number keeps the dialog open, shows a toast and adds nothing.
        assertTrue(type("").isShowing());
        assertEquals("Please enter a phone number", ShadowToast.getTextOfLatestToast());
        assertEquals(2, blacklist(activity).size());
    }

    @Test
    public void aContactFromThePickerIsAddedAfterConfirming() {
        // Adds a contact with two numbers and returns its id for the picker result.
        long id = TestProvider.addContact("Ann", "111", "222");
        menu(1);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());

        // Delivers the result as if the picker had returned this contact's URI.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id)));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Add this number to the blacklist?", shadowOf(confirm).getTitle().toString());
        // Nothing is stored until the confirmation is accepted.
        assertTrue(blacklist(activity).isEmpty());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Both numbers go into one row, each followed by a semicolon.
        assertEquals(List.of("111;222;"), blacklist(activity));
        // findViewById returns the first matching view, i.e. the name in the single row.
        assertEquals("Ann", ((TextView) page.findViewById(R.id.tv_black_name)).getText().toString());
    }

    @Test
    public void aPickedContactWithoutANumberOnlyToasts() {
        long id = TestProvider.addContact("Bob");
        menu(1);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id)));
        // A contact without numbers shows a toast, and the latest alert is titled "The final step"
        // rather than the add confirmation.
        assertEquals("Please check your details contacts", ShadowToast.getTextOfLatestToast());
        assertEquals("The final step", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void rowEditDeletesAndCopies() {
        type("5551");
        type("5552");
        // Rows follow adding order, so row 1 holds 5552.
        edit(1, R.id.tv_edit_copy);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("5552", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Row 0 holds 5551.
        edit(0, R.id.tv_edit_delete);
        assertEquals(List.of("5552"), blacklist(activity));
        // A newly launched activity reads the same list, so the delete was stored.
        assertEquals(List.of("5552"), blacklist(startOnCallBlocker(new Intent())));
        // page still belongs to the activity from setUp, so this delete and the next check act on
        // that activity, not on the ones launched for checking.
        edit(0, R.id.tv_edit_delete);
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_nodata).getVisibility());
        // The second delete is also stored, leaving a new activity's list empty.
        assertTrue(blacklist(startOnCallBlocker(new Intent())).isEmpty());
    }
}
