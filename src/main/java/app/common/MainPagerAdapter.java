/*
 * Supplies the main screen's tabbed pages. Positions 0 to 2 map to fixed fragments and any other
 * position to the settings fragment, while titles come from the injected list named "main".
 * getTabView builds the custom tab label for a position and colors it by whether it is selected.
 */
package app.common;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welvelio.callshow.R;
import com.welvelio.callshow.ui.fragment.CallBolockFragment;
import com.welvelio.callshow.ui.fragment.FlashLightFragment;
import com.welvelio.callshow.ui.fragment.MainShowFragment;
import com.welvelio.callshow.ui.fragment.SettingFragment;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * The four tabs of the main screen: themes, call blocker, flashlight and settings.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {
    private final FragmentActivity mActivity;
    private final List<String> mTitles;

    @Inject
    public MainPagerAdapter(FragmentActivity activity, @Named("main") List<String> titles) {
        super(activity.getSupportFragmentManager());
        mActivity = activity;
        mTitles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment exists yet for the position, so a
        // new instance per call is expected.
        switch (position) {
            case 0:
                return new MainShowFragment();
            case 1:
                return new CallBolockFragment();
            case 2:
                return new FlashLightFragment();
            default:
                return new SettingFragment();
        }
    }

    @Override
    public int getCount() {
        // The page count follows the title list, so four titles give four tabs. More titles would
        // add extra settings pages through the default branch.
        return mTitles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }

    public View getTabView(int position, boolean selected) {
        // Inflated with no parent, so layout params are left to the tab that receives the view.
        TextView view = (TextView) LayoutInflater.from(mActivity).inflate(R.layout.item_main_tab, null);
        view.setText(mTitles.get(position));
        view.setSelected(selected);
        view.setTextColor(ContextCompat.getColor(mActivity, selected ? R.color.colorAccent : R.color.textSecondary));
        return view;
    }
}
