/*
 * Does the edit screen's image and network work: the API methods run a request on the io
 * scheduler, unwrap it with ResponseFunc and call the view back on the main thread. The view is
 * read with a safe call, so no callback runs while it is null. The account id and token are read
 * from AccountManager.get() each time a call is made.
 */
package com.elrimex.hookup.ui.entry.edit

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

class EditPresenter : BasePresenter<EditContract.View>(), EditContract.Presenter {
    /**
     * Unlike the API calls, this chain sets no subscribeOn or observeOn, so the view callbacks run
     * on whatever thread the Luban observable emits on.
     */
    override fun doCompress(context: Context, path: String) {
        Luban.compress(context, File(path))
                .putGear(4)
                .setMaxSize(500)
                .asObservable()
                .subscribe(
                        { file -> view?.onCompressSuccess(file) },
                        { throwable -> view?.onError(throwable) }
                )
    }

    override fun doUpload(file: File) {
        // With no stored account, the id is sent as null instead of failing here, and toImageBody
        // wraps the file as the upload body.
        API.instance.uploadAvatar(AccountManager.get()?.id, file.toImageBody())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(ResponseFunc())
                .subscribe(
                        { view?.onUploadSuccess() },
                        { throwable -> view?.onError(throwable) }
                )
    }

    override fun doUpdate(nick: String?, age: Int?, height: Int?, foot: Int?, inch: Int?, weight: Int?, constellation: Int?, income: String?) {
        // The positional nulls fill update parameters this screen never edits, and the order must
        // match API.update's parameter list, so adding a field means counting positions.
        API.instance.update(AccountManager.get()?.id, null, nick, age, height, foot, inch,
                weight, constellation, income, null, null, null, null, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(ResponseFunc())
                .subscribe(
                        { view?.onUpdateSuccess() },
                        { throwable -> view?.onError(throwable) }
                )
    }

    override fun doRefresh() {
        // Refresh is keyed by the stored token, not the id, and the returned JSON becomes an
        // Account through toAccount before it reaches the view.
        API.instance.refreshAccount(AccountManager.get()?.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(ResponseFunc())
                .subscribe(
                        { json -> view?.onRefreshSuccess(json.toAccount()) },
                        { throwable -> view?.onError(throwable) }
                )
    }
}
