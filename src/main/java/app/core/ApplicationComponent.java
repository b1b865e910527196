/*
 * App-wide singleton Dagger component built around a Context bound through its Builder. It exposes
 * Context, GreenDaoHelper and ThemeManager to dependent components and injects CallShowService.
 */
package app.core;

import android.content.Context;

import com.welvelio.callshow.db.GreenDaoHelper;
import com.welvelio.callshow.ui.service.CallShowService;

import javax.inject.Singleton;

import dagger.BindsInstance;
import dagger.Component;
import g.c.ThemeManager;

@Singleton
@Component
public interface ApplicationComponent {
    void inject(CallShowService service);

    Context context();

    GreenDaoHelper greenDaoHelper();

    ThemeManager themeManager();

    @Component.Builder
    interface Builder {
        @BindsInstance
        Builder context(Context context);

        ApplicationComponent build();
    }
}
