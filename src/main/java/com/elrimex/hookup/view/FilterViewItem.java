/*
 * One collapsible filter row. Tapping the header toggles a wheel picker below it, and the string
 * chosen on the wheel becomes the row's value, shown in the header. The icon, name, enabled flag,
 * initial value and string array of choices come from XML attributes read once in viewInit. A
 * disabled row does not open on a tap: it shows a label and reports onDenied instead. The owning
 * view uses onExpand to collapse the sibling rows.
 */
package com.elrimex.hookup.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.elrimex.hookup.R;

import java.util.Arrays;
import java.util.List;

public class FilterViewItem extends RelativeLayout {
    private RelativeLayout rl_root;
    private ImageView iv_icon;
    private TextView tv_name;
    private TextView tv_vip;
    private TextView tv_value;
    private ImageView iv_indicator;
    private LinearLayout ll_selector;
    private WheelPicker wp_data;
    private OnExpandListener mListener;
    /**
     * mValue is what getValue returns. setValue keeps it, the header text and the picker position
     * in step.
     */
    private String mValue;
    private String mName;
    private List<String> mData;
    /**
     * Only expand() and collapse() change this flag, and it decides which of the two a header tap
     * calls.
     */
    private boolean mIsExpanded;
    private boolean mIsEnable;

    public FilterViewItem(Context context) {
        this(context, null);
    }

    public FilterViewItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterViewItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewInit(context, attrs, defStyleAttr);
    }

    /*
     * View initial.
     */
    private void viewInit(Context context, AttributeSet attrs, int defStyleAttr) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_filter_item, this, false);
        rl_root = view.findViewById(R.id.rv_root);
        // An open row collapses on a tap. A closed row tries to expand, which a disabled row
        // refuses.
        rl_root.setOnClickListener((v) -> {
            if (mIsExpanded) {
                collapse();
            } else {
                expand();
            }
        });
        iv_icon = view.findViewById(R.id.iv_icon);
        tv_name = view.findViewById(R.id.tv_name);
        tv_vip = view.findViewById(R.id.tv_vip);
        tv_value = view.findViewById(R.id.tv_value);
        iv_indicator = view.findViewById(R.id.iv_indicator);
        ll_selector = view.findViewById(R.id.ll_selector);
        wp_data = view.findViewById(R.id.wp_data);
        // Missing attributes fall back to defaults: the distance icon, the distance choices,
        // enabled true, and a null name and value.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FilterViewItem, defStyleAttr, 0);
        int mIcon = array.getResourceId(R.styleable.FilterViewItem_icon, R.drawable.ic_distance);
        mName = array.getString(R.styleable.FilterViewItem_name);
        mIsEnable = array.getBoolean(R.styleable.FilterViewItem_enable, true);
        mValue = array.getString(R.styleable.FilterViewItem_value);
        mData = Arrays.asList(getResources().getStringArray(
                array.getResourceId(R.styleable.FilterViewItem_data, R.array.filter_distance)));
        // The TypedArray is recycled only after every value has been copied into fields.
        array.recycle();
        iv_icon.setImageResource(mIcon);
        tv_name.setText(mName);
        tv_vip.setVisibility(mIsEnable ? GONE : VISIBLE);
        tv_value.setText(mValue);
        wp_data.setData(mData);
        // indexOf yields -1 when the initial value is null or is not one of the choices.
        wp_data.setSelectedItemPosition(mData.indexOf(mValue));
        // Scrolling the wheel goes through setValue, which sets the picker to the position it
        // already shows and updates the header text.
        wp_data.setOnItemSelectedListener((picker, data, position) -> setValue((String) data));
        addView(view);
    }

    /*
     * Expand the item.
     */
    public void expand() {
        if (mIsEnable) {
            ll_selector.setVisibility(VISIBLE);
            iv_indicator.setImageResource(R.drawable.ic_arrow_up);
            mIsExpanded = true;
            // The listener hears onExpand only after the row is actually open, and it reacts by
            // collapsing the siblings.
            if (mListener != null) {
                mListener.onExpand();
            }
        } else {
            if (mListener != null) {
                mListener.onDenied();
            }
        }
    }

    /*
     * Collapse the item.
     */
    public void collapse() {
        // Collapsing never notifies the listener, and it can be called on a row that is already
        // collapsed.
        ll_selector.setVisibility(GONE);
        iv_indicator.setImageResource(R.drawable.ic_arrow_down);
        mIsExpanded = false;
    }

    /*
     * Set the listener to item.
     */
    public void setOnExpandListener(OnExpandListener listener) {
        mListener = listener;
    }

    /*
     * Set the status whether editable.
     */
    public void setEnable(boolean enable) {
        // Disabling does not close a row that is already open. It only blocks the next expand and
        // shows the label.
        mIsEnable = enable;
        tv_vip.setVisibility(mIsEnable ? GONE : VISIBLE);
    }

    /*
     * Get the currently select value.
     */
    public String getValue() {
        return mValue;
    }

    /*
     * Set the select value position to TextView and list.
     */
    public void setValue(String value) {
        mValue = value;
        tv_value.setText(value);
        wp_data.setSelectedItemPosition(mData.indexOf(mValue));
    }

    public interface OnExpandListener {
        /*
         * Occur when item is clicked and can to be edit.
         */
        void onExpand();

        /*
         * Occur when item is clicked but cannot be edit.
         */
        void onDenied();
    }
}
