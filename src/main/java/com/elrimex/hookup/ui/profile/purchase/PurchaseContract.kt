/*
 * Defines the purchase screen's contract. The presenter binds the billing service, queries VIP
 * status, launches and consumes in-app purchases, and creates and updates server orders. The view
 * gets a callback for each outcome.
 */
package com.elrimex.hookup.ui.profile.purchase

import com.elrimex.hookup.base.IPresenter
import com.elrimex.hookup.base.IView
import com.elrimex.hookup.bean.Account
import com.elrimex.hookup.bean.VipStatus

class PurchaseContract {
    interface View : IView {

        /**
         * Receives either a status or an error message, and the other argument stays null.
         */
        fun onQueryResult(vipStatus: VipStatus? = null, message: String? = null)

        fun onConsumeSuccess(event: String)

        fun onCreateSuccess(orderId: String)

        fun onUpdateSuccess()

        fun onRefreshSuccess(account: Account)

    }

    interface Presenter : IPresenter<View> {

        fun doInit(context: PurchaseActivity)

        fun doExit(context: PurchaseActivity)

        fun doQuery()

        fun doConsume(packageName: String, token: String)

        fun doPurchase(context: PurchaseActivity, sku: String)

        fun doCreate(vipType: String, price: Double, days: Int)

        fun doUpdate(orderId: String, price: Double)

        fun doRefresh()
    }
}
