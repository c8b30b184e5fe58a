/*
 * When a visitor row is clicked, shows the activity's progress indicator and asks its presenter to
 * load that visitor's account by id.
 */
package com.elrimex.hookup.ui.message.visitor

import android.view.View

import com.elrimex.hookup.bean.Visitor

class VisitorItemClickListener(
  private val adapter: VisitorActivity.ItemAdapter,
  private val item: Visitor
): View.OnClickListener {

  override fun onClick(view: View) {
    adapter.activity.progress.show()
    adapter.activity.presenter?.doAccount(item.id.toLong())
  }

}
