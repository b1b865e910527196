/*
 * Reads phone contacts from ContactsContract and keeps the application's contact cache filled.
 * loadContacts queries one row per phone number. syncCallShow runs it on the app's single
 * background executor and stores the result with setContacts.
 */
package app.core;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.welvelio.callshow.CallShowApplication;

import java.util.ArrayList;
import java.util.List;

import app.common.ContactInfo;

public class ContactUtil {
    private static final String[] COLUMNS = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER};

    /**
     * Name and number of every phone contact.
     */
    public static List<ContactInfo> loadContacts(Context context) {
        List<ContactInfo> contacts = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, COLUMNS, null, null, null)) {
            // A null cursor, as when the provider is missing, gives an empty list. A contact with
            // two numbers appears twice.
            while (cursor != null && cursor.moveToNext()) {
                ContactInfo contact = new ContactInfo();
                contact.setName(cursor.getString(0));
                contact.setNumber(cursor.getString(1));
                contacts.add(contact);
            }
        }
        return contacts;
    }

    /**
     * Brings the contacts cache up to date, off the main thread.
     */
    public static void syncCallShow(Context context) {
        Context appContext = context.getApplicationContext();
        CallShowApplication.getExecutor().execute(() -> {
            // Errors such as a missing READ_CONTACTS permission are only printed, which leaves the
            // previous cache in place.
            try {
                CallShowApplication.getInstance().setContacts(loadContacts(appContext));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
