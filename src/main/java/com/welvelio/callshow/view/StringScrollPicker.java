/*
 * Supplies ScrollPickerView with string items. getCount reports the list size, and drawItem draws
 * the string at a position, centred on the line the parent passes. setData copies the caller's
 * list, then calls resetSelection.
 */
package com.welvelio.callshow.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.welvelio.callshow.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A ScrollPickerView of strings; the selected one is drawn larger and in the accent colour.
 */
public class StringScrollPicker extends ScrollPickerView {
    private final List<String> mData = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mTextSize;

    public StringScrollPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The dimension resource is resolved to pixels once, at construction.
        mTextSize = context.getResources().getDimension(R.dimen.picker_text_size);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<String> data) {
        mData.clear();
        mData.addAll(data);
        resetSelection();
    }

    @Override
    protected int getCount() {
        return mData.size();
    }

    @Override
    protected void drawItem(Canvas canvas, int position, float centerY, boolean selected) {
        // One paint is shared by every item, so size and colour must be set again before each
        // draw.
        mPaint.setTextSize(selected ? mTextSize * 1.5f : mTextSize);
        mPaint.setColor(ContextCompat.getColor(getContext(), selected ? R.color.colorAccent : R.color.textSecondary));
        // Ascent is negative and descent positive, so subtracting their mean centres the glyph box
        // on centerY. For example, ascent -30 and descent 8 put the baseline at centerY + 11.
        canvas.drawText(mData.get(position), getWidth() / 2f, centerY - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
    }
}
