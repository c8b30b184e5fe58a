/*
 * Validates a new password pair locally, sends the change to the server along with the stored
 * account's current password, and reloads the account by token; network results arrive on the main
 * thread and errors go to onError.
 */
package com.elrimex.hookup.ui.profile.change

import android.content.Context

import com.elrimex.hookup.R
import com.elrimex.hookup.base.BasePresenter
import com.elrimex.hookup.ext.toAccount
import com.elrimex.hookup.http.API
import com.elrimex.hookup.http.ResponseFunc
import com.elrimex.hookup.internal.AccountManager

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class ChangePresenter : BasePresenter<ChangeContract.View>(), ChangeContract.Presenter {

    override fun doCheck(context: Context, password1: String, password2: String) {

        // Rules are checked in order and only the first failure is reported, e.g. "abc" twice
        // fails on length, while "abcdef" and "abcdeg" fail on mismatch.
        when {
            password1.isEmpty() -> view?.onError(Throwable(context.getString(R.string.hint_change_input)))
            password2.isEmpty() -> view?.onError(Throwable(context.getString(R.string.hint_change_input_again)))
            password1.length < 6 -> view?.onError(Throwable(context.getString(R.string.hint_change_input_length)))
            password1 != password2 -> view?.onError(Throwable(context.getString(R.string.hint_change_input_match)))
            else -> view?.onCheckSuccess(password1)
        }
    }

    override fun doChange(password: String) {
        // Requires a logged-in account: with none stored, this throws before any request is made.
        val account = AccountManager.get()!!

        API.instance.changePassword(account.userId, account.password, password)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .map(ResponseFunc()).subscribe({
                    view?.onChangeSuccess()
                }, {
                    view?.onError(it)
                })
    }

    override fun doRefresh() {

        // A missing account passes a null token here rather than failing.
        API.instance.refreshAccount(AccountManager.get()?.token).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .map(ResponseFunc()).subscribe({
                    view?.onRefreshSuccess(it.toAccount())
                }, {
                    view?.onError(it)
                })
    }
}
