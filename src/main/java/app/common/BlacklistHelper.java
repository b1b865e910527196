package app.common;

import com.welvelio.callshow.db.GreenDaoHelper;

import javax.inject.Inject;

/**
 * Adds numbers to the blacklist and tells the blacklist screen (event 17).
 */
public class BlacklistHelper {
    private final GreenDaoHelper mDaoHelper;

    @Inject
    public BlacklistHelper(GreenDaoHelper daoHelper) {
        mDaoHelper = daoHelper;
    }

    public void addToBlacklist(ContactInfo entry) {
        mDaoHelper.addBlacklist(entry);
        RxBus.getDefault().post(new ThemeStatusEvent(17));
    }
}
