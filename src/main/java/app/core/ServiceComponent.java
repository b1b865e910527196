/*
 * Dagger component for CallShowService, built on ApplicationComponent with the ServiceModule
 * bindings.
 */
package app.core;

import com.welvelio.callshow.dagger.moulde.ServiceModule;
import com.welvelio.callshow.ui.service.CallShowService;

import dagger.Component;

@PerComponent
@Component(dependencies = ApplicationComponent.class, modules = ServiceModule.class)
public interface ServiceComponent {
    void inject(CallShowService service);
}
