/*
 * A filter panel with four picker items (distance, age, height, constellation) and cancel and
 * confirm buttons. The constructor inflates the layout, wires the buttons and then links the items
 * so that expanding one collapses the other three, like an accordion. show(Filter) collapses every
 * item, loads the filter's four values and makes the panel visible. Confirm packs the items'
 * current values into a new Filter for the click listener. A tap on a disabled item goes to the
 * denied listener with a tag naming that item.
 */
package com.elrimex.hookup.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.elrimex.hookup.R;
import com.elrimex.hookup.bean.Filter;

public class FilterView extends RelativeLayout {
    private Button mCancelButton;
    private Button mConfirmButton;
    private FilterViewItem mDistanceItem;
    private FilterViewItem mAgeItem;
    private FilterViewItem mHeightItem;
    private FilterViewItem mConstellationItem;
    /**
     * Both listeners are optional, and every callback checks them for null, so clicks before a
     * listener is set do nothing.
     */
    private OnClickListener mClickListener;
    private OnDeniedListener mDeniedListener;

    public FilterView(Context context) {
        this(context, null);
    }

    public FilterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewInit(context);
    }

    /*
     * View initial.
     */
    private void viewInit(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_filter, this, false);
        mCancelButton = view.findViewById(R.id.bt_cancel);
        mConfirmButton = view.findViewById(R.id.bt_confirm);
        mCancelButton.setOnClickListener(v -> {
            if (mClickListener != null) {
                mClickListener.onCancelClick();
            }
        });
        mConfirmButton.setOnClickListener(v -> {
            if (mClickListener != null) {
                // Values are read at click time rather than cached, so the Filter reflects what
                // the pickers show now. They are passed as distance, age, height, constellation,
                // the same order in which show() reads them back.
                Filter filter = new Filter(mDistanceItem.getValue(), mAgeItem.getValue(), mHeightItem.getValue(),
                        mConstellationItem.getValue());
                mClickListener.onConfirmClick(filter);
            }
        });
        // The button lambdas above read these fields only when clicked, so assigning them
        // afterwards is fine. setListener must follow these lookups because it calls methods on
        // the items.
        mDistanceItem = view.findViewById(R.id.fi_distance);
        mAgeItem = view.findViewById(R.id.fi_age);
        mHeightItem = view.findViewById(R.id.fi_height);
        mConstellationItem = view.findViewById(R.id.fi_constellation);
        setListener();
        addView(view);
    }

    /*
     * Set the listener to view item.
     */
    private void setListener() {
        // Each item's onExpand collapses the other three. collapse() never calls back, so this
        // cannot start a chain of notifications.
        mDistanceItem.setOnExpandListener(new FilterViewItem.OnExpandListener() {
            @Override
            public void onExpand() {
                mAgeItem.collapse();
                mHeightItem.collapse();
                mConstellationItem.collapse();
            }

            @Override
            public void onDenied() {
                if (mDeniedListener != null) {
                    // The tag tells the denied listener which item was refused; for example,
                    // tapping a disabled age item delivers FROM_FILTER_AGE.
                    mDeniedListener.onDenied("FROM_FILTER_DISTANCE");
                }
            }
        });
        mAgeItem.setOnExpandListener(new FilterViewItem.OnExpandListener() {
            @Override
            public void onExpand() {
                mDistanceItem.collapse();
                mHeightItem.collapse();
                mConstellationItem.collapse();
            }

            @Override
            public void onDenied() {
                if (mDeniedListener != null) {
                    mDeniedListener.onDenied("FROM_FILTER_AGE");
                }
            }
        });
        mHeightItem.setOnExpandListener(new FilterViewItem.OnExpandListener() {
            @Override
            public void onExpand() {
                mDistanceItem.collapse();
                mAgeItem.collapse();
                mConstellationItem.collapse();
            }

            @Override
            public void onDenied() {
                if (mDeniedListener != null) {
                    mDeniedListener.onDenied("FROM_FILTER_HEIGHT");
                }

            }
        });
        mConstellationItem.setOnExpandListener(new FilterViewItem.OnExpandListener() {
            @Override
            public void onExpand() {
                mDistanceItem.collapse();
                mAgeItem.collapse();
                mHeightItem.collapse();
            }

            @Override
            public void onDenied() {
                if (mDeniedListener != null) {
                    mDeniedListener.onDenied("FROM_FILTER_CONSTELLATION");
                }
            }
        });
    }

    /*
     * Set the state of clickable.
     */
    public void setEnable(boolean enable) {
        // The distance item is not touched here, so it keeps the enable state from its layout
        // attributes.
        mAgeItem.setEnable(enable);
        mHeightItem.setEnable(enable);
        mConstellationItem.setEnable(enable);
    }

    /*
     * Set the button click listener.
     */
    public void setOnClickListener(OnClickListener listener) {
        mClickListener = listener;
    }

    /*
     * Set the denied listener.
     */
    public void setOnDeniedListener(OnDeniedListener listener) {
        mDeniedListener = listener;
    }

    /*
     * Show the view prepared for editing.
     */
    public void show(Filter filter) {
        // Collapsing first means the panel opens with no picker expanded. filter must be non-null,
        // because its getters are called directly.
        mDistanceItem.collapse();
        mAgeItem.collapse();
        mHeightItem.collapse();
        mConstellationItem.collapse();
        mDistanceItem.setValue(filter.getDistance());
        mAgeItem.setValue(filter.getAge());
        mHeightItem.setValue(filter.getHeight());
        mConstellationItem.setValue(filter.getConstellation());
        setVisibility(VISIBLE);
    }

    /*
     * Hide the view.
     */
    public void hide() {
        setVisibility(GONE);
    }

    /**
     * onConfirmClick receives a freshly built Filter, not the one passed to show().
     */
    public interface OnClickListener {
        /*
         * Occur when user click cancel button.
         */
        void onCancelClick();

        /*
         * Occur when user click confirm button.
         */
        void onConfirmClick(Filter filter);
    }

    public interface OnDeniedListener {
        /*
         * Occur when item is clicked but cannot be edit.
         */
        void onDenied(String from);
    }
}
