/*
 * Contract for changing the password: the view learns when the input passes validation, when the
 * change succeeds and when the refreshed account arrives, with matching presenter calls.
 */
package com.elrimex.hookup.ui.profile.change

import android.content.Context

import com.elrimex.hookup.base.IPresenter
import com.elrimex.hookup.base.IView
import com.elrimex.hookup.bean.Account

class ChangeContract {

    interface View : IView {

        fun onCheckSuccess(password: String)

        fun onChangeSuccess()

        fun onRefreshSuccess(account: Account)
    }

    interface Presenter : IPresenter<View> {

        fun doCheck(context: Context, password1: String, password2: String)

        fun doChange(password: String)

        fun doRefresh()
    }
}
