/*
 * Screen contract that BlackNamePresenter.initData reports one of three load outcomes to.
 */
package app.common;

import java.util.List;

public interface BlackNameView {
    void showBlackNameList(List<ContactInfo> blackNames);

    void showNoDataState();

    void showLoadFailedState();
}
