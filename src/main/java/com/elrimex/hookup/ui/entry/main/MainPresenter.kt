/*
 * Drives the main screen: most methods make one API call on the io scheduler, unwrap it with
 * ResponseFunc and report to the view on the main thread, taking the account from AccountManager.
 * doHi instead builds chat messages locally and sends them through the Hyphenate EMClient on a
 * background thread.
 */
package com.elrimex.hookup.ui.entry.main

import android.content.Context
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.elrimex.hookup.R
import com.elrimex.hookup.base.BasePresenter
import com.elrimex.hookup.bean.Account
import com.elrimex.hookup.ext.Const
import com.elrimex.hookup.ext.addToHiList
import com.elrimex.hookup.ext.toAccount
import com.elrimex.hookup.http.API
import com.elrimex.hookup.http.ResponseFunc
import com.elrimex.hookup.internal.AccountManager
import org.jetbrains.anko.doAsync
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.util.ArrayList

class MainPresenter : BasePresenter<MainContract.View>(), MainContract.Presenter {

    override fun doRefresh() {
        // Requires a stored account, because the !! calls throw when AccountManager.get() returns
        // null, and refresh works by signing in again with the stored chatId and password.
        API.instance.signIn(AccountManager.get()!!.chatId, AccountManager.get()!!.password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(ResponseFunc())
                .subscribe(
                        { json -> view?.onRefreshSuccess(json.toAccount()) },
                        { throwable -> view?.onError(throwable) }
                )
    }

    override fun doGenerate() {
        // Asks for the other gender: a user whose gender is Const.INNER_MALE gets INNER_FEMALE,
        // and any other value, null included, gets INNER_MALE.
        API.instance.generateRobots(AccountManager.get()?.id, if (AccountManager.get()?.gender == Const.INNER_MALE) Const.INNER_FEMALE else Const.INNER_MALE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(ResponseFunc())
                .subscribe(
                        { accounts -> view?.onGenerateSuccess(accounts) },
                        { throwable -> view?.onError(throwable) }
                )
    }

    override fun doStartSend() {
        // The success handler is empty, so only failures reach the view.
        API.instance.startSend(AccountManager.get()?.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(ResponseFunc())
                .subscribe(
                        { },
                        { throwable -> view?.onError(throwable) }
                )
    }

    override fun doClose() {
        // This has the same shape as doStartSend, so success is ignored and only errors are
        // reported.
        API.instance.close(AccountManager.get()?.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(ResponseFunc())
                .subscribe(
                        { },
                        { throwable -> view?.onError(throwable) }
                )
    }

    override fun doHi(context: Context, accounts: ArrayList<Account>) {
        // Requires a stored account, whose nick, avatar and vipType are set as attributes on every
        // message built below.
        val account = AccountManager.get()!!
        val messages = arrayListOf<EMMessage>()

        accounts.forEach {
            // Each chatId is added to the hi list before its message is built, so it is recorded
            // even if the send later fails.
            it.chatId.addToHiList()
            val message = EMMessage.createTxtSendMessage(context.getString(R.string.text_hi), it.chatId)
            message.setAttribute("nickName", account.nick)
            message.setAttribute("headPic", account.avatar)
            message.setAttribute("vip", account.vipType)
            messages.add(message)
        }

        // Messages are built on the calling thread, where context is read, and only the
        // sendMessage calls run inside doAsync; an empty accounts list sends nothing.
        doAsync {
            messages.forEach { EMClient.getInstance().chatManager().sendMessage(it) }
        }
    }
}
