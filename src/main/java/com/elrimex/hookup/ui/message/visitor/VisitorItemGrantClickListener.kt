/*
 * When a visitor row is clicked, either loads that visitor's account or, if visitor access is not
 * granted, opens the purchase screen with an event extra that names the source.
 */
package com.elrimex.hookup.ui.message.visitor

import android.view.View

import com.elrimex.hookup.bean.Visitor
import com.elrimex.hookup.ui.profile.purchase.PurchaseActivity

import org.jetbrains.anko.startActivity

class VisitorItemGrantClickListener(
  private val adapter: VisitorActivity.ItemAdapter,
  private val isVisitorGranted: Boolean,
  private val item: Visitor
): View.OnClickListener {

  override fun onClick(view: View) {
    // The grant flag is fixed when the listener is built, so a change in access only takes effect
    // for listeners created afterwards.
    if (isVisitorGranted) {
      adapter.activity.progress.show()
      adapter.activity.presenter?.doAccount(item.id.toLong())
    } else {
      // Viewing visitors requires a purchase
      adapter.activity.startActivity<PurchaseActivity>(
        "event" to "FROM_VIEW_VISITOR"
      )
    }
  }

}
