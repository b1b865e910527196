/*
 * Dagger module that supplies the activity it was built with, and the main screen's tab titles,
 * read from that activity's resources each time they are provided.
 */
package com.welvelio.callshow.dagger.moulde;

import android.support.v4.app.FragmentActivity;

import com.welvelio.callshow.R;

import java.util.Arrays;
import java.util.List;

import javax.inject.Named;

import dagger.Module;
import dagger.Provides;

@Module
public class ActivityModule {
    private final FragmentActivity mActivity;

    public ActivityModule(FragmentActivity activity) {
        mActivity = activity;
    }

    @Provides
    FragmentActivity provideActivity() {
        return mActivity;
    }

    /**
     * The titles of the main screen's tabs.
     */
    @Provides
    @Named("main")
    List<String> provideMainTitles() {
        // Arrays.asList gives a fixed-size list backed by the array.
        return Arrays.asList(mActivity.getResources().getStringArray(R.array.main_titles));
    }
}
