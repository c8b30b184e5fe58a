/*
 * run() starts DetailActivity with the account passed under the "data" extra; the activity!!
 * assertion throws if the fragment has no activity.
 */
package com.elrimex.hookup.ui.home.main

import com.elrimex.hookup.bean.Account
import com.elrimex.hookup.ui.home.detail.DetailActivity

import org.jetbrains.anko.startActivity

internal class OpenDetailAction(private val adapter: HomeFragment.ItemAdapter, private val account: Account) {
    fun run() {
        adapter.fragment.activity!!.startActivity<DetailActivity>("data" to account)
    }
}
