/*
 * Buys a VIP plan through a chain of presenter calls, each started by the previous step's
 * callback. A price view purchase creates an order, then billing runs, and its result comes back
 * in onActivityResult, is consumed, and the order is updated. The account is then refreshed and
 * the VIP status queried again. mSku, mPrice and mOrderId carry the chosen plan and order between
 * these steps. One progress dialog covers order creation and then consume through refresh, and
 * onError closes it wherever the chain stops.
 */
package com.elrimex.hookup.ui.profile.purchase

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent

import com.elrimex.hookup.R
import com.elrimex.hookup.base.BaseActivity
import com.elrimex.hookup.bean.Account
import com.elrimex.hookup.bean.Purchase
import com.elrimex.hookup.bean.VipStatus
import com.elrimex.hookup.view.VipHeaderView
import com.google.gson.Gson
import com.umeng.analytics.MobclickAgent

import kotlinx.android.synthetic.main.activity_profile_purchase.*

import org.jetbrains.anko.toast

/**
 * 购买会员
 */
class PurchaseActivity : BaseActivity<PurchaseContract.View, PurchasePresenter>(), PurchaseContract.View {

    private lateinit var progress: ProgressDialog

    /**
     * The plan chosen in VipPriceView, kept for the purchase after the order is created.
     */
    private var mSku = ""
    /**
     * The price sent with order creation, passed again to doUpdate after consuming.
     */
    private var mPrice = 0.0
    /**
     * Set by onCreateSuccess; doUpdate uses it to update that order.
     */
    private var mOrderId = ""

    override fun bindLayout() = R.layout.activity_profile_purchase

    override fun bindPresenter() = PurchasePresenter()

    override fun onViewInit() {
        // The "event" extra tells where the user came from (a Const.FROM_* value).
        intent.getStringExtra("event")?.let { MobclickAgent.onEvent(this, it) }
        progress = ProgressDialog(this)
        progress.setMessage(getString(R.string.hint_purchasing))
        progress.setCancelable(false)
        ab_action
                .setTitle(R.string.title_purchase)
                .setIconStart(R.drawable.ic_back)
                .setIconStartAction { onBackPressed() }
        // Picking a level in the header moves the price view to the same level.
        vhv_header.setOnClickListener(VipHeaderView.OnClickListener { level -> vpv_price.setCurrentLevel(level) })
        vpv_price.setOnPurchaseListener { sku, type, price, days ->
            mSku = sku
            mPrice = price
            progress.show()
            // type and days are used only for creating the order.
            presenter?.doCreate(type, price, days)
        }
        // The presenter is started before the first query; onDestroy stops it with doExit.
        presenter?.doInit(this)
        presenter?.doQuery()
    }

    override fun onDestroy() {
        presenter?.doExit(this)
        super.onDestroy()
    }

    override fun onQueryResult(vipStatus: VipStatus?, message: String?) {
        // Status and message are handled separately; either may be null.
        vipStatus?.let { vpv_price.setVipStatus(it) }
        message?.let { toast(it) }
    }

    override fun onCreateSuccess(orderId: String) {
        mOrderId = orderId
        // The billing screen takes over; the chain goes on in onActivityResult.
        progress.dismiss()
        presenter?.doPurchase(this, mSku)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes and cancelled purchases are ignored, and the dialog stays closed.
        if (requestCode == PurchasePresenter.PURCHASE_REQUEST && resultCode == Activity.RESULT_OK) {
            data?.getStringExtra("INAPP_PURCHASE_DATA")?.let {
                // The purchase data is a JSON string parsed into Purchase for its package name and
                // token.
                val purchase = Gson().fromJson(it, Purchase::class.java)
                progress.show()
                presenter?.doConsume(purchase.packageName, purchase.purchaseToken)
            }
        }
    }

    override fun onConsumeSuccess(event: String) {
        // The event string comes from the presenter and is logged before the order is updated.
        MobclickAgent.onEvent(this, event)
        presenter?.doUpdate(mOrderId, mPrice)
    }

    override fun onUpdateSuccess() {
        presenter?.doRefresh()
    }

    override fun onRefreshSuccess(account: Account) {
        progress.dismiss()
        // Queries again so the price view shows the new VIP status.
        presenter?.doQuery()
        toast(R.string.text_purchase_success)
    }

    override fun onError(error: Throwable) {
        if (progress.isShowing) {
            progress.dismiss()
        }
        error.message?.let { toast(it) }
    }
}
