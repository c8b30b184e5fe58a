/*
 * Runs the sign-in steps for a view that may be detached, because every callback goes through the
 * nullable view. doCheck validates the fields locally and does no I/O. doSignin calls the server
 * and turns the response into an Account. doChatSignin logs into the chat SDK and sends success or
 * failure back to the view.
 */
package com.elrimex.hookup.ui.entry.signin

import com.hyphenate.EMCallBack
import com.hyphenate.chat.EMClient
import com.elrimex.hookup.R
import com.elrimex.hookup.base.BasePresenter
import com.elrimex.hookup.ext.toAccount
import com.elrimex.hookup.http.API
import com.elrimex.hookup.http.ResponseFunc
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class SigninPresenter : BasePresenter<SigninContract.View>(), SigninContract.Presenter {
    override fun doCheck(id: String, password: String) {
        when {
            // The id is checked first, so when both fields are empty only the missing-id hint is
            // reported.
            id.isEmpty() -> view?.onCheck(R.string.hint_no_user_id)
            password.isEmpty() -> view?.onCheck(R.string.hint_no_user_password)
            else -> view?.onCheck(0)
        }
    }
    override fun doSignin(id: String, password: String) {
        // The request runs on the io scheduler. ResponseFunc and toAccount come after observeOn,
        // so they run on the main thread, and any exception they throw reaches view.onError.
        API.instance.signIn(id, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(ResponseFunc())
                .subscribe({ view?.onSigninSuccess(it.toAccount()) }, { view?.onError(it) })
    }

    override fun doChatSignin(chatId: String, chatPassword: String) {
        EMClient.getInstance().login(
                chatId, chatPassword, object : EMCallBack {
            override fun onSuccess() {
                view?.onChatSigninSuccess()
            }
            override fun onProgress(progress: Int, status: String?) {}
            // Progress updates are ignored; only the final success or error reaches the view.
            override fun onError(code: Int, error: String?) {
                // The callback is not on the main thread; report the error there
                Observable.just(error).observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ view?.onError(Throwable(error))})
                // The logout is called straight after the error is queued for the main thread, so
                // it can run before the view receives onError.
                EMClient.getInstance().logout(true)
            }
        })
    }
}
