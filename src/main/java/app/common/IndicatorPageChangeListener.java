/*
 * Draws page dots for a ViewPager. The constructor fills the container with one square view per
 * adapter page and highlights the starting index. Each onPageSelected recolors every dot, so only
 * the current one uses the accent color. The caller still has to add this listener to the
 * ViewPager for page changes to reach it.
 */
package app.common;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.welvelio.callshow.R;

/**
 * One dot per page in the container; the current page's dot is highlighted.
 */
public class IndicatorPageChangeListener implements ViewPager.OnPageChangeListener {
    private final LinearLayout mContainer;

    public IndicatorPageChangeListener(Context context, ViewPager viewPager, LinearLayout container, int index) {
        mContainer = container;
        container.removeAllViews();
        int size = context.getResources().getDimensionPixelSize(R.dimen.indicator_size);
        // A pager without an adapter gets no dots.
        int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // Half a dot's size goes on each side, e.g. an 8 px dot gets 4 px margins, leaving one
            // dot width between neighbours.
            params.setMargins(size / 2, 0, size / 2, 0);
            container.addView(new View(context), params);
        }
        // An index outside 0..count-1 leaves every dot unselected.
        onPageSelected(index);
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            View dot = mContainer.getChildAt(i);
            dot.setSelected(i == position);
            dot.setBackgroundColor(ContextCompat.getColor(dot.getContext(),
                    i == position ? R.color.colorAccent : R.color.textSecondary));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
