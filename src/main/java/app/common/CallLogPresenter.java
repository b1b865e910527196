/*
 * Presenter for the call-log screen. initData runs queryCallLogs on an I/O thread and reports the
 * rows to the attached CallLogView on the main thread, and deleteCallLog removes a row by its _ID.
 * attachView has to come first because the callbacks use mView.
 */
package app.common;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import app.core.RxHelper;
import rx.Observable;

/**
 * Reads and deletes entries of the phone's call log (CallLog.Calls).
 */
public class CallLogPresenter {
    /**
     * The column order here fixes the indexes 0 to 4 that queryCallLogs reads.
     */
    private static final String[] COLUMNS = {CallLog.Calls._ID, CallLog.Calls.NUMBER,
            CallLog.Calls.CACHED_NAME, CallLog.Calls.DATE, CallLog.Calls.TYPE};
    private final Context mContext;
    private CallLogView mView;

    @Inject
    public CallLogPresenter(Context context) {
        mContext = context;
    }

    public void attachView(CallLogView view) {
        mView = view;
    }

    /**
     * Newest first; a missing permission or provider is reported as a failed load.
     */
    public void initData() {
        Observable.fromCallable(this::queryCallLogs)
                .compose(RxHelper.applySchedulers())
                .subscribe(items -> {
                    if (items.isEmpty()) {
                        mView.showEmptyIfNoData();
                    } else {
                        mView.showCallLogs(items);
                    }
                }, throwable -> mView.showLoadFailed());
    }

    private List<CallLogItem> queryCallLogs() {
        List<CallLogItem> items = new ArrayList<>();
        // Any exception from the query, such as a SecurityException without READ_CALL_LOG, reaches
        // the subscriber's error callback. Try-with-resources closes the cursor either way.
        try (Cursor cursor = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI, COLUMNS,
                null, null, CallLog.Calls.DEFAULT_SORT_ORDER)) {
            while (cursor.moveToNext()) {
                items.add(new CallLogItem(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                        cursor.getLong(3), cursor.getInt(4)));
            }
        }
        return items;
    }

    public void deleteCallLog(CallLogItem item) {
        // Runs on the caller's thread and deletes the row whose _ID matches, e.g. id 42 gives the
        // where args ["42"].
        mContext.getContentResolver().delete(CallLog.Calls.CONTENT_URI, CallLog.Calls._ID + "=?",
                new String[]{String.valueOf(item.getId())});
    }
}
