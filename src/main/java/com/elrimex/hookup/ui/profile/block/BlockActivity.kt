/*
 * Shows the blocked accounts page by page and lets the user unblock each one. mPage is the page
 * last requested: the first fetch asks for page 1, and each load-more call raises it by one before
 * fetching. onFetchSuccess replaces the list for page 1 and appends for later pages, and an empty
 * page ends loading. An unblock tells the presenter and removes the row at once.
 */
package com.elrimex.hookup.ui.profile.block

import android.support.v7.widget.LinearLayoutManager
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elrimex.hookup.R
import com.elrimex.hookup.base.BaseActivity
import com.elrimex.hookup.bean.Account
import com.elrimex.hookup.ext.getNick
import com.elrimex.hookup.ext.setRemoteImage
import com.elrimex.hookup.view.EmptyView

import kotlinx.android.synthetic.main.activity_profile_block.*

import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.toast

import java.util.ArrayList

/**
 * 黑名单
 */
class BlockActivity : BaseActivity<BlockContract.View, BlockPresenter>(), BlockContract.View {

    /**
     * The page last requested, starting at 1. The list's end asks for the next one.
     */
    private var mPage = 1
    private val mAdapter = ItemAdapter(R.layout.activity_profile_block_item)

    override fun bindLayout() = R.layout.activity_profile_block

    override fun bindPresenter() = BlockPresenter()

    override fun onViewInit() {
        ab_action
                .setTitle(R.string.title_block_list)
                .setIconStart(R.drawable.ic_back)
                .setIconStartAction { onBackPressed() }
        // Shown by the adapter whenever it has no rows, including after the last row is unblocked.
        mAdapter.setEmptyView(EmptyView(this)
                .setImage(R.drawable.ui_empty_image)
                .setText(R.string.text_no_block))
        rv_list.layoutManager = LinearLayoutManager(this)
        rv_list.adapter = mAdapter
        // The listener is tied to rv_list, so reaching the list's end asks for the next page.
        mAdapter.setOnLoadMoreListener({
            // Raised before the fetch: after page 1 the next request is page 2.
            mPage++
            presenter?.doFetch(mPage)
        }, rv_list)
        // The first fetch, with mPage still 1.
        presenter?.doFetch(mPage)
    }

    override fun onFetchSuccess(accounts: ArrayList<Account>) {
        // Page 1 replaces any rows; later pages are added at the end.
        if (mPage == 1) {
            mAdapter.setNewData(accounts)
        } else {
            mAdapter.addData(accounts)
        }
        // An empty page means there is nothing more to load.
        if (accounts.isEmpty()) {
            mAdapter.loadMoreEnd()
        } else {
            // Lets the adapter ask for the next page when the end is reached again.
            mAdapter.loadMoreComplete()
        }
    }

    override fun onError(error: Throwable) {
        error.message?.let { toast(it) }
    }

    /**
     * Called by unblockOnClick with the row's position at click time.
     */
    fun doUnblock(account: Account, position: Int) {
        presenter?.doUnblock(account)
        // The row goes at once, without waiting for doUnblock's result.
        mAdapter.remove(position)
    }

    /**
     * Inner, so it can reach the activity for getNick and unblockOnClick.
     */
    inner class ItemAdapter(layoutResId: Int) : BaseQuickAdapter<Account, BaseViewHolder>(layoutResId) {
        override fun convert(helper: BaseViewHolder, item: Account) {
            helper.getView<ImageView>(R.id.iv_avatar)
                    .setRemoteImage(item.avatar, R.drawable.ic_holder_avatar)
            helper.getView<TextView>(R.id.tv_nick).text = item.getNick(this@BlockActivity)
            helper.getView<TextView>(R.id.bt_unblock)
                    .onClick { unblockOnClick(item, helper, it) }
        }
    }
}
