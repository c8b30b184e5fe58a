/*
 * Declares the blocked-accounts screen contract: the presenter fetches pages and unblocks
 * accounts, and the view receives each fetched page of accounts.
 */
package com.elrimex.hookup.ui.profile.block

import com.elrimex.hookup.base.IPresenter
import com.elrimex.hookup.base.IView
import com.elrimex.hookup.bean.Account

import java.util.ArrayList

class BlockContract {

    interface View : IView {

        fun onFetchSuccess(accounts: ArrayList<Account>)
    }

    interface Presenter : IPresenter<View> {

        fun doFetch(page: Int)

        fun doUnblock(account: Account)
    }
}
