// Stand-in for WheelPicker (com.aigestudio.wheelpicker), written for this project: a scrolling column of
// items; tapping one selects it.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * In this stub the picker is a ScrollView of tappable TextViews, unlike the library's WheelPicker,
 * which is a View that draws its items itself and is scrolled by dragging.
 */
public class WheelPicker extends ScrollView {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private final LinearLayout mColumn;
    private final List<Object> mData = new ArrayList<>();
    private int mSelectedPosition = 0;
    private OnItemSelectedListener mListener;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mColumn = new LinearLayout(context);
        mColumn.setOrientation(LinearLayout.VERTICAL);
        addView(mColumn, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setData(List<?> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        mColumn.removeAllViews();
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < mData.size(); i++) {
            final int position = i;
            TextView item = new TextView(getContext());
            item.setText(String.valueOf(mData.get(i)));
            item.setGravity(Gravity.CENTER);
            item.setPadding(0, padding, 0, padding);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedItemPosition(position);
                    if (mListener != null) {
                        mListener.onItemSelected(WheelPicker.this, mData.get(position), position);
                    }
                }
            });
            mColumn.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setSelectedItemPosition(mSelectedPosition);
    }

    public List<Object> getData() {
        return mData;
    }

    /** Selects a position, brought into the data's range; does not call the listener. */
    public void setSelectedItemPosition(int position) {
        mSelectedPosition = Math.max(0, Math.min(position, mData.size() - 1));
        for (int i = 0; i < mColumn.getChildCount(); i++) {
            TextView item = (TextView) mColumn.getChildAt(i);
            boolean selected = i == mSelectedPosition;
            item.setSelected(selected);
            item.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            item.setAlpha(selected ? 1f : 0.45f);
        }
        final View selectedItem = mColumn.getChildAt(mSelectedPosition);
        if (selectedItem != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(0, selectedItem.getTop() - (getHeight() - selectedItem.getHeight()) / 2);
                }
            });
        }
    }

    public int getCurrentItemPosition() {
        return mSelectedPosition;
    }

    public int getSelectedItemPosition() {
        return mSelectedPosition;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }
}
