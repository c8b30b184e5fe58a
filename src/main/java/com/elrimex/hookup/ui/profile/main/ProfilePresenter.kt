/*
 * Implements the profile presenter with RxJava chains. Compression runs through Luban. Upload and
 * refresh call the API on the io scheduler, switch to the main thread, and pass each response
 * through ResponseFunc. Every failure goes to the view's onError. When no view is attached, both
 * success and failure results are dropped.
 */
package com.elrimex.hookup.ui.profile.main

import android.content.Context
import com.elrimex.hookup.base.BasePresenter
import com.elrimex.hookup.ext.toAccount
import com.elrimex.hookup.ext.toImageBody
import com.elrimex.hookup.http.API
import com.elrimex.hookup.http.ResponseFunc
import com.elrimex.hookup.internal.AccountManager
import me.shaohui.advancedluban.Luban
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.io.File

class ProfilePresenter : BasePresenter<ProfileContract.View>(), ProfileContract.Presenter {

    /**
     * Hands Luban's compressed file, built with gear 4 and max size 500, to onCompressSuccess.
     */
    override fun doCompress(context: Context, path: String) {
        Luban.compress(context, File(path))
                .putGear(4)
                .setMaxSize(500)
                .asObservable()
                .subscribe(
                        { view?.onCompressSuccess(it) },
                        { view?.onError(it) }
                )
    }

    override fun doUpload(file: File) {
        // Sends the stored account's id with the file as an image body. The id is null when
        // AccountManager holds no account.
        API.instance.uploadAvatar(AccountManager.get()?.id, file.toImageBody())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(ResponseFunc())
                .subscribe(
                        { view?.onUploadSuccess() },
                        { view?.onError(it) }
                )
    }

    override fun doRefresh() {
        API.instance.refreshAccount(AccountManager.get()?.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(ResponseFunc())
                .subscribe(
                        { it.toAccount() },
                        { view?.onError(it) }
                )
    }
}
