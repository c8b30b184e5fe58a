/*
 * Contract for the visitor screen: the view receives visitor lists and single accounts, and the
 * presenter is started by doInit and stopped by doExit.
 */
package com.elrimex.hookup.ui.message.visitor

import android.content.Context

import com.elrimex.hookup.base.IPresenter
import com.elrimex.hookup.base.IView
import com.elrimex.hookup.bean.Account
import com.elrimex.hookup.bean.Visitor

class VisitorContract {

  interface View: IView {
    fun onVisitor(visitors: List<Visitor>)
    fun onAccount(account: Account)
  }

  interface Presenter: IPresenter<View> {
    fun doInit(context: Context)
    fun doExit()
    fun doAccount(id: Long)
  }

}
