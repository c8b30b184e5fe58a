/*
 * Shows a bottom-anchored dialog that records a clip of up to 60 seconds and plays it back,
 * reporting each step to an OnRecordListener. The status icon cycles start → stop → play → stop,
 * and each step changes its click handler, which rows are visible, and whether the dialog can be
 * cancelled. One CountDownTimer drives the shared mLength counter and the progress bar for both
 * recording and playback. A MediaEvent from EventBus sets the bar's maximum and end time from a
 * clip's duration. Any dismissal other than confirm is reported as a cancel.
 */
package com.elrimex.hookup.view

import android.content.DialogInterface
import android.graphics.PorterDuff
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v7.app.AppCompatDialogFragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.elrimex.hookup.R
import com.elrimex.hookup.event.MediaEvent
import com.elrimex.hookup.internal.AccountManager

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.wrapContent

import java.io.IOException

class RecordDialog : AppCompatDialogFragment() {

    var listener: OnRecordListener? = null

    private lateinit var tv_hint: TextView
    private lateinit var ll_time: LinearLayout
    private lateinit var tv_time_start: TextView
    private lateinit var tv_time_end: TextView
    private lateinit var pb_time: ProgressBar
    private lateinit var iv_status: ImageView
    private lateinit var view_divider: View
    private lateinit var ll_action: LinearLayout
    private lateinit var bt_redo: TextView
    private lateinit var bt_confirm: TextView
    /**
     * Seconds counted by mTimer in the current recording or playback; stop() copies it to the end
     * time only for a new recording, then resets it to 0.
     */
    private var mLength: Int = 0
    /**
     * True once a clip exists, either from the account or from a finished recording; it keeps a
     * stop after playback from overwriting the known duration.
     */
    private var isHaveRecording: Boolean = false
    /**
     * Set only by confirm(), so onDismiss can tell a confirm apart from every other way of
     * closing.
     */
    private var isConfirmed: Boolean = false

    companion object {

        fun newInstance() = RecordDialog()
    }

