/*
 * Runs one chat with a peer whose chat id, nick, avatar and VIP type come from the intent. The
 * presenter loads the first page, older pages on load-more and incoming messages. The adapter
 * keeps the newest message at index 0, so arrivals and sends are inserted there and the list
 * scrolls to them. Sending text, voice or images first checks the chat grant. A recording passes
 * through start, slide, cancel, invalid and send actions guarded by mRecording, and
 * onRecordSuccess sends the finished file. Picked images return through onImageSelectResult.
 */
package com.elrimex.hookup.ui.message.chat

import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.Toast

import com.chad.library.adapter.base.BaseQuickAdapter
import com.hyphenate.chat.EMMessage
import com.elrimex.hookup.R
import com.elrimex.hookup.base.BaseActivity
import com.elrimex.hookup.bean.Account
import com.elrimex.hookup.ext.Const
import com.elrimex.hookup.ext.startSingleImageSelector
import com.elrimex.hookup.internal.AccountManager
import com.elrimex.hookup.ui.home.detail.DetailActivity
import com.elrimex.hookup.ui.profile.purchase.PurchaseActivity
import com.elrimex.hookup.view.InputView
import com.elrimex.hookup.view.LoadMoreChatView
import com.elrimex.hookup.view.RecordView

import kotlinx.android.synthetic.main.activity_message_chat.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity

/**
 * 聊天: opened with the peer's "accountid", "nickName", "headPic" and "vip". The list is newest
 * first in a reversed layout, so older pages load at the top.
 */
