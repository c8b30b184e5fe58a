/*
 * Declares the signup screen's step-by-step protocol: each presenter request is answered by the
 * next view callback, from the location lookup through to the chat login.
 */
package com.elrimex.hookup.ui.entry.signup

import android.content.Context
import com.amap.api.location.AMapLocation
import com.elrimex.hookup.base.IPresenter
import com.elrimex.hookup.base.IView
import com.elrimex.hookup.bean.Account

class SignupContract {
    interface View : IView {
        fun onSignupSuccess(id: String, password: String)
        fun onSigninSuccess(account: Account)
        fun onChatSigninSuccess()
        /**
         * The location is nullable so that a failed lookup can still report which gender was
         * chosen.
         */
        fun onLocationResult(location: AMapLocation?, gender: Int)
    }
    interface Presenter : IPresenter<View> {
        fun doLocation(context: Context, gender: Int)
        /**
         * The coordinates are nullable; the activity passes null for both when no usable location
         * is available.
         */
        fun doSignup(longitude: Double?, latitude: Double?, gender: Int)
        fun doSignin(id: String, password: String)
        fun doChatSignin(chatId: String, chatPassword: String)
    }
}
