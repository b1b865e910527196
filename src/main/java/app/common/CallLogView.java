/*
 * Screen contract that CallLogPresenter.initData reports one of three outcomes to.
 */
package app.common;

import java.util.List;

public interface CallLogView {
    void showCallLogs(List<CallLogItem> callLogItems);

    void showEmptyIfNoData();

    void showLoadFailed();
}