class ChatActivity : BaseActivity<ChatContract.View, ChatPresenter>(), ChatContract.View,
        InputView.OnActionListener {

    private lateinit var mChatId: String
    private lateinit var mNick: String
    private lateinit var mAvatar: String
    private lateinit var mVipType: String
    private lateinit var mAdapter: ChatAdapter
    /**
     * True only while a recording started here runs, so the press of a user who may not send
     * leaves the recorder alone.
     */
    private var mRecording = false

    override fun bindLayout() = R.layout.activity_message_chat

    override fun bindPresenter() = ChatPresenter()

    override fun onViewInit() {
        // The other extras fall back to empty strings or to no VIP type; the chat id has no
        // fallback.
        mChatId = intent.getStringExtra("accountid")
        mNick = intent.getStringExtra("nickName") ?: ""
        mAvatar = intent.getStringExtra("headPic") ?: ""
        mVipType = intent.getStringExtra("vip") ?: Const.INNER_VIP_TYPE_NONE
        ab_action.setTitle(mNick)
                .setIconStart(R.drawable.ic_back)
                .setIconStartAction { onBackPressed() }

        // The adapter is given the presenter and the peer's data for use in its rows.
        mAdapter = ChatAdapter(this, presenter, mChatId, mNick, mAvatar, mVipType)
        mAdapter.setLoadMoreView(LoadMoreChatView())
        // reverseLayout puts index 0 at the bottom, where new messages appear.
        rv_list.layoutManager = LinearLayoutManager(this).apply { reverseLayout = true }
        rv_list.adapter = mAdapter
        mAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                // The list is newest first, so its last item is the oldest one shown.
                val oldest = mAdapter.data.lastOrNull()
                if (oldest == null) {
                    // An empty list means there is no oldest message to page from, so loading
                    // ends.
                    mAdapter.loadMoreEnd()
                } else {
                    // Paging is keyed by the oldest shown message id.
                    presenter?.doLoadMore(mChatId, oldest.msgId)
                }
            }
        }, rv_list)
        // A touch on the list closes the image panel or the keyboard.
        rv_list.setOnTouchListener { _, _ ->
            iv_input.closePanel()
            // Returning false leaves the touch to the list, so it still scrolls.
            false
        }
        iv_input.setOnActionListener(this)

        presenter?.doInit(this, mChatId)
        presenter?.doLoad(mChatId)
    }

    override fun onDestroy() {
        presenter?.doExit()
        super.onDestroy()
    }

    fun launchDetail() {
        // Asks the presenter for the peer's account; onAccount then opens its detail screen.
        presenter?.doAccount(mChatId)
    }

    override fun onAccount(account: Account) {
        startActivity<DetailActivity>("data" to account)
    }

    override fun onLoadSuccess(messages: List<EMMessage>) {
        // Replaces the list with a mutable copy so later inserts at index 0 work.
        mAdapter.setNewData(messages.toMutableList())
    }

    override fun onLoadMoreSuccess(messages: List<EMMessage>) {
        // An empty older page ends load-more; otherwise the messages go after the current oldest.
        if (messages.isEmpty()) {
            mAdapter.loadMoreEnd()
        } else {
            mAdapter.addData(messages)
            mAdapter.loadMoreComplete()
        }
    }

    override fun onReceive(messages: List<EMMessage>) {
        if (messages.isEmpty()) return
        // Inserted at index 0, which shows at the bottom because the layout is reversed.
        mAdapter.addData(0, messages)
        rv_list.scrollToPosition(0)
    }

    override fun onRecordSuccess(path: String, length: Int) {
        // The recorder's file path and length become a voice message to this peer.
        send(EMMessage.createVoiceSendMessage(path, length, mChatId))
    }

    override fun onImageSelectResult(requestCode: Int, paths: ArrayList<String>) {
        super.onImageSelectResult(requestCode, paths)
        // Only the first path is used, and only for the two chat request codes. The request code
        // itself is stored under "imageType".
        if (paths.isEmpty()) return
        if (requestCode == ChatAdapter.REQUEST_IMAGE_NORMAL || requestCode == ChatAdapter.REQUEST_IMAGE_PRIVATE) {
            val message = EMMessage.createImageSendMessage(paths[0], false, mChatId)
            message.setAttribute("imageType", requestCode)
            send(message)
        }
    }

    override fun onError(error: Throwable) {
        error.message?.let {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Sending needs a chat grant, except to the service account. Without it PurchaseActivity
     * opens, tagged with what was about to be sent.
     */
    private fun isSendGranted(event: String): Boolean {
        // true is passed only when the peer's VIP type is the service type.
        if (AccountManager.isChatGranted(mVipType == Const.INNER_VIP_TYPE_SERVICE)) {
            return true
        }
        startActivity<PurchaseActivity>("event" to event)
        return false
    }

    private fun send(message: EMMessage) {
        presenter?.doSend(message, mChatId, mNick, mAvatar, mVipType)
        // Added to the list at once, without waiting for any result from the presenter.
        mAdapter.addData(0, message)
        rv_list.scrollToPosition(0)
    }

    //region InputView.OnActionListener
    override fun onTextSendAction(message: String) {
        if (isSendGranted(Const.FROM_SEND_TEXT_MESSAGE)) {
            send(EMMessage.createTxtSendMessage(message, mChatId))
        }
    }

    override fun onRecordStartAction() {
        if (!isSendGranted(Const.FROM_SEND_VOICE_MESSAGE)) return
        // If starting the recorder throws, the error is shown and mRecording stays false, so the
        // later slide, cancel and send actions do nothing.
        try {
            presenter?.startRecord(this)
        } catch (e: Exception) {
            onError(e)
            return
        }
        mRecording = true
        rv_record.visibility = View.VISIBLE
        rv_record.status = RecordView.Status.RECORDING
    }

    override fun onRecordSlideUpAction() {
        // Sliding up only shows the cancel state; the recording goes on until a cancel or send
        // action.
        if (mRecording && rv_record.status != RecordView.Status.CANCEL) {
            rv_record.status = RecordView.Status.CANCEL
        }
    }

    override fun onRecordSlideDownAction() {
        // Every move reports a slide, so the status (and its animation) is only set on a change.
        if (mRecording && rv_record.status != RecordView.Status.RECORDING) {
            rv_record.status = RecordView.Status.RECORDING
        }
    }

    override fun onRecordCancelAction() {
        if (!mRecording) return
        // Cleared first, so a second cancel or send for the same press returns early.
        mRecording = false
        presenter?.cancelRecord()
        rv_record.visibility = View.GONE
    }

    override fun onRecordSendAction() {
        if (!mRecording) return
        mRecording = false
        rv_record.visibility = View.GONE
        // The panel is hidden before the recorder stops; the message itself is sent from
        // onRecordSuccess.
        presenter?.stopRecord()
    }

    override fun onRecordInvalidAction() {
        if (!mRecording) return
        mRecording = false
        // Shows the too-short state and discards the recording, then runs RecordInvalidAction off
        // the main thread.
        rv_record.status = RecordView.Status.SHORT
        presenter?.cancelRecord()
        doAsync(null, RecordInvalidAction(this))
    }

    override fun onNormalImageSendAction() {
        if (isSendGranted(Const.FROM_SEND_NORMAL_IMAGE)) {
            // Both image kinds call the selector the same way, and only the request code tells
            // them apart later in onImageSelectResult.
            startSingleImageSelector(ChatAdapter.REQUEST_IMAGE_NORMAL, false)
        }
    }

    override fun onPrivateImageSendAction() {
        if (isSendGranted(Const.FROM_SEND_PRIVATE_IMAGE)) {
            startSingleImageSelector(ChatAdapter.REQUEST_IMAGE_PRIVATE, false)
        }
    }
    //endregion
}
