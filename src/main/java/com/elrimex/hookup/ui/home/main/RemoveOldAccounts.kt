package com.elrimex.hookup.ui.home.main

import com.elrimex.hookup.bean.Account

import rx.Observable
import rx.functions.Func1

// On pages after the first, drops accounts that are already listed
internal class RemoveOldAccounts(private val page: Int, private val oldData: List<Account>) : Func1<ArrayList<Account>, Observable<ArrayList<Account>>> {
    override fun call(t: ArrayList<Account>): Observable<ArrayList<Account>> {
        // Page 1 starts a fresh list, so nothing is dropped. removeAll edits the received list in
        // place.
        if (page != 1) {
            t.removeAll(oldData)
        }
        return Observable.just(t)
    }
}
