// Stand-in for BaseRecyclerViewAdapterHelper's BaseQuickAdapter, written for this project.
package com.chad.library.adapter.base;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.chad.library.adapter.base.loadmore.SimpleLoadMoreView;
import com.chad.library.adapter.base.util.MultiTypeDelegate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A RecyclerView adapter over a list: one layout (or one per type through a MultiTypeDelegate),
 * an empty view shown while the list is empty, and a load-more footer that asks for the next page
 * when it comes into view.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    public static final int EMPTY_VIEW = 0x00000555;
    public static final int LOADING_VIEW = 0x00000546;

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    protected List<T> mData;
    private final int mLayoutResId;
    private MultiTypeDelegate<T> mMultiTypeDelegate;
    private FrameLayout mEmptyLayout;
    private LoadMoreView mLoadMoreView = new SimpleLoadMoreView();
    private RequestLoadMoreListener mLoadMoreListener;
    private boolean mLoadMoreEnable = false;
    private RecyclerView mRecyclerView;
    private OnItemClickListener mOnItemClickListener;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        mLayoutResId = layoutResId;
    }

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    public BaseQuickAdapter(List<T> data) {
        this(0, data);
    }

    protected abstract void convert(K helper, T item);

    //region data
    public List<T> getData() {
        return mData;
    }

    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        mLoadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
        notifyDataSetChanged();
    }

    public void addData(T item) {
        // Every data change in this stub calls notifyDataSetChanged, unlike the library, which
        // notifies only the inserted or removed rows, so RecyclerView item animations do not run
        // here.
        mData.add(item);
        notifyDataSetChanged();
    }

    public void addData(int position, T item) {
        mData.add(position, item);
        notifyDataSetChanged();
    }

    public void addData(Collection<? extends T> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void addData(int position, Collection<? extends T> data) {
        mData.addAll(position, data);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        mData.remove(position);
        notifyDataSetChanged();
    }
    //endregion

    //region views
    public MultiTypeDelegate<T> getMultiTypeDelegate() {
        return mMultiTypeDelegate;
    }

    public void setMultiTypeDelegate(MultiTypeDelegate<T> delegate) {
        mMultiTypeDelegate = delegate;
    }

    /** Shown in place of the items while the list is empty. */
    public void setEmptyView(View emptyView) {
        if (mEmptyLayout == null) {
            mEmptyLayout = new FrameLayout(emptyView.getContext());
            mEmptyLayout.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        ViewParent parent = emptyView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(emptyView);
        }
        mEmptyLayout.removeAllViews();
        mEmptyLayout.addView(emptyView);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }
    //endregion

    //region load more
    public void setLoadMoreView(LoadMoreView loadMoreView) {
        mLoadMoreView = loadMoreView;
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        mLoadMoreListener = listener;
        mLoadMoreEnable = true;
        mRecyclerView = recyclerView;
    }

    public void setEnableLoadMore(boolean enable) {
        if (mLoadMoreEnable != enable) {
            mLoadMoreEnable = enable;
            notifyDataSetChanged();
        }
    }

    public boolean isLoading() {
        return mLoadMoreView.getLoadMoreStatus() == LoadMoreView.STATUS_LOADING;
    }

    /** This page has arrived: the footer may ask for the next one. */
    public void loadMoreComplete() {
        setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
    }

    /** No more pages: the footer shows its end view. */
    public void loadMoreEnd() {
        loadMoreEnd(false);
    }

    /** No more pages: the footer shows its end view, or goes away when gone is true. */
    public void loadMoreEnd(boolean gone) {
        mLoadMoreView.setLoadMoreEndGone(gone);
        setLoadMoreStatus(LoadMoreView.STATUS_END);
    }

    /** The page failed: the footer shows its fail view, and a tap on it asks again. */
    public void loadMoreFail() {
        setLoadMoreStatus(LoadMoreView.STATUS_FAIL);
    }

    private void setLoadMoreStatus(int status) {
        if (getLoadMoreViewCount() == 0) {
            mLoadMoreView.setLoadMoreStatus(status);
            return;
        }
        mLoadMoreView.setLoadMoreStatus(status);
        notifyDataSetChanged();
    }

    private int getLoadMoreViewCount() {
        if (mLoadMoreListener == null || !mLoadMoreEnable || mData.isEmpty()) {
            return 0;
        }
        boolean endGone = mLoadMoreView.getLoadMoreStatus() == LoadMoreView.STATUS_END
                && mLoadMoreView.isLoadEndGone();
        return endGone ? 0 : 1;
    }

    private void autoLoadMore() {
        if (mLoadMoreListener == null || mLoadMoreView.getLoadMoreStatus() != LoadMoreView.STATUS_DEFAULT) {
            return;
        }
        mLoadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_LOADING);
        final RequestLoadMoreListener listener = mLoadMoreListener;
        Runnable request = new Runnable() {
            @Override
            public void run() {
                listener.onLoadMoreRequested();
            }
        };
        // Posted: the listener may change the data, which is not allowed while binding.
        if (mRecyclerView != null) {
            mRecyclerView.post(request);
        } else {
            request.run();
        }
    }
    //endregion

    //region RecyclerView.Adapter
    private boolean isShowingEmpty() {
        return mEmptyLayout != null && mData.isEmpty();
    }

    @Override
    public int getItemCount() {
        return isShowingEmpty() ? 1 : mData.size() + getLoadMoreViewCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isShowingEmpty()) {
            return EMPTY_VIEW;
        }
        if (position >= mData.size()) {
            return LOADING_VIEW;
        }
        return mMultiTypeDelegate != null ? mMultiTypeDelegate.getItemType(mData.get(position)) : 0;
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        if (parent instanceof RecyclerView) {
            useFullRows((RecyclerView) parent);
        }
        if (viewType == EMPTY_VIEW) {
            ViewParent old = mEmptyLayout.getParent();
            if (old instanceof ViewGroup) {
                ((ViewGroup) old).removeView(mEmptyLayout);
            }
            return createBaseViewHolder(mEmptyLayout);
        }
        if (viewType == LOADING_VIEW) {
            final K holder = createBaseViewHolder(mLoadMoreView.createView(parent));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mLoadMoreView.getLoadMoreStatus() == LoadMoreView.STATUS_FAIL) {
                        setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
                    }
                }
            });
            return holder;
        }
        int layoutId = mMultiTypeDelegate != null ? mMultiTypeDelegate.getLayoutId(viewType) : mLayoutResId;
        final K holder = createBaseViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getLayoutPosition();
                if (mOnItemClickListener != null && position >= 0 && position < mData.size()) {
                    mOnItemClickListener.onItemClick(BaseQuickAdapter.this, v, position);
                }
            }
        });
        return holder;
    }

    @SuppressWarnings("unchecked")
    protected K createBaseViewHolder(View view) {
        // This stub always builds a plain BaseViewHolder and casts it to K, unlike the library,
        // which creates the adapter's own holder subclass by reflection; an adapter typed with a
        // BaseViewHolder subclass gets a ClassCastException where the holder is used as that
        // subclass.
        return (K) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        switch (holder.getItemViewType()) {
            case EMPTY_VIEW:
                break;
            case LOADING_VIEW:
                autoLoadMore();
                mLoadMoreView.convert(holder);
                break;
            default:
                convert(holder, mData.get(position));
                break;
        }
    }

    private static boolean isFullRow(int viewType) {
        return viewType == EMPTY_VIEW || viewType == LOADING_VIEW;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (mRecyclerView == null) {
            mRecyclerView = recyclerView;
        }
        useFullRows(recyclerView);
    }

    /** In a grid (unless it has its own span sizes), the empty view and the footer take a whole row. */
    private void useFullRows(RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager && ((GridLayoutManager) manager).getSpanSizeLookup()
                instanceof GridLayoutManager.DefaultSpanSizeLookup) {
            final GridLayoutManager grid = (GridLayoutManager) manager;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return isFullRow(getItemViewType(position)) ? grid.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(K holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        if (isFullRow(holder.getItemViewType()) && params instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
        }
    }
    //endregion
}
