/*
 * Handles the hi button for one list item by playing the button's animation only when a greeting
 * is still allowed, then delegating the actual send to the fragment's presenter.
 */
package com.elrimex.hookup.ui.home.main

import android.graphics.drawable.AnimationDrawable
import android.widget.ImageView

import com.elrimex.hookup.bean.Account
import com.elrimex.hookup.ext.canHi

internal class SayHiAction(private val adapter: HomeFragment.ItemAdapter, private val account: Account, private val ivHi: ImageView) {
    fun run() {
        if (account.chatId.canHi()) {
            // The cast throws ClassCastException unless the ImageView holds an AnimationDrawable.
            val drawable = ivHi.drawable as AnimationDrawable
            drawable.start()
        }
        // Called even when canHi is false, so doHi reports the repeat-greeting error itself.
        adapter.fragment.presenter?.doHi(adapter.fragment.context!!, account.chatId, account.nick, account.avatar, account.vipType)
    }
}
