/*
 * Runs the gallery upload chain for the view: compresses the picked files with Luban, uploads them
 * one request at a time on a background thread, then fetches the account again. Each step reports
 * success or failure through the view's callbacks. Every call goes through view?., so nothing is
 * called while the view is null.
 */
package com.elrimex.hookup.ui.profile.gallery

import android.content.Context

import com.elrimex.hookup.base.BasePresenter
import com.elrimex.hookup.ext.toAccount
import com.elrimex.hookup.ext.toImageBody
import com.elrimex.hookup.http.API
import com.elrimex.hookup.http.ResponseFunc
import com.elrimex.hookup.internal.AccountManager

import java.io.File

import me.shaohui.advancedluban.Luban

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class GalleryPresenter : BasePresenter<GalleryContract.View>(), GalleryContract.Presenter {
    override fun doCompress(context: Context, paths: ArrayList<String>) {
        val files = ArrayList<File>()
        for (item in paths) {
            files.add(File(item))
        }
        // All files are compressed as one batch, and the resulting list goes to onCompressSuccess
        // in a single call.
        Luban.compress(context, files)
                .putGear(4)
                .setMaxSize(500)
                .asListObservable()
                .subscribe({ view?.onCompressSuccess(it) }, { view?.onError(it) })
    }

    override fun doUpload(type: Int, files: List<File>) {
        // Declared outside doAsync so that the loop and the uiThread block share the first
        // failure.
        var error : Throwable? = null
        doAsync {
            val id = AccountManager.get()?.id
            var index : Int = 0
            // Uploads one by one and stops at the first failure
            while (index < files.size && error == null) {
                API.instance.uploadImage(id, type, files[index].toImageBody())
                        .map(ResponseFunc())
                        .subscribe({ }, { error = it })
                index ++
            }

            // Back on the main thread, reports either success or the captured error.
            uiThread{
                if (error == null) {
                    view?.onUploadSuccess()
                } else {
                    view?.onError(error!!)
                }
            }
        }
    }

    override fun doRefresh() {
        // The request runs on the io scheduler and its result comes back on the main thread, where
        // ResponseFunc maps the response before toAccount turns it into an Account.
        API.instance.refreshAccount(AccountManager.get()?.token)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .map(ResponseFunc())
                .subscribe(
                        { view?.onRefreshSuccess(it.toAccount()) },
                        { view?.onError(it) }
                )
    }
}
