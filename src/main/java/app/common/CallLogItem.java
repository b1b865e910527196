/*
 * Immutable call-log entry that CallLogPresenter fills from a CallLog.Calls row. id is the row's
 * _ID, used for deletion, name is the cached contact name, date is in milliseconds and type is the
 * call type code.
 */
package app.common;

/**
 * One entry of the phone's call log.
 */
public class CallLogItem {
    private final long id;
    private final String number;
    private final String name;
    private final long date;
    private final int type;

    public CallLogItem(long id, String number, String name, long date, int type) {
        this.id = id;
        this.number = number;
        this.name = name;
        this.date = date;
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public long getDate() {
        return date;
    }

    public int getType() {
        return type;
    }
}
