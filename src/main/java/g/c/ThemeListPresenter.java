package g.c;

import javax.inject.Inject;

/**
 * Injected into MainShowFragment beside MainShowPresenter; the gallery calls nothing on it.
 */
public class ThemeListPresenter {
    @Inject
    public ThemeListPresenter() {
    }
}
