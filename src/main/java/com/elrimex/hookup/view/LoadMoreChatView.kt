/*
 * Supplies the layout and the loading, failure and end view ids that the adapter library's
 * load-more footer shows for each state.
 */
package com.elrimex.hookup.view

import com.chad.library.adapter.base.loadmore.LoadMoreView
import com.elrimex.hookup.R

class LoadMoreChatView : LoadMoreView() {
    override fun getLayoutId() = R.layout.view_load_more_chat
    override fun getLoadingViewId() = R.id.pb_loading
    override fun getLoadFailViewId() = R.id.v_fail
    override fun getLoadEndViewId() = R.id.v_end
}
