/*
 * Turns incoming chat traffic into stored records and system notifications. A broadcast with the
 * STATUS_LISTEN action registers or unregisters this object as the chat client's message listener,
 * and every broadcast also stores the Context that the listener callbacks later use for strings
 * and notifications. Ordinary messages become Conversation records saved through
 * ConversationManager, and "guest" command messages become Visitor records saved through
 * VisitorManager. Each record then gets its own notification, built by one of two builders that
 * share sendNotification.
 */
package com.elrimex.hookup.internal

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.support.v4.app.NotificationCompat
import com.hyphenate.EMMessageListener
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMCmdMessageBody
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMTextMessageBody
import com.hyphenate.exceptions.HyphenateException
import com.elrimex.hookup.R
import com.elrimex.hookup.bean.Conversation
import com.elrimex.hookup.bean.Visitor
import com.elrimex.hookup.event.UnreadEvent
import com.elrimex.hookup.ext.Const
import com.elrimex.hookup.ui.entry.main.MainActivity
import com.elrimex.hookup.ui.message.chat.ChatAdapter
import org.greenrobot.eventbus.EventBus

class MessageReceiver : BroadcastReceiver(), EMMessageListener {

    /**
     * Set on every broadcast. The listener is only registered from onReceive, so the callbacks
     * below can rely on this being set before they run.
     */
    private lateinit var mContext: Context
    /**
     * Holds the last "data" string sent with the STATUS_APP action.
     */
    private var mCurrent: String? = null

    override fun onReceive(context: Context, intent: Intent) {
        mContext = context

        when (intent.action) {
            "com.elrimex.hookup.STATUS_LISTEN" -> if (intent.getBooleanExtra("data", false)) {
                EMClient.getInstance().chatManager().addMessageListener(this)
            } else {
                EMClient.getInstance().chatManager().removeMessageListener(this)
            }
            "com.elrimex.hookup.STATUS_APP" -> mCurrent = intent.getStringExtra("data")
        }
    }

    @Throws(HyphenateException::class)
    override fun onMessageReceived(messages: List<EMMessage>?) {
        // A null list skips the loop, but the unread event below is still posted.
        messages?.forEach {
            val conversation = Conversation(
                it.from,
                it.getStringAttribute("nickName"),
                it.getStringAttribute("headPic"),
                when (it.type) {
                    EMMessage.Type.TXT ->
                        (it.body as EMTextMessageBody).message
                    // A message without the "imageType" attribute falls back to
                    // REQUEST_IMAGE_NORMAL, so it gets the normal-image label; any other value
                    // gets the private-image label.
                    EMMessage.Type.IMAGE ->
                        if (it.getIntAttribute("imageType", ChatAdapter.REQUEST_IMAGE_NORMAL) == ChatAdapter.REQUEST_IMAGE_NORMAL)
                            mContext.getString(R.string.text_type_image_normal)
                        else
                            mContext.getString(R.string.text_type_image_private)
                    EMMessage.Type.VOICE ->
                        mContext.getString(R.string.text_type_voice)
                    else ->
                        mContext.getString(R.string.text_type_unknown)
                },
                it.getStringAttribute("vip"),
                it.msgTime
            )
            // Each message is saved and then notified one by one, so a batch of three messages
            // yields three saves and three notify calls.
            ConversationManager.save(conversation)
            sendMessageNotification(conversation)
        }

        // Notify unread messages
        EventBus.getDefault().post(
            UnreadEvent(
                EMClient.getInstance().chatManager().unreadMessageCount
            )
        )
    }

    /**
     * Only commands whose action is "guest" are handled; all other command messages are dropped
     * without effect.
     */
    @Throws(HyphenateException::class)
    override fun onCmdMessageReceived(messages: List<EMMessage>?) {
        messages?.forEach {
            val body = it.body as EMCmdMessageBody
            if (body.action() == "guest") {
                // The sender comes from the "accountid" attribute here, not from the message's
                // from field.
                val guest = Visitor(
                    it.getStringAttribute("accountid"),
                    it.getStringAttribute("nickName"),
                    it.getStringAttribute("headPic"),
                    it.getStringAttribute("other"),
                    it.getStringAttribute("vip"),
                    it.msgTime
                )
                VisitorManager.save(guest)
                sendVisitorNotification(guest)
            }
        }
    }

    /**
     * The remaining listener events are accepted and ignored.
     */
    override fun onMessageRecalled(messages: List<EMMessage>?) {}
    override fun onMessageDelivered(messages: List<EMMessage>?) {}
    override fun onMessageChanged(message: EMMessage?, change: Any?) {}
    override fun onMessageRead(messages: List<EMMessage>?) {}

    private fun sendMessageNotification(conversation: Conversation) {
        val builder = NotificationCompat.Builder(mContext, "com.elrimex.hookup.CHANNEL_MESSAGE")
        builder.setContentTitle(conversation.nick)
        builder.setContentText(conversation.info)
        // The request code is the notification id, so each sender's notification has its own
        // PendingIntent; FLAG_UPDATE_CURRENT puts this conversation's extras on it.
        builder.setContentIntent(
            PendingIntent.getActivity(mContext, conversation.chatId.toInt(), Intent(mContext, MainActivity::class.java).apply {
                putExtra("action", "com.elrimex.hookup.CHANNEL_MESSAGE")
                putExtra("data", conversation)
            }, PendingIntent.FLAG_UPDATE_CURRENT)
        )
        // The same chatId gives the same notification id, so a newer message from one chat
        // replaces that chat's earlier notification instead of adding another.
        sendNotification(conversation.chatId.toInt(), builder)
    }

    private fun sendVisitorNotification(guest: Visitor) {
        val builder = NotificationCompat.Builder(mContext, "com.elrimex.hookup.CHANNEL_VISITOR")
        builder.setContentTitle(mContext.getString(R.string.hint_new_visitor))
        builder.setContentText(mContext.getString(R.string.hint_notification_visitor, guest.nick))
        builder.setContentIntent(
            PendingIntent.getActivity(mContext, Const.APP_NOTIFICATION_CHANNEL_VISITOR_ID, Intent(mContext, MainActivity::class.java).apply {
                putExtra("action", "com.elrimex.hookup.CHANNEL_VISITOR")
            }, PendingIntent.FLAG_UPDATE_CURRENT)
        )
        sendNotification(Const.APP_NOTIFICATION_CHANNEL_VISITOR_ID, builder)
    }

    /**
     * Shared by both notification kinds. It adds the icon, dismissal on tap through auto-cancel,
     * and the default sound, vibration and lights, then posts the notification under the given id.
     */
    private fun sendNotification(id: Int, builder: NotificationCompat.Builder) {
        builder.setSmallIcon(R.drawable.ui_signin_logo)
        builder.setAutoCancel(true)
        builder.setDefaults(Notification.DEFAULT_ALL)
        (mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(id, builder.build())
    }

}
