// Stand-in for SwipeFlingView (com.zc.swiple), written for this project: a stack of cards over an
// adapter; the top card leaves to the left or right by a drag past a threshold or by selectLeft/selectRight.
package com.zc.swiple;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Shows up to three adapter items as stacked views, each deeper card 4% smaller and 12 dp lower,
 * and rebuilds them on every adapter change. A horizontal drag past the touch slop takes over the
 * touch. Releasing beyond a quarter of the width, or calling selectLeft or selectRight, first asks
 * the listener whether that side may exit. It then removes the top card at once, with no fling
 * animation, and reports the exit, then an empty or nearly empty stack. onSuperLike is never
 * called.
 */
public class SwipeFlingView extends FrameLayout {

    public interface OnSwipeFlingListener {
        void onStartDragCard();

        boolean canLeftCardExit();

        boolean canRightCardExit();

        void onPreCardExit();

        void onLeftCardExit(View view, Object dataObject, boolean isAboveCardView);

        void onRightCardExit(View view, Object dataObject, boolean isAboveCardView);

        void onSuperLike(View view, Object dataObject, boolean isAboveCardView);

        void onTopCardViewFinish();

        void onAdapterAboutToEmpty(int itemsInAdapter);

        void onAdapterEmpty();

        void onScroll(View selectedView, float scrollProgressPercent);

        void onEndDragCard();
    }

    /** Cards shown at once, and the number left at which the listener is told the stack runs low. */
    private static final int VISIBLE_CARDS = 3;
    private static final int ABOUT_TO_EMPTY = 3;

    private Adapter mAdapter;
    private OnSwipeFlingListener mListener;
    /** Adapter position of the top card; cards before it have left. */
    private int mTopPosition = 0;
    private View mTopView;

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refreshCards();
        }

        @Override
        public void onInvalidated() {
            refreshCards();
        }
    };

    public SwipeFlingView(Context context) {
        this(context, null);
    }

    public SwipeFlingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeFlingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        mTopPosition = 0;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        refreshCards();
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    public void setOnSwipeFlingListener(OnSwipeFlingListener listener) {
        mListener = listener;
    }

    /** Adapter position of the card on top. */
    public int getTopPosition() {
        return mTopPosition;
    }

    public View getSelectedView() {
        return mTopView;
    }

    public void selectLeft() {
        exitTopCard(true);
    }

    public void selectRight() {
        exitTopCard(false);
    }

    private int remaining() {
        return mAdapter == null ? 0 : Math.max(0, mAdapter.getCount() - mTopPosition);
    }

    /** Lays out the next few cards, the top one drawn last. */
    private void refreshCards() {
        removeAllViews();
        mTopView = null;
        if (mAdapter == null) {
            return;
        }
        // Clamps the top position after the adapter shrank, so remaining() and getView stay in
        // range.
        mTopPosition = Math.min(mTopPosition, mAdapter.getCount());
        int shown = Math.min(VISIBLE_CARDS, remaining());
        for (int depth = shown - 1; depth >= 0; depth--) {
            View card = mAdapter.getView(mTopPosition + depth, null, this);
            float scale = 1f - 0.04f * depth;
            card.setScaleX(scale);
            card.setScaleY(scale);
            card.setTranslationY(depth * 12 * getResources().getDisplayMetrics().density);
            addView(card);
            mTopView = card;
        }
        if (mTopView != null && mListener != null) {
            mListener.onTopCardViewFinish();
        }
    }

    private void exitTopCard(boolean left) {
        if (mTopView == null) {
            return;
        }
        if (mListener != null && !(left ? mListener.canLeftCardExit() : mListener.canRightCardExit())) {
            mTopView.setTranslationX(0);
            mTopView.setRotation(0);
            return;
        }
        View view = mTopView;
        // The item is read before mTopPosition advances, so the exit callback gets the card that
        // left, not the new top card.
        Object item = mAdapter.getItem(mTopPosition);
        if (mListener != null) {
            mListener.onPreCardExit();
        }
        mTopPosition++;
        refreshCards();
        if (mListener == null) {
            return;
        }
        if (left) {
            mListener.onLeftCardExit(view, item, true);
        } else {
            mListener.onRightCardExit(view, item, true);
        }
        int rest = remaining();
        if (rest == 0) {
            mListener.onAdapterEmpty();
        } else if (rest <= ABOUT_TO_EMPTY) {
            mListener.onAdapterAboutToEmpty(rest);
        }
    }

    //region dragging the top card
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mDragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - mDownX;
                if (mTopView != null && Math.abs(dx) > mTouchSlop
                        && Math.abs(dx) > Math.abs(event.getY() - mDownY)) {
                    startDrag();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTopView == null) {
            return false;
        }
        float dx = event.getX() - mDownX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(dx) > mTouchSlop) {
                    startDrag();
                }
                if (mDragging) {
                    mTopView.setTranslationX(dx);
                    mTopView.setRotation(dx / Math.max(1, getWidth()) * 15f);
                    if (mListener != null) {
                        mListener.onScroll(mTopView, Math.max(-1f, Math.min(1f, dx / threshold())));
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    if (mListener != null) {
                        mListener.onEndDragCard();
                    }
                    // ACTION_CANCEL never counts as past the threshold, so a cancelled drag always
                    // springs back.
                    boolean past = event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dx) > threshold();
                    if (past) {
                        exitTopCard(dx < 0);
                    } else {
                        mTopView.setTranslationX(0);
                        mTopView.setRotation(0);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private void startDrag() {
        mDragging = true;
        if (mListener != null) {
            mListener.onStartDragCard();
        }
    }

    /** A drag farther than a quarter of the width sends the card out. */
    private float threshold() {
        return Math.max(getWidth(), 1) / 4f;
    }
    //endregion
}
