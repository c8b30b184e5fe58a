/*
 * Pairs the profile edit screen's view callbacks with a presenter that records, plays and uploads
 * a voice clip and sends profile updates; the presenter reports each outcome back through these
 * callbacks.
 */
package com.elrimex.hookup.ui.profile.edit

import android.content.Context
import com.elrimex.hookup.base.IPresenter
import com.elrimex.hookup.base.IView
import com.elrimex.hookup.bean.Account
import java.io.IOException

class EditContract {

    /**
     * Each success callback answers one presenter call: refresh, upload or update.
     */
    interface View : IView {
        fun onRefreshSuccess(account: Account)
        fun onUploadSuccess()
        fun onUpdateSuccess()
    }

    interface Presenter : IPresenter<View> {

        fun doInit(context: Context)

        fun doExit()

        @Throws(IOException::class)
        fun start()

        fun stop()

        @Throws(IOException::class)
        fun play()

        fun cancel()

        fun doUpload()

        /**
         * Every field defaults to null, so a caller names only the fields it changes.
         */
        fun doUpdate(signature: String? = null, nick: String? = null, age: Int? = null,
                     height: Int? = null, foot: Int? = null, inch: Int? = null,
                     weight: Int? = null, constellation: Int? = null, income: String? = null,
                     occupation: Int? = null, phone: String? = null, facebook: String? = null,
                     whatsApp: String? = null, other: String? = null)

        fun doRefresh()
    }
}
