package com.welvelio.callshow.ui.view.menuview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import app.common.ExpandableItem;
import app.common.OnExpandableItemClickListener;

/**
 * A menu button: the main item (type 0) always shows, the others only while expanded, above it.
 * Every tap reaches the listener with the item's index; a tap on the main button then opens a
 * closed menu.
 */
public class ExpandableSelector extends LinearLayout {
    private OnExpandableItemClickListener mListener;
    private boolean mExpanded;

    public ExpandableSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void showExpandableItems(List<ExpandableItem> items) {
        removeAllViews();
        mExpanded = false;
        for (int i = 0; i < items.size(); i++) {
            ExpandableItem item = items.get(i);
            boolean main = item.getType() == 0;
            ImageView button = new ImageView(getContext());
            button.setImageResource(main ? item.getMainIconRes() : item.getIconRes());
            button.setTag(main);
            button.setVisibility(main ? VISIBLE : GONE);
            final int index = i;
            button.setOnClickListener(v -> onItemClick(index, v));
            // The items are stacked upwards from the main button.
            addView(button, 0);
        }
    }

    private void onItemClick(int index, View view) {
        boolean wasExpanded = mExpanded;
        if (mListener != null) {
            mListener.onExpandableItemClick(index, view);
        }
        if (Boolean.TRUE.equals(view.getTag()) && !wasExpanded) {
            setExpanded(true);
        }
    }

    public void setOnExpandableItemClickListener(OnExpandableItemClickListener listener) {
        mListener = listener;
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public void collapse() {
        setExpanded(false);
    }

    private void setExpanded(boolean expanded) {
        mExpanded = expanded;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!Boolean.TRUE.equals(child.getTag())) {
                child.setVisibility(expanded ? VISIBLE : GONE);
            }
        }
    }
}
