/*
 * Helpers that open other screens from DetailActivity with Anko's startActivity, passing extras as
 * key-value pairs. Both explorer helpers send the adapter's whole data list, the tapped holder's
 * layout position and the account id. They differ only in the type constant, which marks the
 * images as normal or private. startPurchase opens PurchaseActivity with a fixed event string as
 * its only extra.
 */
package com.elrimex.hookup.ui.home.detail

import com.chad.library.adapter.base.BaseViewHolder
import com.elrimex.hookup.ext.Const
import com.elrimex.hookup.ui.profile.explorer.ExplorerActivity
import com.elrimex.hookup.ui.profile.purchase.PurchaseActivity

import org.jetbrains.anko.startActivity

/**
 * function: 一些ui跳转
 */

internal fun startNormalExplorer(activity: DetailActivity, adapter: DetailActivity.NormalAdapter, helper: BaseViewHolder, accountId: Long) {
    activity.startActivity<ExplorerActivity>("data" to adapter.data,
            "position" to helper.layoutPosition, "id" to accountId, "type" to Const.INNER_IMAGE_TYPE_NORMAL)
}

internal fun startPrivateExplorer(activity: DetailActivity, adapter: DetailActivity.PrivateAdapter, helper: BaseViewHolder, accountId: Long) {
    activity.startActivity<ExplorerActivity>("data" to adapter.data,
            "position" to helper.layoutPosition, "id" to accountId, "type" to Const.INNER_IMAGE_TYPE_PRIVATE)
}

internal fun startPurchase(activity: DetailActivity) {
    activity.startActivity<PurchaseActivity>("event" to "FROM_VIEW_PRIVATE_IMAGE_IN_PROFILE")
}
