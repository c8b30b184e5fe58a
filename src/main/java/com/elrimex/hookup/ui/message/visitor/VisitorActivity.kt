/*
 * Lists the visitors to the signed-in user's profile and opens a visitor's detail screen from a
 * row. onViewInit sets up the progress dialog and list, starts the presenter and fills the list
 * from VisitorManager; the presenter later pushes new lists through onVisitor. Each bound row gets
 * a VisitorItemGrantClickListener built from the grant read at bind time. When a visitor's account
 * has loaded, onAccount closes the progress dialog and opens DetailActivity with it; onError
 * closes the dialog and shows the message.
 */
package com.elrimex.hookup.ui.message.visitor

import android.app.ProgressDialog
import android.support.v7.widget.LinearLayoutManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elrimex.hookup.R
import com.elrimex.hookup.base.BaseActivity
import com.elrimex.hookup.bean.Account
import com.elrimex.hookup.bean.Visitor
import com.elrimex.hookup.ext.setRemoteImage
import com.elrimex.hookup.ext.toTime
import com.elrimex.hookup.internal.AccountManager
import com.elrimex.hookup.internal.VisitorManager
import com.elrimex.hookup.ui.home.detail.DetailActivity

import kotlinx.android.synthetic.main.activity_message_visitor.*
import org.jetbrains.anko.startActivity

/**
 * 访客: who visited the signed-in user's profile, newest first.
 */
class VisitorActivity : BaseActivity<VisitorContract.View, VisitorPresenter>(), VisitorContract.View {

    /**
     * Shown by the row click listeners while the visitor's account loads.
     */
    lateinit var progress: ProgressDialog

    /**
     * ItemAdapter is nested, not inner, so it gets this activity explicitly.
     */
    private val mAdapter = ItemAdapter(this, R.layout.activity_message_visitor_item)

    override fun bindLayout() = R.layout.activity_message_visitor

    override fun bindPresenter() = VisitorPresenter()

    override fun onViewInit() {
        // Built here, before the adapter has data, so the lateinit field is set before any row
        // click listener can use it.
        progress = ProgressDialog(this)
        progress.setMessage(getString(R.string.text_loading))
        progress.setCancelable(false)
        ab_action.setTitle(R.string.title_message_visitor)
                .setIconStart(R.drawable.ic_back)
                .setIconStartAction { onBackPressed() }
        rv_list.layoutManager = LinearLayoutManager(this)
        rv_list.adapter = mAdapter
        // The presenter starts only once the list is ready to show its updates.
        presenter?.doInit(this)
        // Shows what VisitorManager holds now, without waiting for the presenter.
        onVisitor(VisitorManager.get())
    }

    override fun onDestroy() {
        // Pairs with doInit in onViewInit; runs before the base teardown.
        presenter?.doExit()
        super.onDestroy()
    }

    override fun onVisitor(visitors: List<Visitor>) {
        // toMutableList hands the adapter its own list, separate from the one passed in.
        mAdapter.setNewData(visitors.toMutableList())
    }

    override fun onAccount(account: Account) {
        progress.dismiss()
        // The loaded account is passed to DetailActivity under the "data" key.
        startActivity<DetailActivity>("data" to account)
    }

    override fun onError(error: Throwable) {
        // Closes the dialog on any error so the screen is not left blocked.
        progress.dismiss()
        error.message?.let {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        }
    }

    class ItemAdapter(val activity: VisitorActivity, layoutResId: Int) : BaseQuickAdapter<Visitor, BaseViewHolder>(layoutResId) {
        override fun convert(helper: BaseViewHolder, item: Visitor) {
            // Read on every bind, so rows bound after a purchase show and open the visitor.
            val granted = AccountManager.isVisitorGranted()
            helper.getView<ImageView>(R.id.iv_avatar).setRemoteImage(item.avatar, R.drawable.ic_holder_avatar, !granted)
            helper.getView<TextView>(R.id.tv_nick).text = item.nick
            helper.getView<TextView>(R.id.tv_info).text = item.info
            helper.getView<TextView>(R.id.tv_time).text = item.time.toTime()
            // The listener gets this adapter, the grant read for this bind and the row's visitor.
            helper.itemView.setOnClickListener(VisitorItemGrantClickListener(this, granted, item))
        }
    }
}
