/*
 * Shows one theme from ThemeManager's list in a ThemeFragment. Its set button makes that theme
 * current and posts a ThemeStatusEvent, which screens built on ToolsBarActivity receive.
 */
package com.welvelio.callshow.ui.activity;

import android.app.Activity;
import android.content.Intent;

import com.welvelio.callshow.R;
import com.welvelio.callshow.base.ToolsBarActivity;
import com.welvelio.callshow.bean.ThemeBean;
import com.welvelio.callshow.ui.fragment.ThemeFragment;

import javax.inject.Inject;

import app.common.RxBus;
import app.common.ThemeStatusEvent;
import g.c.ThemeManager;

/**
 * Previews the theme at a position of the gallery's list; its button makes it the call-show theme.
 */
public class ThemeActivity extends ToolsBarActivity {
    private static final String EXTRA_POSITION = "position";

    @Inject
    public ThemeManager mThemeManager;

    public static void start(Activity activity, int position) {
        Intent intent = new Intent(activity, ThemeActivity.class);
        intent.putExtra(EXTRA_POSITION, position);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_theme;
    }

    @Override
    public void initializeInjector() {
        getActivityComponent().inject(this);
    }

    @Override
    protected void initData() {
        // The position extra indexes ThemeManager's list, and a missing extra reads as 0. The list
        // must still hold that position when this activity starts.
        ThemeBean theme = mThemeManager.getThemes().get(getIntent().getIntExtra(EXTRA_POSITION, 0));
        ThemeFragment fragment = new ThemeFragment();
        fragment.setThemeBean(theme);
        getSupportFragmentManager().beginTransaction().replace(R.id.theme_container, fragment).commit();
        findViewById(R.id.tv_set_theme).setOnClickListener(v -> {
            mThemeManager.setCurrentTheme(theme);
            // Posted after setCurrentTheme, so subscribers that read the current theme already see
            // the new one.
            RxBus.getDefault().post(new ThemeStatusEvent(8));
        });
    }
}