    override fun onStart() {
        super.onStart()

        // Pins the window to the bottom edge at full width and drops its background, so only the
        // inflated layout is drawn.
        dialog.window.setGravity(Gravity.BOTTOM)
        dialog.window.setLayout(matchParent, wrapContent)
        dialog.window.setBackgroundDrawable(null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Paired with unregister in onDestroy; onMediaEvent uses views bound in onCreateView, so
        // an event must not arrive before the view exists.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()

        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onMediaEvent(event: MediaEvent) {

        // Duration is in the same units as mLength's ticks: 42 gives a bar maximum of 42, an end
        // time of "0:42", and playback stops after 42 ticks.
        pb_time.max = event.duration
        tv_time_end.text = buildTime(event.duration)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater!!.inflate(R.layout.view_record_dialog, container, false)

        tv_hint = view.findViewById(R.id.tv_hint)
        ll_time = view.findViewById(R.id.ll_time)
        tv_time_start = view.findViewById(R.id.tv_time_start)
        tv_time_end = view.findViewById(R.id.tv_time_end)
        pb_time = view.findViewById(R.id.pb_time)
        iv_status = view.findViewById(R.id.iv_status)
        view_divider = view.findViewById(R.id.view_divider)
        ll_action = view.findViewById(R.id.ll_action)
        bt_redo = view.findViewById(R.id.bt_redo)
        bt_confirm = view.findViewById(R.id.bt_confirm)

        viewInit()

        return view
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)

        // Stops ticks that would otherwise call stop() on a dismissed dialog.
        mTimer.cancel()

        if (!isConfirmed)
            listener?.onCancelClick()
    }

    private fun viewInit() {

        pb_time.progressDrawable.setColorFilter(resources.getColor(R.color.male), PorterDuff.Mode.SRC_IN)

        iv_status.onClick { start() }
        bt_redo.onClick { redo() }
        bt_confirm.onClick { confirm() }

        val account = AccountManager.get()

        // The !! throws if there is no account; an existing clip opens in the stopped state, with
        // an end time of "?:??" until a MediaEvent supplies it, and confirm turned into cancel.
        if (account!!.audio.isNotEmpty()) {
            isHaveRecording = true
            tv_time_end.text = "?:??"
            bt_confirm.text = getString(R.string.button_cancel)
            bt_confirm.onClick { dismiss() }
            stop()
        }
    }

    private fun start() {

        // While recording, back presses and outside touches cannot close the dialog.
        isCancelable = false

        tv_hint.visibility = View.GONE
        ll_time.visibility = View.VISIBLE

        view_divider.visibility = View.INVISIBLE
        ll_action.visibility = View.INVISIBLE

        iv_status.setImageResource(R.drawable.ui_record_dialog_anim)
        iv_status.onClick { stop() }

        anim()

        listener?.onStartClick()

        mTimer.start()
    }

    private fun stop() {

        isCancelable = true

        tv_hint.visibility = View.GONE
        ll_time.visibility = View.VISIBLE

        view_divider.visibility = View.VISIBLE
        ll_action.visibility = View.VISIBLE

        iv_status.setImageResource(R.drawable.ui_record_play)
        iv_status.onClick { play() }

        listener?.onStopClick()

        mTimer.cancel()

        // After a 7-tick recording, the end time becomes "0:07" and the bar maximum 7, which then
        // bounds playback.
        if (!isHaveRecording) {
            isHaveRecording = true
            tv_time_end.text = buildTime(mLength)
            pb_time.max = mLength
        }

        tv_time_start.text = getString(R.string.text_time_start)
        pb_time.progress = 0

        mLength = 0
    }

    private fun play() {

        isCancelable = false

        tv_hint.visibility = View.GONE
        ll_time.visibility = View.VISIBLE

        view_divider.visibility = View.VISIBLE
        ll_action.visibility = View.VISIBLE

        iv_status.setImageResource(R.drawable.ui_record_dialog_anim)
        iv_status.onClick { stop() }

        anim()

        listener?.onPlayClick()

        mTimer.start()
    }

    private fun redo() {

        isCancelable = true

        tv_hint.visibility = View.VISIBLE
        ll_time.visibility = View.GONE

        view_divider.visibility = View.INVISIBLE
        ll_action.visibility = View.INVISIBLE

        iv_status.setImageResource(R.drawable.ui_record_start)
        iv_status.onClick { start() }

        listener?.onCancelClick()

        mTimer.cancel()

        tv_time_start.text = getString(R.string.text_time_start)
        tv_time_end.text = getString(R.string.text_time_end)
        // Restores the 60-second recording limit that onTick checks against.
        pb_time.max = 60
        pb_time.progress = 0

        mLength = 0
        isHaveRecording = false

        bt_confirm.text = getString(R.string.button_confirm)
        bt_confirm.onClick { confirm() }
    }

    private fun confirm() {

        isConfirmed = true

        listener?.onConfirmClick()

        dismiss()
    }

    // Counts elapsed seconds and stops once the progress bar is full
    private val mTimer = object : CountDownTimer(61 * 1000, 1000) {

        // Once the count equals the bar maximum, onFinish is called directly to run stop(), and
        // cancel() ends further ticks.
        override fun onTick(millisUntilFinished: Long) {

            if (mLength == pb_time.max) {
                onFinish()
                cancel()
                return
            }

            mLength++
            pb_time.progress = mLength
            tv_time_start.text = buildTime(mLength)
        }

        override fun onFinish() {
            stop()
        }
    }

    private fun anim() {

        // The cast holds only because start() and play() set ui_record_dialog_anim just before
        // calling this.
        with(iv_status.drawable as AnimationDrawable) {

            start()
        }
    }

    /**
     * Formats seconds as m:ss, capped at one minute: 5 → "0:05", 42 → "0:42", 60 or more → "1:00".
     */
    private fun buildTime(length: Int) = when {

        length < 10 -> "0:0$length"
        length < 60 -> "0:$length"
        else -> "1:00"
    }

    /**
     * Callbacks fire in the order the buttons are used; start and play may throw IOException,
     * which this dialog does not catch.
     */
    interface OnRecordListener {

        @Throws(IOException::class)
        fun onStartClick()
        fun onStopClick()
        @Throws(IOException::class)
        fun onPlayClick()
        fun onCancelClick()
        fun onConfirmClick()
    }
}
