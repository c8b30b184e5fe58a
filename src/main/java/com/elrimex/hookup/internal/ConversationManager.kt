/*
 * Keeps a most-recent-first list of Conversation objects as a JSON array under "chat" in the same
 * preferences file AccountManager uses. Each change reads the whole list, edits it and writes it
 * all back, and init must run first. Deleting one conversation also removes it from the chat SDK
 * and posts an UnreadEvent carrying the SDK's remaining unread count.
 */
package com.elrimex.hookup.internal

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.hyphenate.chat.EMClient
import com.elrimex.hookup.bean.Conversation
import com.elrimex.hookup.event.UnreadEvent

import org.greenrobot.eventbus.EventBus

object ConversationManager {
    private lateinit var mSharedPreferences: SharedPreferences

    fun init(context: Context) {
        mSharedPreferences = context.getSharedPreferences("com.elrimex.hookup", Context.MODE_PRIVATE)
    }

    /**
     * A parse exception gives a new empty list, so callers can always add to the result.
     */
    fun get(): MutableList<Conversation> {
        return try {
            Gson().fromJson(mSharedPreferences.getString("chat", ""), object : TypeToken<MutableList<Conversation>>() {}.type)
        } catch (e: Exception) {
            mutableListOf()
        }
    }

    /**
     * contains and indexOf rely on Conversation.equals, and an equal entry is replaced and moved
     * to the front. For example, saving B into [A, B, C] gives [B, A, C].
     */
    fun save(conversation: Conversation) {
        synchronized(this) {
            val conversations = get()
            if (conversations.contains(conversation)) {
                conversations.removeAt(conversations.indexOf(conversation))
            }
            conversations.add(0, conversation)
            val editor = mSharedPreferences.edit()
            editor.putString("chat", Gson().toJson(conversations))
            editor.apply()
        }
    }

    /**
     * notify is passed straight into the UnreadEvent, and the chatId overload passes false. The
     * true argument asks the SDK to drop the conversation's messages too.
     */
    fun delete(conversation: Conversation, notify: Boolean = true) {
        synchronized(this) {
            val conversations = get()
            conversations.remove(conversation)
            val editor = mSharedPreferences.edit()
            editor.putString("chat", Gson().toJson(conversations))
            editor.apply()
            EMClient.getInstance().chatManager().deleteConversation(conversation.chatId, true)
            EventBus.getDefault().post(UnreadEvent(EMClient.getInstance().chatManager().unreadMessageCount, notify))
        }
    }

    fun delete(chatId: String) {
        val conversations = get()
        // With duplicate chatIds the last match is removed, and with no match nothing happens.
        val conversation = conversations.lastOrNull { it.chatId == chatId }
        conversation?.let { delete(it, false) }
    }

    /**
     * Clears the whole list synchronously, without touching the SDK or posting an event.
     */
    @SuppressLint("ApplySharedPref")
    fun delete() {
        val editor = mSharedPreferences.edit()
        editor.putString("chat", "")
        editor.commit()
    }
}
