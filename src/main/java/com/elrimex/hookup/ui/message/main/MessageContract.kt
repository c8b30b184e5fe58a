/*
 * Pairs the message screen's view callbacks for visitor and conversation lists with a presenter
 * that is started by doInit and stopped by doExit.
 */
package com.elrimex.hookup.ui.message.main

import android.content.Context

import com.elrimex.hookup.base.IPresenter
import com.elrimex.hookup.base.IView
import com.elrimex.hookup.bean.Conversation
import com.elrimex.hookup.bean.Visitor

class MessageContract {

  interface View: IView {
    fun onVisitor(visitors: List<Visitor>)
    fun onConversation(conversations: List<Conversation>)
  }

  interface Presenter: IPresenter<View> {
    fun doInit(context: Context)
    fun doExit()
  }

}
