/*
 * A ContentProvider registered for both the call-log and the contacts authority; every instance
 * works on one in-memory SQLite database held in a static field. install clears that field and
 * registers both authorities, and the first instance created builds the calls, contacts and phones
 * tables. Tests fill rows through the static helpers; query and delete map each URI to a table,
 * and for a contacts URI that carries an id they add an _id filter taken from its last segment.
 * insert returns null and update returns 0 without writing anything.
 */
package com.welvelio.callshow;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import java.util.Arrays;

import org.robolectric.Robolectric;

/**
 * The phone's call-log and contacts providers as a test sets them up: calls, contacts and their
 * phone numbers in an in-memory database.
 */
public class TestProvider extends ContentProvider {
    /**
     * The shared database this instance reads from and deletes from, set in onCreate.
     */
    private SQLiteDatabase db;

    /** Registers empty call-log and contacts providers. */
    public static void install() {
        // With the field cleared, the next instance created builds a new empty database, and any
        // instance created after it reuses that one.
        shared = null;
        Robolectric.setupContentProvider(TestProvider.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(TestProvider.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        if (shared == null) {
            // A null path gives an in-memory database that lasts only as long as the static field
            // refers to it.
            shared = SQLiteDatabase.create(null);
            shared.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, name TEXT, date INTEGER, type INTEGER, duration INTEGER)");
            shared.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT)");
            shared.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT, has_phone_number INTEGER, data1 TEXT, data2 TEXT)");
        }
        db = shared;
        return true;
    }

    private static SQLiteDatabase shared;

    /**
     * Writes directly to the shared database, so onCreate must already have run; the name column
     * stays null and every call has a duration of 30. Returns the new row id.
     */
    public static long addCall(String number, long date, int type) {
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("date", date);
        values.put("type", type);
        values.put("duration", 30);
        return shared.insert("calls", null, values);
    }

    /**
     * Adds one contact row and one phones row for each number, all carrying the contact's id and
     * name; with no numbers, the contact has no phone rows.
     */
    public static long addContact(String name, String... numbers) {
        ContentValues contact = new ContentValues();
        contact.put("display_name", name);
        long id = shared.insert("contacts", null, contact);
        for (String number : numbers) {
            ContentValues phone = new ContentValues();
            phone.put("contact_id", id);
            phone.put("display_name", name);
            phone.put("has_phone_number", 1);
            phone.put("data1", number);
            phone.put("data2", "2");
            shared.insert("phones", null, phone);
        }
        return id;
    }

    public static int count(String table) {
        // The table name is joined straight into the SQL, so it must be one of the three tables
        // created in onCreate.
        try (Cursor c = shared.rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    private static String table(Uri uri) {
        if (CallLog.AUTHORITY.equals(uri.getAuthority())) {
            return "calls";
        }
        return uri.getPath().startsWith("/data/phones") ? "phones" : "contacts";
    }

    private static boolean byId(Uri uri) {
        // Example: /contacts/7 has two segments, so it is filtered by id; /contacts has one and is
        // not. Call-log and phones URIs are never filtered by id.
        return "contacts".equals(table(uri)) && uri.getPathSegments().size() > 1;
    }

    private static String where(Uri uri, String selection) {
        if (byId(uri)) {
            // Example: the selection "display_name=?" on /contacts/7 becomes "(display_name=?) AND
            // _id=?".
            return selection == null ? "_id=?" : "(" + selection + ") AND _id=?";
        }
        return selection;
    }

    private static String[] args(Uri uri, String[] args) {
        if (!byId(uri)) {
            return args;
        }
        // The id is appended as the last argument, matching the _id=? that where places last.
        String[] all = args == null ? new String[1] : Arrays.copyOf(args, args.length + 1);
        all[all.length - 1] = uri.getLastPathSegment();
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query(table(uri), projection, where(uri, selection), args(uri, args), null, null, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), where(uri, selection), args(uri, args));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
