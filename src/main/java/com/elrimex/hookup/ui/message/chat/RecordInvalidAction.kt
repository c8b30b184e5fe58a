/*
 * Hides the recording overlay after a short delay. Run as an Anko async task, it sleeps 200 ms on
 * the background thread, then sets the activity's RecordView to GONE on the UI thread.
 */
package com.elrimex.hookup.ui.message.chat

import android.view.View
import com.elrimex.hookup.R
import com.elrimex.hookup.view.RecordView
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class RecordInvalidAction(private val activity: ChatActivity) : (AnkoAsyncContext<ChatActivity>) -> Unit {

    override fun invoke(receiver: AnkoAsyncContext<ChatActivity>) {
        Thread.sleep(200)
        receiver.uiThread {
            val view = activity.findViewById<RecordView>(R.id.rv_record)
            view.visibility = View.GONE
        }
    }

}
