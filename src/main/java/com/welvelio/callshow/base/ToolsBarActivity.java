/*
 * Base for activities that take their layout from a subclass and are injected through an
 * ActivityComponent that is built on first request and kept for the activity's life. onCreate
 * fixes the order: content view, view binding, injection, bus subscription, then the subclass
 * hooks. Because of that order, setupView and initData can use bound views and injected fields.
 */
package com.welvelio.callshow.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.welvelio.callshow.CallShowApplication;
import com.welvelio.callshow.dagger.moulde.ActivityModule;

import app.common.PermissionUtils;
import app.common.RxBus;
import app.common.ThemeStatusEvent;
import app.core.ActivityComponent;
import app.core.DaggerActivityComponent;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Sets the layout, binds the views and injects, then calls setupView and initData. Bus events
 * reach onRegisterEvent while the activity lives, and permission answers reach PermissionUtils.
 */
public abstract class ToolsBarActivity extends AppCompatActivity {
    /**
     * Built by getActivityComponent on its first call and reused after that.
     */
    private ActivityComponent mActivityComponent;
    private Subscription mEventSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        initializeInjector();
        // Events are delivered on the main thread, so onRegisterEvent may touch views; errors are
        // only printed.
        mEventSubscription = RxBus.getDefault().toObservable(ThemeStatusEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onRegisterEvent, Throwable::printStackTrace);
        setupView();
        initData();
    }

    protected abstract int getLayoutId();

    public abstract void initializeInjector();

    protected void setupView() {
    }

    protected void initData() {
    }

    protected void onRegisterEvent(ThemeStatusEvent event) {
    }

    public ActivityComponent getActivityComponent() {
        if (mActivityComponent == null) {
            mActivityComponent = DaggerActivityComponent.builder()
                    .applicationComponent(CallShowApplication.getInstance().getApplicationComponent())
                    .activityModule(new ActivityModule(this))
                    .build();
        }
        return mActivityComponent;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request code and the grant results are passed on; the permission names are
        // dropped.
        PermissionUtils.onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    protected void onDestroy() {
        // Ends the bus subscription so events stop reaching a destroyed activity.
        mEventSubscription.unsubscribe();
        super.onDestroy();
    }
}
