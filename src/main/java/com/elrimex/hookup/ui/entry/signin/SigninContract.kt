/*
 * Declares the view callbacks and presenter requests for sign-in: a field check, a server sign-in
 * and a chat-service login, each answered on the view.
 */
package com.elrimex.hookup.ui.entry.signin

import com.elrimex.hookup.base.IPresenter
import com.elrimex.hookup.base.IView
import com.elrimex.hookup.bean.Account

class SigninContract {
    interface View : IView {
        /**
         * The presenter passes 0 when both fields are non-empty; otherwise it passes the string
         * resource of the hint to show.
         */
        fun onCheck(messageId: Int)
        fun onSigninSuccess(account: Account)
        fun onChatSigninSuccess()
    }
    interface Presenter : IPresenter<View> {
        fun doCheck(id: String, password: String)
        fun doSignin(id: String, password: String)
        fun doChatSignin(chatId: String, chatPassword: String)
    }
}
