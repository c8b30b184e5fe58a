/*
 * Declares the chat screen's contract: a Presenter that the screen drives for setup and exit,
 * voice recording and playback, sending, and loading message history, and a View that gets results
 * back through callbacks for a recorded clip, account data, received messages, and loaded history
 * pages.
 */
package com.elrimex.hookup.ui.message.chat

import android.content.Context
import com.hyphenate.chat.EMMessage
import com.elrimex.hookup.base.IPresenter
import com.elrimex.hookup.base.IView
import com.elrimex.hookup.bean.Account
import java.io.IOException

class ChatContract {

    interface Presenter : IPresenter<View> {

        fun doInit(context: Context, chatId: String)

        fun doExit()

        fun startRecord(context: Context)

        fun stopRecord()

        fun cancelRecord()

        fun doSend(message: EMMessage, chatId: String, nick: String, avatar: String, vipType: String)

        /**
         * Declared to throw IOException, so Java callers must handle a playback failure.
         */
        @Throws(IOException::class)
        fun doPlay(localUrl: String, remoteUrl: String, listener: ChatPresenter.OnVoiceListener)

        fun doStop()

        fun doAccount(chatId: String)

        fun doLoad(chatId: String)

        /**
         * startMessageId sets where the next older page starts.
         */
        fun doLoadMore(chatId: String, startMessageId: String)
    }

    interface View : IView {

        fun onRecordSuccess(path: String, length: Int)

        fun onAccount(account: Account)

        fun onReceive(messages: List<EMMessage>)

        fun onLoadSuccess(messages: List<EMMessage>)

        fun onLoadMoreSuccess(messages: List<EMMessage>)

    }

}
