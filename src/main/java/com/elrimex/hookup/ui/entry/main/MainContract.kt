/*
 * Main screen contract: the Presenter generates account lists, refreshes the signed-in account,
 * greets accounts and starts or closes sending, and only generation and refresh have success
 * callbacks on View.
 */
package com.elrimex.hookup.ui.entry.main

import android.content.Context
import com.elrimex.hookup.base.IPresenter
import com.elrimex.hookup.base.IView
import com.elrimex.hookup.bean.Account
import java.util.ArrayList

class MainContract {
    interface View : IView {
        fun onGenerateSuccess(accounts: ArrayList<Account>)
        fun onRefreshSuccess(account: Account)
    }

    interface Presenter : IPresenter<View> {
        fun doGenerate()
        fun doHi(context: Context, accounts: ArrayList<Account>)
        fun doStartSend()
        fun doClose()
        fun doRefresh()
    }
}
