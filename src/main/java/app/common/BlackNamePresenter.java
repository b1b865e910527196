/*
 * Presenter for the blacklist screen. It loads entries through GreenDaoHelper and reports them to
 * the attached BlackNameView. Additions go through BlacklistHelper and deletions go straight to
 * the DAO. attachView must be called before initData, since the result callbacks use mView.
 */
package app.common;

import com.welvelio.callshow.db.GreenDaoHelper;

import javax.inject.Inject;

import app.core.RxHelper;
import rx.Observable;

public class BlackNamePresenter {
    private final GreenDaoHelper mDaoHelper;
    private final BlacklistHelper mBlacklistHelper;
    private BlackNameView mView;

    @Inject
    public BlackNamePresenter(GreenDaoHelper daoHelper, BlacklistHelper blacklistHelper) {
        mDaoHelper = daoHelper;
        mBlacklistHelper = blacklistHelper;
    }

    public void attachView(BlackNameView view) {
        mView = view;
    }

    /**
     * Reads the blacklist off the main thread and reports it on the main thread.
     */
    public void initData() {
        Observable.fromCallable(mDaoHelper::queryBlacklist)
                .compose(RxHelper.applySchedulers())
                .subscribe(list -> {
                    // An empty result shows the no-data state; a failed query shows the
                    // load-failed state instead.
                    if (list.isEmpty()) {
                        mView.showNoDataState();
                    } else {
                        mView.showBlackNameList(list);
                    }
                }, throwable -> mView.showLoadFailedState());
    }

    public void addBlackNumber(ContactInfo info) {
        mBlacklistHelper.addToBlacklist(info);
    }

    public void addBlackContact(ContactInfo info) {
        mBlacklistHelper.addToBlacklist(info);
    }

    public void deleteBlackName(ContactInfo info) {
        // Deletes on the caller's thread, and the list on screen is not reloaded here.
        mDaoHelper.deleteBlacklist(info);
    }
}
