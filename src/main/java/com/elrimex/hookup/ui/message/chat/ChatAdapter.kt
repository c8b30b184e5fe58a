/*
 * Binds Hyphenate chat messages to list rows, picking one of eight row layouts from the message
 * direction, the message type and an "imageType" attribute. convert fills each row in three
 * passes: time and avatar first, then a send-status icon for outgoing rows, then the content for
 * the row's type. Status changes reach the row through an SDK callback, and setSuccess and
 * setFailure apply them on the main thread through Rx. Voice playback and resending go through
 * ChatPresenter, which may be null; if it is, those taps do nothing. Image taps open
 * ChatExplorerActivity.
 */
package com.elrimex.hookup.ui.message.chat

import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.util.MultiTypeDelegate
import com.hyphenate.EMCallBack
import com.hyphenate.chat.EMImageMessageBody
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMTextMessageBody
import com.hyphenate.chat.EMVoiceMessageBody
import com.elrimex.hookup.R
import com.elrimex.hookup.ext.setImage
import com.elrimex.hookup.ext.setRemoteImage
import com.elrimex.hookup.ext.toSimpleTime
import com.elrimex.hookup.internal.AccountManager
import com.elrimex.hookup.ui.profile.purchase.PurchaseActivity
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

/**
 * The context is the hosting ChatActivity, so rows can call launchDetail on it. chatId, nick,
 * avatar and vipType describe the other party and are passed back to the presenter when a failed
 * message is resent.
 */
