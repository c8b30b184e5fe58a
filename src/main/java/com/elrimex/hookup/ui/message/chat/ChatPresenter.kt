/*
 * Drives a one-to-one chat screen on top of the Hyphenate chat SDK: it loads history, sends
 * messages, records and plays voice clips, and passes incoming messages to the view. doInit must
 * run first, because it registers this presenter as the message listener and sets the chat id,
 * context and media player that later calls use. doExit undoes the registration, marks the chat
 * read, posts the new unread total and releases the player, so doPlay and doStop must not follow
 * it. startRecord, cancelRecord and stopRecord share one recorder and one file, so each start is
 * ended by one cancel or one stop. Results go through getView() and are dropped when it is null.
 */
package com.elrimex.hookup.ui.message.chat

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.MediaRecorder

import com.hyphenate.EMMessageListener
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConversation
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMTextMessageBody
import com.elrimex.hookup.R
import com.elrimex.hookup.base.BasePresenter
import com.elrimex.hookup.bean.Conversation
import com.elrimex.hookup.event.UnreadEvent
import com.elrimex.hookup.ext.log_e
import com.elrimex.hookup.http.API
import com.elrimex.hookup.http.ResponseFunc
import com.elrimex.hookup.internal.AccountManager
import com.elrimex.hookup.internal.ConversationManager
import com.elrimex.hookup.internal.LocationManager

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class ChatPresenter: BasePresenter<ChatContract.View>(), ChatContract.Presenter, EMMessageListener {

    /**
     * Callbacks for the clip being played. Only the newest listener given to doPlay is kept, and
     * the one it replaces gets onStop first.
     */
    interface OnVoiceListener {
        fun onStart()
        fun onStop()
    }

    private lateinit var mContext: Context
    private lateinit var mChatId: String
    private lateinit var mMediaPlayer: MediaPlayer
    private lateinit var mRecorder: MediaRecorder
    private lateinit var mFile: File
    private var mListener: OnVoiceListener? = null
    /**
     * Start time in milliseconds of the current recording, or -1 before the first startRecord.
     */
    private var mTime: Long = -1L

    override fun doInit(context: Context, chatId: String) {
        EMClient.getInstance().chatManager().addMessageListener(this)
        mChatId = chatId
        mMediaPlayer = MediaPlayer()
        mContext = context
        // After a short delay, start a recording once and cancel it right away
        doAsync {
            Thread.sleep(1000)
            uiThread {
                // cancelRecord works on the recorder and file that startRecord has just assigned,
                // so the two calls must stay in this order.
                startRecord(context)
                cancelRecord()
            }
        }
    }

    override fun doLoad(chatId: String) {
        val conversation = EMClient.getInstance().chatManager().getConversation(chatId, EMConversation.EMConversationType.Chat, true)
        // The list is reversed so the newest message comes first, the same order that doLoadMore
        // and onReceive use.
        val messages = conversation.allMessages.asReversed()
        getView()?.onLoadSuccess(messages)
    }

    override fun doLoadMore(chatId: String, startMessageId: String) {
        // Loads at most 20 stored messages before startMessageId, then reverses them to newest
        // first.
        val messages = EMClient.getInstance().chatManager().getConversation(chatId).loadMoreMsgFromDB(startMessageId, 20).asReversed()
        getView()?.onLoadMoreSuccess(messages)
    }

    override fun doExit() {
        EMClient.getInstance().chatManager().removeMessageListener(this)
        EMClient.getInstance().chatManager().getConversation(mChatId).markAllMessagesAsRead()
        // The count posted is the total unread across all conversations, taken after this chat was
        // marked read.
        EventBus.getDefault().post(UnreadEvent(EMClient.getInstance().chatManager().unreadMessageCount))
        mMediaPlayer.stop()
        mMediaPlayer.release()
        mListener = null
    }

    override fun startRecord(context: Context) {
        mTime = System.currentTimeMillis()
        // The name comes from the start time, so a new recording gets a new file. The !! throws
        // when no external cache directory is available.
        mFile = File("${context.externalCacheDir!!.absolutePath}/REC_$mTime.amr")
        mFile.createNewFile()
        mRecorder = MediaRecorder()
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB)
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
        mRecorder.setOutputFile(mFile.absolutePath)
        // A failure in prepare is not caught here and goes to the caller. Only a failure in start
        // is reported to the view.
        mRecorder.prepare()
        try {
            mRecorder.start()
        } catch (e: Exception) {
            getView()?.onError(e)
        }
    }

    override fun cancelRecord() {
        try {
            // stop can throw when recording never began or was too short. The error is only
            // logged, and the recorder is still released and the file deleted.
            mRecorder.stop()
        } catch (e: Exception) {
            log_e(e.message)
        } finally {
            mRecorder.release()
            mFile.delete()
        }
    }

    override fun stopRecord() {
        try {
            mRecorder.stop()
            // The length is whole seconds, truncated: 2,900 ms gives 2. A failed stop reports
            // nothing.
            getView()?.onRecordSuccess(mFile.absolutePath, ((System.currentTimeMillis() - mTime) / 1000).toInt())
        } catch (e: Exception) {
            log_e(e.message)
        } finally {
            // The file is kept here, unlike in cancelRecord, because the view gets its path to
            // send.
            mRecorder.release()
        }
    }

    override fun doSend(message: EMMessage, chatId: String, nick: String, avatar: String, vipType: String) {
        // These attributes describe the current account. The nick, avatar and vipType parameters
        // describe the peer and are stored in the Conversation below.
        message.setAttribute("nickName", AccountManager.get()?.nick)
        message.setAttribute("headPic", AccountManager.get()?.avatar)
        message.setAttribute("vip", AccountManager.get()?.vipType)
        EMClient.getInstance().chatManager().sendMessage(message)
        val showText = when (message.type) {
            EMMessage.Type.IMAGE ->
                if (message.getIntAttribute("imageType", ChatAdapter.REQUEST_IMAGE_NORMAL) == ChatAdapter.REQUEST_IMAGE_NORMAL) mContext.getString(R.string.text_type_image_normal) else mContext.getString(R.string.text_type_image_private)
            EMMessage.Type.TXT -> (message.body as EMTextMessageBody).message
            EMMessage.Type.VOICE -> mContext.getString(R.string.text_type_voice)
            else -> mContext.getString(R.string.text_type_unknown)
        }
        // Saves the conversation-list entry: the peer's details, a preview text and the message
        // time.
        val conversation = Conversation(chatId, nick, avatar, showText, vipType, message.msgTime)
        ConversationManager.save(conversation)
    }

    override fun doPlay(localUrl: String, remoteUrl: String, listener: OnVoiceListener) {
        // Tells the previous clip's listener that its playback has stopped.
        mListener?.onStop()
        mListener = listener
        mMediaPlayer.reset()
        try {
            // The local file is used when it exists, and use closes the stream once the data
            // source is set. If the file is missing, the remote URL is used instead.
            FileInputStream(localUrl).use { mMediaPlayer.setDataSource(it.fd) }
        } catch (e: FileNotFoundException) {
            mMediaPlayer.setDataSource(remoteUrl)
        }
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL)
        try {
            mMediaPlayer.prepare()
            mMediaPlayer.setOnPreparedListener {
                mListener?.onStart()
                it.start()
            }
            mMediaPlayer.setOnCompletionListener {
                mListener?.onStop()
                // When a clip ends, the current listener is told before the player stops.
                it.stop()
            }
        } catch (e: Exception) {
            getView()?.onError(e)
        }
    }

    override fun doStop() {
        mMediaPlayer.stop()
        mListener?.onStop()
    }

    override fun onMessageReceived(messages: MutableList<EMMessage>) {
        // The SDK sends messages from every conversation, so only this peer's are kept. toList
        // emits a list even when nothing matches, so onReceive can get an empty list.
        Observable.from(messages)
                .filter { it.userName == mChatId }
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // The list is delivered on the main thread, newest first.
                    getView()?.onReceive(it.asReversed())
                }
    }

    /**
     * Recalls, changes, command messages and read or delivered receipts are all ignored.
     */
    override fun onMessageRecalled(messages: MutableList<EMMessage>?) { }

    override fun onMessageChanged(message: EMMessage?, change: Any?) { }

    override fun onCmdMessageReceived(messages: MutableList<EMMessage>?) { }

    override fun onMessageRead(messages: MutableList<EMMessage>?) { }

    override fun onMessageDelivered(messages: MutableList<EMMessage>?) { }

    override fun doAccount(chatId: String) {
        // Sends the cached location, which is null when none is cached. The network call runs on
        // the io scheduler, and the result or error reaches the view on the main thread.
        API.instance
                .queryAccountByNumber(chatId, LocationManager.CACHED_LOCATION?.longitude, LocationManager.CACHED_LOCATION?.latitude)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(ResponseFunc())
                .subscribe({
                    getView()?.onAccount(it)
                }, {
                    getView()?.onError(it)
                })
    }

}
