/*
 * Pairs the presenter and view interfaces of the detail screen. The presenter has one method per
 * user action, and the view gets success callbacks for invite, hi, block and report.
 */
package com.elrimex.hookup.ui.home.detail

import android.content.Context

import com.elrimex.hookup.base.IPresenter
import com.elrimex.hookup.base.IView
import com.elrimex.hookup.bean.Account

import java.io.IOException

class DetailContract {

    interface Presenter : IPresenter<View> {
        fun doInit()
        fun doInvite(content: String, type: Int, to: String)
        /**
         * doPlay is the only method declared to throw IOException, and it takes its own listener
         * instead of reporting through the view.
         */
        @Throws(IOException::class)
        fun doPlay(url: String, listener: DetailPresenter.OnVoiceListener)
        fun doVisit(context: Context, to: String)
        fun doHi(context: Context, chatId: String, nick: String, avatar: String, vipType: String)
        fun doBlock(account: Account)
        fun doReport(id: Long, content: String)
        fun doExit()
    }

    interface View : IView {
        fun onInviteSuccess(type: Int)
        fun onHiSuccess(nick: String)
        fun onBlockSuccess()
        fun onReportSuccess()
    }
}
