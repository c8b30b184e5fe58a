/*
 * Pairs the profile view with its presenter. The presenter compresses and uploads an image file
 * and refreshes the account, and it reports each outcome to the view.
 */
package com.elrimex.hookup.ui.profile.main

import android.content.Context
import com.elrimex.hookup.base.IPresenter
import com.elrimex.hookup.base.IView
import java.io.File

class ProfileContract {
    interface View : IView {

        fun onCompressSuccess(file: File)

        fun onUploadSuccess()

    }

    interface Presenter : IPresenter<View> {
        fun doCompress(context: Context, path: String)

        fun doUpload(file: File)

        fun doRefresh()
    }
}
