/*
 * A three-tab header. Tapping a tab colors its label primary, greys the other two, shows only that
 * tab's indicator image and reports a level code to a listener. mCurrentLevel remembers the last
 * level reported, so the listener fires only when the selection moves to a different tab, and
 * re-tapping restyles without a callback. The codes "1001" to "1003" are the ones
 * VipPriceView.setCurrentLevel switches on.
 */
package com.elrimex.hookup.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elrimex.hookup.R;

public class VipHeaderView extends FrameLayout {

    private OnClickListener mListener;
    /**
     * Starts at 3, so a first tap on tab 3 reports nothing. The tabs' look before any tap comes
     * from the layout, not from this field.
     */
    private int mCurrentLevel = 3;

    public interface OnClickListener {
        void onClick(String level);
    }

    public VipHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewInit(context);
    }

    public VipHeaderView(Context context) {
        this(context, null);
    }

    public VipHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("InflateParams")
    private void viewInit(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_vip_header, null, false);

        TextView tv_1 = view.findViewById(R.id.tv_1);
        TextView tv_2 = view.findViewById(R.id.tv_2);
        TextView tv_3 = view.findViewById(R.id.tv_3);

        // The three handlers differ only in which index gets the primary color, the visible
        // indicator and the reported code. While no listener is set, a tap restyles but leaves
        // mCurrentLevel unchanged, so the first tap after a listener is set reports that tab even
        // if it already looks selected.
        view.findViewById(R.id.ll_1).setOnClickListener(v -> {
            tv_1.setTextColor(getResources().getColor(R.color.primary));
            tv_2.setTextColor(getResources().getColor(R.color.text_light));
            tv_3.setTextColor(getResources().getColor(R.color.text_light));
            view.findViewById(R.id.iv_1).setVisibility(View.VISIBLE);
            view.findViewById(R.id.iv_2).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.iv_3).setVisibility(View.INVISIBLE);
            if (mListener != null && mCurrentLevel != 1) {
                mListener.onClick("1001");
                mCurrentLevel = 1;
            }
        });

        view.findViewById(R.id.ll_2).setOnClickListener(v -> {
            tv_1.setTextColor(getResources().getColor(R.color.text_light));
            tv_2.setTextColor(getResources().getColor(R.color.primary));
            tv_3.setTextColor(getResources().getColor(R.color.text_light));
            view.findViewById(R.id.iv_1).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.iv_2).setVisibility(View.VISIBLE);
            view.findViewById(R.id.iv_3).setVisibility(View.INVISIBLE);
            if (mListener != null && mCurrentLevel != 2) {
                mListener.onClick("1002");
                mCurrentLevel = 2;
            }
        });

        view.findViewById(R.id.ll_3).setOnClickListener(v -> {
            tv_1.setTextColor(getResources().getColor(R.color.text_light));
            tv_2.setTextColor(getResources().getColor(R.color.text_light));
            tv_3.setTextColor(getResources().getColor(R.color.primary));
            view.findViewById(R.id.iv_1).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.iv_2).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.iv_3).setVisibility(View.VISIBLE);
            if (mListener != null && mCurrentLevel != 3) {
                mListener.onClick("1003");
                mCurrentLevel = 3;
            }
        });

        addView(view);
    }

    /**
     * An overload of View.setOnClickListener that takes this class's own interface. It only stores
     * the tab-selection callback and does not make the header itself clickable.
     */
    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }
}
