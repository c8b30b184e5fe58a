/*
 * run() asks the adapter's fragment to open a chat with the held account.
 */
package com.elrimex.hookup.ui.home.main

import com.elrimex.hookup.bean.Account

internal class LaunchChatAction(private val adapter: HomeFragment.ItemAdapter, private val account: Account) {
    fun run() {
        adapter.fragment.launchChat(account)
    }
}
