/*
 * Dagger module that hands out the one Service passed to its constructor.
 */
package com.welvelio.callshow.dagger.moulde;

import android.app.Service;

import dagger.Module;
import dagger.Provides;

/**
 * The service that ServiceComponent injects.
 */
@Module
public class ServiceModule {
    private final Service mService;

    public ServiceModule(Service service) {
        mService = service;
    }

    @Provides
    Service provideService() {
        return mService;
    }
}
