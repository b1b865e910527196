/*
 * Dagger component for activities and their fragments. It takes Context, GreenDaoHelper and
 * ThemeManager from ApplicationComponent and adds the ActivityModule bindings. Its inject methods
 * fill the @Inject fields of the listed classes. Bindings scoped @PerComponent exist once per
 * built component.
 */
package app.core;

import com.welvelio.callshow.dagger.moulde.ActivityModule;
import com.welvelio.callshow.ui.activity.MainActivity;
import com.welvelio.callshow.ui.activity.ThemeActivity;
import com.welvelio.callshow.ui.fragment.BlackNameFragment;
import com.welvelio.callshow.ui.fragment.CallBolockFragment;
import com.welvelio.callshow.ui.fragment.CallLogFragment;
import com.welvelio.callshow.ui.fragment.MainShowFragment;
import com.welvelio.callshow.ui.fragment.ThemeFragment;

import dagger.Component;

/**
 * Injects a ToolsBarActivity and the fragments it hosts.
 */
@PerComponent
@Component(dependencies = ApplicationComponent.class, modules = ActivityModule.class)
public interface ActivityComponent {
    void inject(MainActivity activity);

    void inject(ThemeActivity activity);

    void inject(MainShowFragment fragment);

    void inject(ThemeFragment fragment);

    void inject(CallBolockFragment fragment);

    void inject(BlackNameFragment fragment);

    void inject(CallLogFragment fragment);
}
