/*
 * Keeps the signed-in user's Account as one JSON string under the key "account" in private
 * SharedPreferences, and derives profile and permission checks from it. init must run before any
 * other call, because the preferences field is lateinit. Each permission check re-reads and
 * re-parses the stored JSON instead of caching it. A save is written synchronously, then announces
 * a RefreshEvent and sends the nickname to the chat SDK's push manager in the background.
 */
package com.elrimex.hookup.internal

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.hyphenate.chat.EMClient
import com.elrimex.hookup.bean.Account
import com.elrimex.hookup.event.RefreshEvent

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.doAsync

object AccountManager {
    private lateinit var mSharedPreferences: SharedPreferences

    fun init(context: Context) {
        mSharedPreferences = context.getSharedPreferences("com.elrimex.hookup", Context.MODE_PRIVATE)
    }

    /**
     * commit() writes before the RefreshEvent is posted, so subscribers that call get() read the
     * new account. The lock keeps concurrent saves from interleaving.
     */
    @SuppressLint("ApplySharedPref")
    fun save(account: Account) {
        synchronized(this) {
            val editor = mSharedPreferences.edit()
            editor.putString("account", Gson().toJson(account, Account::class.java))
            editor.commit()
            EventBus.getDefault().post(RefreshEvent())
            // The nickname update runs off the calling thread, so save returns without waiting for
            // the chat SDK.
            doAsync { EMClient.getInstance().pushManager().updatePushNickname(account.nick) }
        }
    }

    /**
     * Overwrites the value with an empty string instead of removing the key, and isExist reports
     * false afterwards.
     */
    @SuppressLint("ApplySharedPref")
    fun delete() {
        val editor = mSharedPreferences.edit()
        editor.putString("account", "")
        editor.commit()
    }

    /**
     * Any parse exception yields null, so callers must treat null as having no account.
     */
    fun get(): Account? {
        return try {
            Gson().fromJson(mSharedPreferences.getString("account", ""), Account::class.java)
        } catch (e: Exception) {
            null
        }
    }

    fun isExist(): Boolean {
        return mSharedPreferences.getString("account", "") != ""
    }

    /**
     * True only when every listed field is set, for example age 0 gives false. Any exception while
     * parsing or reading gives false.
     */
    fun isComplete(): Boolean {
        return try {
            val account = Gson().fromJson(mSharedPreferences.getString("account", ""), Account::class.java)
            account.avatar != "" && account.nick != "" && account.age != 0 && account.height != 0 && account.weight != 0 && account.income != "" && account.constellation != 0
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Granted only for vipType "1002" or "1003", and false with no stored account. The private
     * image, contact, visitor and online status checks below use the same rule.
     */
    fun isFilterGranted(): Boolean {
        val account = get()
        return account != null && (account.vipType == "1002" || account.vipType == "1003")
    }

    fun isPrivateImageGranted(): Boolean {
        val account = get()
        return account != null && (account.vipType == "1002" || account.vipType == "1003")
    }

    fun isContactGranted(): Boolean {
        val account = get()
        return account != null && (account.vipType == "1002" || account.vipType == "1003")
    }

    /**
     * Chat uses a different set, "1001" or "1003". isService true grants chat to any stored
     * account whatever its vipType, but it is still false with no account.
     */
    fun isChatGranted(isService: Boolean = false): Boolean {
        val account = get()
        return account != null && ((account.vipType == "1001" || account.vipType == "1003") || isService)
    }

    fun isVisitorGranted(): Boolean {
        val account = get()
        return account != null && (account.vipType == "1002" || account.vipType == "1003")
    }

    fun isOnlineStatusGranted(): Boolean {
        val account = get()
        return account != null && (account.vipType == "1002" || account.vipType == "1003")
    }
}