class ChatAdapter(private val context: ChatActivity,
                  internal val presenter: ChatPresenter?,
                  internal val chatId: String,
                  internal val nick: String,
                  internal val avatar: String,
                  internal val vipType: String
) : BaseQuickAdapter<EMMessage, BaseViewHolder>(null) {

    /**
     * Values stored in a message's "imageType" int attribute. Only REQUEST_IMAGE_PRIVATE selects a
     * private image layout.
     */
    companion object {
        val REQUEST_IMAGE_NORMAL = 4001
        val REQUEST_IMAGE_PRIVATE = 4002
    }

    /**
     * View type ids. Each must be registered with a layout below and handled in the when branches
     * of initStatusView and initItemView.
     */
    private val TYPE_SEND_TEXT = 0
    private val TYPE_SEND_VOICE = 1
    private val TYPE_SEND_IMAGE_NORMAL = 2
    private val TYPE_SEND_IMAGE_PRIVATE = 3

    private val TYPE_RECEIVE_TEXT = 4
    private val TYPE_RECEIVE_VOICE = 5
    private val TYPE_RECEIVE_IMAGE_NORMAL = 6
    private val TYPE_RECEIVE_IMAGE_PRIVATE = 7

    init {
        multiTypeDelegate = object : MultiTypeDelegate<EMMessage>() {
            // For example, a received IMAGE message whose imageType is 4002 maps to
            // TYPE_RECEIVE_IMAGE_PRIVATE (7). A message with no imageType attribute defaults to
            // 4001, so it counts as normal.
            override fun getItemType(message: EMMessage): Int {
                val isOwner = message.direct() == EMMessage.Direct.SEND
                val isPrivate = message.getIntAttribute("imageType", REQUEST_IMAGE_NORMAL) == REQUEST_IMAGE_PRIVATE
                return when (message.type) {
                    EMMessage.Type.IMAGE -> {
                        // This inner return leaves getItemType at once, which gives the same value
                        // the when expression would yield.
                        return if (isOwner) {
                            if (isPrivate) TYPE_SEND_IMAGE_PRIVATE else TYPE_SEND_IMAGE_NORMAL
                        } else {
                            if (isPrivate) TYPE_RECEIVE_IMAGE_PRIVATE else TYPE_RECEIVE_IMAGE_NORMAL
                        }
                    }
                    EMMessage.Type.VOICE -> {
                        if (isOwner) TYPE_SEND_VOICE else TYPE_RECEIVE_VOICE
                    }
                    else -> {
                        if (isOwner) TYPE_SEND_TEXT else TYPE_RECEIVE_TEXT
                    }
                }
            }
        }
        // Every id that getItemType can return has a layout here. Each layout must contain the
        // view ids that the bind methods look up.
        multiTypeDelegate
                .registerItemType(TYPE_SEND_TEXT, R.layout.activity_message_chat_item_text_send)
                .registerItemType(TYPE_SEND_VOICE, R.layout.activity_message_chat_item_voice_send)
                .registerItemType(TYPE_SEND_IMAGE_NORMAL, R.layout.activity_message_chat_item_image_normal_send)
                .registerItemType(TYPE_SEND_IMAGE_PRIVATE, R.layout.activity_message_chat_item_image_private_send)
                .registerItemType(TYPE_RECEIVE_TEXT, R.layout.activity_message_chat_item_text_receive)
                .registerItemType(TYPE_RECEIVE_VOICE, R.layout.activity_message_chat_item_voice_receive)
                .registerItemType(TYPE_RECEIVE_IMAGE_NORMAL, R.layout.activity_message_chat_item_image_normal_receive)
                .registerItemType(TYPE_RECEIVE_IMAGE_PRIVATE, R.layout.activity_message_chat_item_image_private_receive)
    }

    override fun convert(helper: BaseViewHolder, message: EMMessage) {
        initCommonView(helper, message)
        initStatusView(helper, message)
        initItemView(helper, message)
    }

    /**
     * Runs for every row. Own messages use the signed-in account's avatar and received messages
     * use the avatar passed to the adapter.
     */
    private fun initCommonView(helper: BaseViewHolder, message: EMMessage) {
        helper.getView<TextView>(R.id.tv_time).text = message.msgTime.toSimpleTime()
        helper.getView<ImageView>(R.id.iv_avatar).
                setRemoteImage(if (message.direct() == EMMessage.Direct.SEND) AccountManager.get()?.avatar else avatar,
                        android.R.color.white)
        // The listener is set again on every bind because rows are recycled. Taps on your own
        // avatar do nothing.
        helper.getView<ImageView>(R.id.iv_avatar).onClick {
            if (message.direct() == EMMessage.Direct.RECEIVE) {
                context.launchDetail()
            }
        }
    }

    private fun initStatusView(helper: BaseViewHolder, message: EMMessage) {
        // Only the send layouts contain iv_status, so received rows skip this step.
        when (helper.itemViewType) {
            TYPE_SEND_TEXT, TYPE_SEND_VOICE,
            TYPE_SEND_IMAGE_NORMAL, TYPE_SEND_IMAGE_PRIVATE -> {
                val iv_status = helper.getView<ImageView>(R.id.iv_status)
                when (message.status()) {
                    EMMessage.Status.FAIL -> {
                        setFailure(iv_status, message)
                    }
                    else -> {
                        setSuccess(iv_status)
                    }
                }
                // The callback holds this row's iv_status. A progress event counts as success,
                // which hides the error icon while a resend is in flight.
                message.setMessageStatusCallback(object : EMCallBack {
                    override fun onSuccess() {
                        setSuccess(iv_status)
                    }
                    override fun onError(code: Int, error: String?) {
                        setFailure(iv_status, message)
                    }
                    override fun onProgress(progress: Int, status: String?) {
                        setSuccess(iv_status)
                    }
                })
            }
        }
    }

    private fun initItemView(helper: BaseViewHolder, message: EMMessage) {
        when (helper.itemViewType) {
            TYPE_SEND_TEXT, TYPE_RECEIVE_TEXT -> {
                val textMessageBody = message.body as EMTextMessageBody
                helper.getView<TextView>(R.id.tv_content).text = textMessageBody.message
            }
            TYPE_SEND_VOICE, TYPE_RECEIVE_VOICE -> {
                val voiceMessageBody = message.body as EMVoiceMessageBody
                val ivPlay = helper.getView<ImageView>(R.id.iv_play)
                // The cast requires the iv_play drawable in both voice layouts to be an
                // AnimationDrawable.
                val animation = ivPlay.drawable as AnimationDrawable
                // Passed to the presenter so that playback can drive this row's animation. onStop
                // returns the animation to its first frame.
                val listener = object : ChatPresenter.OnVoiceListener {
                    override fun onStart() {
                        animation.start()
                    }
                    override fun onStop() {
                        animation.stop()
                        animation.selectDrawable(0)
                    }
                }
                helper.getView<TextView>(R.id.tv_length).text =
                        context.getString(R.string.hint_voice_length, voiceMessageBody.length)
                // One tap toggles playback. A running animation means this row is playing, so the
                // tap stops it; otherwise the tap asks the presenter to play from the local path
                // or the remote URL.
                helper.getView<ImageView>(R.id.iv_play).onClick {
                    if (animation.isRunning) {
                        presenter?.doStop()
                    } else {
                        presenter?.doPlay(voiceMessageBody.localUrl,
                                voiceMessageBody.remoteUrl, listener)
                    }
                }
            }
            // Normal and private images differ only in the last setImage argument and in the
            // fl_mask handler.
            TYPE_SEND_IMAGE_NORMAL, TYPE_RECEIVE_IMAGE_NORMAL -> {
                val imageMessageBody = message.body as EMImageMessageBody
                helper.getView<ImageView>(R.id.iv_image).setImage(
                        imageMessageBody.remoteUrl, imageMessageBody.localUrl, false)
                helper.getView<ImageView>(R.id.iv_image).onClick {
                    launchExplorer(imageMessageBody.remoteUrl, imageMessageBody.localUrl)
                }
            }
            TYPE_SEND_IMAGE_PRIVATE, TYPE_RECEIVE_IMAGE_PRIVATE -> {
                val imageMessageBody = message.body as EMImageMessageBody
                helper.getView<ImageView>(R.id.iv_image).setImage(
                        imageMessageBody.remoteUrl, imageMessageBody.localUrl, true)
                helper.getView<ImageView>(R.id.iv_image).onClick {
                    launchExplorer(imageMessageBody.remoteUrl, imageMessageBody.localUrl)
                }
                // Tapping the mask opens the image only if AccountManager grants private images.
                // Otherwise it opens PurchaseActivity and tags the request with an event extra.
                helper.getView<FrameLayout>(R.id.fl_mask).onClick {
                    if (AccountManager.isPrivateImageGranted()) {
                        launchExplorer(imageMessageBody.remoteUrl, imageMessageBody.localUrl)
                    } else {
                        // Vip后可见
                        context.startActivity<PurchaseActivity>(
                                "event" to "FROM_VIEW_PRIVATE_IMAGE_IN_CHAT")
                    }
                }
            }
        }
    }

    /**
     * Clears and hides the status icon and swaps in an empty click handler, so a hidden icon
     * cannot trigger a stale resend. The SDK callback can fire off the main thread, so the change
     * goes through AndroidSchedulers.mainThread.
     */
    internal fun setSuccess(iv_status: ImageView) {
        Observable.just(iv_status).observeOn(AndroidSchedulers.mainThread()).subscribe {
            it.setImageDrawable(null)
            it.visibility = View.GONE
            it.onClick { /* ignore */ }
        }
    }

    /**
     * Shows the error icon. Tapping it hides the icon first, then resends the same message through
     * the presenter with this chat's details.
     */
    private fun setFailure(iv_status: ImageView, message: EMMessage) {
        Observable.just(iv_status).observeOn(AndroidSchedulers.mainThread()).subscribe {
            iv_status.setImageResource(R.drawable.ic_error)
            iv_status.visibility = View.VISIBLE
            iv_status.onClick {
                setSuccess(iv_status)
                presenter?.doSend(message, chatId, nick, avatar, vipType)
            }
        }
    }

    /**
     * Hands both the remote and local image locations to the explorer screen as the "remote" and
     * "local" extras.
     */
    private fun launchExplorer(remote: String, local: String) {
        context.startActivity<ChatExplorerActivity>(
                "remote" to remote, "local" to local)
    }
}
