/*
 * Listens to the app's private shared preferences file. When the visitor or chat key changes, it
 * reloads that list from its manager, passes the list to the view if one is attached, and posts a
 * matching hint event on the default EventBus. doInit must run before doExit, because the
 * preferences field is lateinit and would throw if it were never set.
 */
package com.elrimex.hookup.ui.message.main

import android.content.Context
import android.content.SharedPreferences

import com.elrimex.hookup.base.BasePresenter
import com.elrimex.hookup.event.HintEvent
import com.elrimex.hookup.internal.ConversationManager
import com.elrimex.hookup.internal.VisitorManager

import org.greenrobot.eventbus.EventBus

class MessagePresenter : BasePresenter<MessageContract.View>(),
    MessageContract.Presenter, SharedPreferences.OnSharedPreferenceChangeListener {

  private var mContext: Context? = null
  private lateinit var mSharedPreferences: SharedPreferences

  override fun doInit(context: Context) {
    mSharedPreferences = context.getSharedPreferences("com.elrimex.hookup", Context.MODE_PRIVATE)
    mSharedPreferences.registerOnSharedPreferenceChangeListener(this)
    mContext = context
  }

  override fun doExit() {
    mSharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
  }

  override fun onSharedPreferenceChanged(sp: SharedPreferences?, key: String?) {
    if (key == "visitor") {
      val visitors = VisitorManager.get()
      // The hint event is posted whether or not a view is attached.
      view?.onVisitor(visitors)
      EventBus.getDefault().post(HintEvent(HintEvent.Type.INCOMING_VISITOR))
    }
    if (key == "chat") {
      val chats = ConversationManager.get()
      view?.onConversation(chats)
      EventBus.getDefault().post(HintEvent(HintEvent.Type.INCOMING_MESSAGE))
    }
  }

}
