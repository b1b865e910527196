/*
 * Keeps the app's SQLite database at version 1, with a table of call-show numbers and a table of
 * blacklist names and numbers. Blacklist reads and writes run at once on the calling thread, while
 * call-show lookups come back as an Observable.
 */
package com.welvelio.callshow.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import app.common.ContactInfo;
import app.core.PhoneCallShow;
import rx.Observable;

/**
 * The app's database: the call-show records and the blacklist.
 */
@Singleton
public class GreenDaoHelper extends SQLiteOpenHelper {
    private static final String CALL_SHOW = "call_show";
    private static final String BLACKLIST = "blacklist";

    @Inject
    public GreenDaoHelper(Context context) {
        super(context, "callshow.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + CALL_SHOW + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT NOT NULL)");
        // The UNIQUE number column is what lets addBlacklist replace an existing entry instead of
        // adding a second row.
        db.execSQL("CREATE TABLE " + BLACKLIST + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                + " number TEXT NOT NULL UNIQUE)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Observable<List<PhoneCallShow>> queryCallShows(String phoneNumber) {
        // The query runs only when the Observable is subscribed, on whatever thread the subscriber
        // uses.
        return Observable.fromCallable(() -> {
            List<PhoneCallShow> records = new ArrayList<>();
            try (Cursor cursor = getReadableDatabase().query(CALL_SHOW, new String[]{"number"},
                    "number=?", new String[]{phoneNumber}, null, null, null)) {
                while (cursor.moveToNext()) {
                    // One record is added per row whose number equals phoneNumber exactly; no row
                    // values go into it, so the list size is the match count.
                    records.add(new PhoneCallShow());
                }
            }
            return records;
        });
    }

    public List<ContactInfo> queryBlacklist() {
        List<ContactInfo> entries = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(BLACKLIST,
                new String[]{"name", "number"},
                null, null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                ContactInfo entry = new ContactInfo();
                entry.setName(cursor.getString(0));
                entry.setNumber(cursor.getString(1));
                entries.add(entry);
            }
        }
        return entries;
    }

    /**
     * A number already on the list is replaced.
     */
    public void addBlacklist(ContactInfo entry) {
        ContentValues values = new ContentValues();
        values.put("name", entry.getName());
        values.put("number", entry.getNumber());
        getWritableDatabase().insertWithOnConflict(BLACKLIST, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteBlacklist(ContactInfo entry) {
        // Matches on number only, so the entry's name plays no part.
        getWritableDatabase().delete(BLACKLIST, "number=?", new String[]{entry.getNumber()});
    }
}
