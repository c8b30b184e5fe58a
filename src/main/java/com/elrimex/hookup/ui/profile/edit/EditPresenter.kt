/*
 * Records a voice clip to an AMR file in the external cache, plays back either that clip or the
 * account's uploaded audio, and sends uploads, profile updates and account refreshes through the
 * API. doInit must run first, because the media methods use the recorder, player and context it
 * sets. start replaces the shared file and stream, play opens the stream, and stop, cancel and
 * doExit close or delete them. Network results arrive on the main thread.
 */
package com.elrimex.hookup.ui.profile.edit

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.MediaRecorder
import com.elrimex.hookup.base.BasePresenter
import com.elrimex.hookup.event.MediaEvent
import com.elrimex.hookup.ext.log_e
import com.elrimex.hookup.ext.toAccount
import com.elrimex.hookup.ext.toVoiceBody
import com.elrimex.hookup.http.API
import com.elrimex.hookup.http.ResponseFunc
import com.elrimex.hookup.internal.AccountManager
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import org.greenrobot.eventbus.EventBus
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class EditPresenter : BasePresenter<EditContract.View>(), EditContract.Presenter {

    /**
     * Start time in milliseconds of the latest recording, used in the file name; it stays -1 until
     * start runs.
     */
    private var mTime: Long = -1

    private lateinit var mRecorder: MediaRecorder
    private lateinit var mMediaPlayer: MediaPlayer

    /**
     * The file and stream stay unset until start and play first run, so touching them earlier
     * throws, and the catch blocks log it.
     */
    private lateinit var mFile: File
    private lateinit var mStream: FileInputStream

    private lateinit var mContext: Context

    override fun doInit(context: Context) {
        mRecorder = MediaRecorder()
        mMediaPlayer = MediaPlayer()
        mContext = context
    }

    override fun doExit() {
        // Each cleanup step has its own try, so a missing file or unopened stream does not skip
        // releasing the player and recorder.
        try {
            mStream.close()
        } catch (e: Exception) {
            log_e(e.message)
        }
        try {
            mFile.delete()
        } catch (e: Exception) {
            log_e(e.message)
        }
        mMediaPlayer.release()
        mRecorder.release()
    }

    @Throws(IOException::class)
    override fun start() {
        try {
            mStream.close()
        } catch (e: Exception) {
            log_e(e.message)
        }
        try {
            mFile.delete()
        } catch (e: Exception) {
            log_e(e.message)
        }
        // The file is named REC_<millis>.amr, so each recording gets a new file once the old one
        // is deleted.
        mTime = System.currentTimeMillis()
        mFile = File("${mContext.externalCacheDir.absolutePath}/REC_$mTime.amr")
        mFile.createNewFile()
        // reset puts the recorder back in its initial state, and the setters must follow in this
        // order (source, format, encoder, output) before prepare.
        mRecorder.reset()
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB)
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
        mRecorder.setOutputFile(mFile.absolutePath)
        mRecorder.prepare()
        // A failed start is only logged, so callers see only file creation and prepare errors.
        try {
            mRecorder.start()
        } catch (e: Exception) {
            log_e(e.message)
        }
    }

    override fun stop() {
        try {
            mStream.close()
        } catch (e: Exception) {
            log_e(e.message)
        }
        try {
            // The recorder and player are stopped in separate tries because stop throws on
            // whichever one is not running.
            mRecorder.stop()
        } catch (e: Exception) {
            log_e(e.message)
        }
        try {
            mMediaPlayer.stop()
        } catch (e: Exception) {
            log_e(e.message)
        }
    }

    @Throws(IOException::class)
    override fun play() {
        mMediaPlayer.reset()
        var post = false
        // Any failure here, such as mFile not yet set or deleted by cancel, switches playback to
        // the remote audio.
        try {
            // A second play without stop closes the stream of the first.
            if (this::mStream.isInitialized) mStream.close()
            mStream = FileInputStream(mFile.absoluteFile)
            mMediaPlayer.setDataSource(mStream.fd)
        } catch (e: Exception) {
            // No local recording: play the account's uploaded audio instead
            post = true
            mMediaPlayer.setDataSource("${System.getProperty("hookup.media.host", "http://www.media-host.example")}${AccountManager.get()!!.audio}")
        }
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL)
        try {
            mMediaPlayer.prepare()
            mMediaPlayer.setOnPreparedListener {
                if (post) {
                    // Only the remote audio posts its length, in whole seconds: a duration of 4500
                    // ms gives 4.
                    val event = MediaEvent(duration = it.duration / 1000)
                    EventBus.getDefault().post(event)
                }
                it.start()
            }
            mMediaPlayer.setOnCompletionListener { it.stop() }
        } catch (e: Exception) {
            log_e(e.message)
        }
    }

    /**
     * Works like stop but also deletes the recording, so a later play falls back to the uploaded
     * audio.
     */
    override fun cancel() {
        try {
            mStream.close()
        } catch (e: Exception) {
            log_e(e.message)
        }
        try {
            mFile.delete()
        } catch (e: Exception) {
            log_e(e.message)
        }
        try {
            mRecorder.stop()
        } catch (e: Exception) {
            log_e(e.message)
        }
        try {
            mMediaPlayer.stop()
        } catch (e: Exception) {
            log_e(e.message)
        }
    }

    override fun doUpload() {
        API.instance.uploadRecording(AccountManager.get()?.id, mFile.toVoiceBody())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(ResponseFunc())
                .subscribe({
                    view?.onUploadSuccess()
                }, {
                    view?.onError(it)
                })
    }

    override fun doUpdate(signature: String?, nick: String?, age: Int?, height: Int?,
                          foot: Int?, inch: Int?, weight: Int?, constellation: Int?,
                          income: String?, occupation: Int?, phone: String?, facebook: String?,
                          whatsApp: String?, other: String?) {
        // Null arguments go to the API unchanged, along with the current account's id.
        API.instance.update(AccountManager.get()?.id, signature, nick, age, height, foot, inch,
                weight, constellation, income, occupation, phone, facebook, whatsApp, other)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(ResponseFunc())
                .subscribe({
                    view?.onUpdateSuccess()
                }, {
                    view?.onError(it)
                })
    }

    override fun doRefresh() {
        API.instance.refreshAccount(AccountManager.get()?.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(ResponseFunc())
                .subscribe({
                    // The response is turned into an Account before the view receives it.
                    view?.onRefreshSuccess(it.toAccount())
                }, {
                    view?.onError(it)
                })
    }
}
