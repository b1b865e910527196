/*
 * Drives the gallery's MainShowView. initData shows the saved themes, then fetches themes.json.
 * refreshThemes fetches it again and saves it behind the built-in theme. loadMoreThemes pages
 * through the saved list. attachView must come first, because every path calls the view without a
 * null check. All subscriptions share one CompositeSubscription, which onDestroy clears so pending
 * results stop reaching the view. Both initData and refreshThemes reset mPage to 0.
 */
package g.c;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvelio.callshow.bean.ThemeBean;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import app.common.AppPreferences;
import app.core.RxHelper;
import rx.Observable;
import rx.subscriptions.CompositeSubscription;

/**
 * Loads the gallery: the cached list, then the theme server's list (themes.json), 8 themes a page.
 */
public class MainShowPresenter {
    /**
     * Page size used by loadMoreThemes.
     */
    private static final int PAGE_SIZE = 8;
    private final ThemeManager mThemeManager;
    private final CompositeSubscription mSubscriptions = new CompositeSubscription();
    private MainShowView mView;
    /**
     * Pages shown beyond the first.
     */
    private int mPage;

    @Inject
    public MainShowPresenter(ThemeManager themeManager) {
        mThemeManager = themeManager;
    }

    public void attachView(MainShowView view) {
        mView = view;
    }

    public void initData() {
        mPage = 0;
        // The cache holds the built-in themes too; the view puts them first itself.
        List<ThemeBean> cached = new ArrayList<>();
        for (ThemeBean theme : AppPreferences.getThemes()) {
            // Id 0 is the id ThemeManager.getLocalThemes gives the built-in theme.
            if (theme.getThemeId() != 0) {
                cached.add(theme);
            }
        }
        // The saved list is shown at once, before the network result arrives.
        mView.onCacheLoaded(cached);
        // initData does not save the fetched list. Only refreshThemes writes it, so loadMoreThemes
        // pages over the list saved by the last refresh. A fetch failure is reported as a refresh
        // error.
        mSubscriptions.add(fetchThemes().subscribe(mView::onThemesLoaded, throwable -> mView.onRefreshError()));
    }

    public void refreshThemes() {
        mPage = 0;
        mSubscriptions.add(fetchThemes().subscribe(list -> {
            // The built-in theme goes first, then the server's list. The result is both saved and
            // shown, and initData later filters the built-in theme back out.
            ArrayList<ThemeBean> themes = new ArrayList<>(mThemeManager.getLocalThemes());
            themes.addAll(list);
            AppPreferences.saveThemes(themes);
            mView.onRefreshSuccess(themes);
        }, throwable -> mView.onRefreshError()));
    }

    public void loadMoreThemes() {
        // Each call reads the whole saved list again, and unlike initData it does not drop id 0.
        mSubscriptions.add(Observable.fromCallable(AppPreferences::getThemes)
                .compose(RxHelper.applySchedulers())
                .subscribe(saved -> {
                    // Pages advance only while the saved list holds more than the pages shown. For
                    // example, with 20 saved themes: 20 > 8 moves to page 1 and sends 16, 20 > 16
                    // moves to page 2 and sends 20 (min caps at the size), then 20 > 24 fails and
                    // onNoMoreData is called.
                    if (saved.size() > (mPage + 1) * PAGE_SIZE) {
                        mPage++;
                        // Sends every theme up to the end of the new page, not just the new page.
                        mView.onLoadMoreSuccess(saved.subList(0, Math.min(saved.size(), (mPage + 1) * PAGE_SIZE)));
                    } else {
                        mView.onNoMoreData();
                    }
                }, throwable -> mView.onLoadMoreError()));
    }

    public void onDestroy() {
        // clear() unsubscribes everything but leaves the composite usable, so initData can run
        // again afterwards.
        mSubscriptions.clear();
    }

    private Observable<List<ThemeBean>> fetchThemes() {
        return Observable.fromCallable(() -> {
            try (Reader reader = new InputStreamReader(
                    new URL(new URL(AppPreferences.getThemeServer()), "themes.json").openStream(), "UTF-8")) {
                List<ThemeBean> themes = new Gson().fromJson(reader, new TypeToken<List<ThemeBean>>() {
                }.getType());
                return themes;
            }
        }).compose(RxHelper.applySchedulers());
    }
}
