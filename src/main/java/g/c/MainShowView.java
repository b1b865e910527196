/*
 * Callbacks from MainShowPresenter into the gallery screen: the lists it loads, saves or pages,
 * plus the failures and the end of paging it reports.
 */
package g.c;

import com.welvelio.callshow.bean.ThemeBean;

import java.util.List;

public interface MainShowView {
    void onThemesLoaded(List<ThemeBean> list);

    void onRefreshSuccess(List<ThemeBean> list);

    void onCacheLoaded(List<ThemeBean> list);

    void onRefreshError();

    void onLoadMoreSuccess(List<ThemeBean> pageThemes);

    void onLoadMoreError();

    void onNoMoreData();
}
