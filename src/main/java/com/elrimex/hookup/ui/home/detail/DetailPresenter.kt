package com.elrimex.hookup.ui.home.detail

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import com.hyphenate.EMCallBack
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMCmdMessageBody
import com.hyphenate.chat.EMMessage
import com.elrimex.hookup.R
import com.elrimex.hookup.base.BasePresenter
import com.elrimex.hookup.bean.Account
import com.elrimex.hookup.event.BlockEvent
import com.elrimex.hookup.ext.addToHiList
import com.elrimex.hookup.ext.addToReList
import com.elrimex.hookup.ext.addToUpList
import com.elrimex.hookup.ext.canHi
import com.elrimex.hookup.ext.getAge
import com.elrimex.hookup.ext.getHeight
import com.elrimex.hookup.ext.getWeight
import com.elrimex.hookup.http.API
import com.elrimex.hookup.http.ResponseFunc
import com.elrimex.hookup.internal.AccountManager
import com.elrimex.hookup.internal.ConversationManager
import com.elrimex.hookup.internal.VisitorManager
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.doAsync
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.io.IOException

/**
 * Drives the user detail screen: plays voice clips through one shared MediaPlayer, sends invite,
 * visit and greeting messages over the chat SDK, and reports or blocks users through the HTTP API.
 * Every result goes back to the attached view.
 */
class DetailPresenter : BasePresenter<DetailContract.View>(), DetailContract.Presenter {

    /**
     * Created in doInit and released in doExit, so any doPlay call must fall between the two;
     * before doInit it throws UninitializedPropertyAccessException.
     */
    private lateinit var mMediaPlayer: MediaPlayer

    interface OnVoiceListener {
        fun onStart()
        fun onStop()
    }

    /**
     * Only one listener is held at a time; doPlay replaces it, and doExit clears it so late player
     * callbacks reach nothing.
     */
    private var mListener: OnVoiceListener? = null

    override fun doInit() {
        mMediaPlayer = MediaPlayer()
    }

    override fun doExit() {
        mMediaPlayer.stop()
        mMediaPlayer.release()
        mListener = null
    }

    @Throws(IOException::class)
    override fun doPlay(url: String, listener: OnVoiceListener) {
        // Tells the previous caller that its clip has stopped before the new listener takes over.
        mListener?.onStop()
        mListener = listener
        // reset returns the player to the idle state, which setDataSource requires when the player
        // has been used before.
        mMediaPlayer.reset()
        // The url is appended to the media host, so it must be a path starting with "/".
        mMediaPlayer.setDataSource(System.getProperty("hookup.media.host", "http://media.example") + url)
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL)
        // prepare runs synchronously and loads the remote stream on the calling thread; its
        // failures go to the view, while setDataSource failures above propagate as the declared
        // IOException.
        try {
            mMediaPlayer.prepare()
            mMediaPlayer.setOnPreparedListener {
                mListener?.onStart()
                it.start()
            }
            // On completion the listener hears onStop before the player is stopped, so the UI can
            // reset its playing state.
            mMediaPlayer.setOnCompletionListener {
                mListener?.onStop()
                it.stop()
            }
        } catch (e: Exception) {
            getView()?.onError(e)
        }
    }

    override fun doInvite(content: String, type: Int, to: String) {
        // Type 0 records the recipient in the Re list and 1 in the Up list; any other type records
        // nothing, but the message is still sent.
        when (type) {
            0 -> to.addToReList()
            1 -> to.addToUpList()
        }
        // Throws if no account is signed in.
        val account = AccountManager.get()!!
        val msg = EMMessage.createTxtSendMessage(content, to)
        msg.setAttribute("nickName", account.nick)
        msg.setAttribute("headPic", account.avatar)
        msg.setAttribute("vip", account.vipType)
        // SDK callbacks arrive off the main thread, so each result is re-emitted on the main
        // thread before the view is touched.
        msg.setMessageStatusCallback(object : EMCallBack {
            override fun onSuccess() {
                Observable.just(0)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            getView()?.onInviteSuccess(type)
                        }
            }

            override fun onError(code: Int, error: String?) {
                Observable.just(0)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            getView()?.onError(Throwable(error))
                        }
            }

            override fun onProgress(progress: Int, status: String?) {
            }
        })
        EMClient.getInstance().chatManager().sendMessage(msg)
    }

    override fun doVisit(context: Context, to: String) {
        val account = AccountManager.get()!!
        // A CMD message with action "guest" notifies the recipient of a profile visit; no status
        // callback is set, so send failures are not reported.
        val msg = EMMessage.createSendMessage(EMMessage.Type.CMD)
        msg.addBody(EMCmdMessageBody("guest"))
        msg.setAttribute("accountid", account.id.toString())
        msg.setAttribute("nickName", account.nick)
        msg.setAttribute("headPic", account.avatar)
        // Summarises the sender as one formatted string built from their age, height and weight.
        msg.setAttribute("other", context.getString(R.string.hint_user_info,
                account.getAge(context),
                account.getHeight(context),
                account.getWeight(context)))
        msg.setAttribute("vip", account.vipType)
        // createSendMessage takes no recipient, so it is assigned here.
        msg.to = to
        EMClient.getInstance().chatManager().sendMessage(msg)
    }

    override fun doHi(context: Context, chatId: String, nick: String, avatar: String,
                      vipType: String) {
        // If canHi returns false, nothing is sent and the view gets an error naming the user.
        if (!chatId.canHi())
            getView()?.onError(Throwable(context.getString(R.string.text_say_hi_already, nick)))
        else {
            // The id goes into the Hi list before sending, so a send that later fails still counts
            // as greeted.
            chatId.addToHiList()
            val msg = EMMessage.createTxtSendMessage(context.getString(R.string.text_hi),
                    chatId)
            // With no signed-in account these attributes become null instead of throwing.
            msg.setAttribute("nickName", AccountManager.get()?.nick)
            msg.setAttribute("headPic", AccountManager.get()?.avatar)
            msg.setAttribute("vip", AccountManager.get()?.vipType)
            msg.setMessageStatusCallback(object : EMCallBack {
                override fun onSuccess() {
                    Observable.just(0)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe {
                                getView()?.onHiSuccess(nick)
                            }
                }

                override fun onError(code: Int, error: String?) {
                    Observable.just(0)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe {
                                getView()?.onError(Throwable(error))
                            }
                }

                override fun onProgress(progress: Int, status: String?) {
                }
            })
            EMClient.getInstance().chatManager().sendMessage(msg)
        }
    }

    override fun doReport(id: Long, content: String) {
        // The request runs on the IO scheduler and is handled on the main thread. Errors raised at
        // any point in the chain go to the view's onError.
        API.instance.report(id, content)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(ResponseFunc<String>())
                .subscribe({
                    getView()?.onReportSuccess()
                }, {
                    getView()?.onError(it)
                })
    }

    override fun doBlock(account: Account) {
        // The local steps below run only after the server confirms the block.
        API.instance.block(account.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(ResponseFunc<String>())
                .subscribe({
                    // The SDK blacklist call runs in the background and is not awaited, so the
                    // cleanup after it does not wait for its result.
                    doAsync {
                        EMClient.getInstance().contactManager()
                                .addUserToBlackList(account.chatId, false)
                    }
                    ConversationManager.delete(account.chatId)
                    VisitorManager.delete(account.id.toString())
                    // Broadcasts the block so that other screens can drop this account.
                    EventBus.getDefault().post(BlockEvent(account))
                    getView()?.onBlockSuccess()
                }, {
                    getView()?.onError(it)
                })
    }
}
