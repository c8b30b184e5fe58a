/*
 * Sets out the profile-edit screen's contract: the Presenter compresses images, uploads the
 * avatar, updates fields and refreshes the account, and reports each success to its own View
 * callback while failures go to the view's error handler.
 */
package com.elrimex.hookup.ui.entry.edit

import android.content.Context
import com.elrimex.hookup.base.IPresenter
import com.elrimex.hookup.base.IView
import com.elrimex.hookup.bean.Account
import java.io.File

class EditContract {
    interface View : IView {
        fun onCompressSuccess(file: File)
        fun onUploadSuccess()
        fun onUpdateSuccess()
        fun onRefreshSuccess(account: Account)
    }

    interface Presenter : IPresenter<View> {
        fun doUpload(file: File)
        /**
         * Every field defaults to null, so a caller passes only the fields it changes, and
         * EditPresenter forwards them unchanged to the update request.
         */
        fun doUpdate(nick: String? = null,
                     age: Int? = null,
                     height: Int? = null,
                     foot: Int? = null,
                     inch: Int? = null,
                     weight: Int? = null,
                     constellation: Int? = null,
                     income: String? = null)

        /**
         * path names a local image file, and the compressed file comes back through
         * onCompressSuccess, where it can be passed on to doUpload.
         */
        fun doCompress(context: Context, path: String)
        fun doRefresh()
    }
}
