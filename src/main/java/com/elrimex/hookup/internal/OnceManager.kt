/*
 * Keeps three in-memory sets of chat ids, one each for the hi, re and up actions, so callers can
 * check whether an action was already taken for a chat and mark it as done. Nothing is persisted,
 * so the marks last only for the process or until clear().
 */
package com.elrimex.hookup.internal

object OnceManager {

    private val mHiList = arrayListOf<String>()
    private val mReList = arrayListOf<String>()
    private val mUpList = arrayListOf<String>()

    fun canHi(chatId: String): Boolean {
        return !mHiList.contains(chatId)
    }

    fun canRe(chatId: String): Boolean {
        return !mReList.contains(chatId)
    }

    fun canUp(chatId: String): Boolean {
        return !mUpList.contains(chatId)
    }

    fun addHi(chatId: String) {
        // The contains check keeps each id at most once per list, so calling add twice has no
        // further effect.
        if (!mHiList.contains(chatId)) {
            mHiList.add(chatId)
        }
    }

    fun addRe(chatId: String) {
        if (!mReList.contains(chatId)) {
            mReList.add(chatId)
        }
    }

    fun addUp(chatId: String) {
        if (!mUpList.contains(chatId)) {
            mUpList.add(chatId)
        }
    }

    fun clear() {
        mHiList.clear()
        mReList.clear()
        mUpList.clear()
    }

}
