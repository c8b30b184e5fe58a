/*
 * Presenter for the blocked list: each call runs its API request on the IO scheduler, maps the
 * response through ResponseFunc on the main thread, and sends failures to the view's onError.
 */
package com.elrimex.hookup.ui.profile.block

import com.hyphenate.chat.EMClient
import com.elrimex.hookup.base.BasePresenter
import com.elrimex.hookup.bean.Account
import com.elrimex.hookup.http.API
import com.elrimex.hookup.http.ResponseFunc

import org.jetbrains.anko.doAsync

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class BlockPresenter : BasePresenter<BlockContract.View>(), BlockContract.Presenter {

    override fun doFetch(page: Int) {

        API.instance.blockList(page)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .map(ResponseFunc()).subscribe({
                    view?.onFetchSuccess(it)
                }, {
                    view?.onError(it)
                })
    }

    override fun doUnblock(account: Account) {

        API.instance.unblock(account.id)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .map(ResponseFunc())
                .subscribe({
                    // A successful unblock updates no view; it only removes the account's chat ID
                    // from the chat client's blacklist, off the main thread.
                    doAsync {
                        EMClient.getInstance().contactManager().removeUserFromBlackList(account.chatId)
                    }
                }, {
                    view?.onError(it)
                })
    }
}
