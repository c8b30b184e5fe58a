/*
 * Pairs each presenter step, compress then upload then refresh, with the view callback its success
 * calls, and the activity answers each callback by starting the next step.
 */
package com.elrimex.hookup.ui.profile.gallery

import android.content.Context

import com.elrimex.hookup.base.IPresenter
import com.elrimex.hookup.base.IView
import com.elrimex.hookup.bean.Account

import java.io.File

class GalleryContract {
    interface Presenter : IPresenter<View> {
        fun doCompress(context: Context, paths: ArrayList<String>)
        fun doUpload(type: Int, files: List<File>)
        fun doRefresh()
    }

    interface View : IView {
        fun onCompressSuccess(files: List<File>)
        fun onUploadSuccess()
        fun onRefreshSuccess(account: Account)
    }
}
