/*
 * Runs the explorer's three network requests on the IO scheduler and delivers results on the
 * Android main thread after ResponseFunc unwraps each response. Every success or failure is
 * forwarded only if a view is still attached. Fetch and refresh use the signed-in account's id and
 * token.
 */
package com.elrimex.hookup.ui.profile.explorer

import com.elrimex.hookup.base.BasePresenter
import com.elrimex.hookup.ext.toAccount
import com.elrimex.hookup.http.API
import com.elrimex.hookup.http.ResponseFunc
import com.elrimex.hookup.internal.AccountManager
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class ExplorerPresenter: BasePresenter<ExplorerContract.View>(),
    ExplorerContract.Presenter {

    override fun doFetch(type: Int) {
        API.instance.getImage(AccountManager.get()?.id, type)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(ResponseFunc())
            .subscribe({
                getView()?.onFetchSuccess(it)
            }, {
                getView()?.onError(it)
            })
    }

    /**
     * The request does not use the position; it is carried so the view can remove the right page.
     */
    override fun doDelete(id: Int, position: Int) {
        API.instance.deleteImage(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(ResponseFunc())
            .subscribe({
                getView()?.onDeleteSuccess(position)
            }, {
                getView()?.onError(it)
            })
    }

    /**
     * Refreshes with the signed-in token, then converts the response with toAccount and passes it
     * on with the original position.
     */
    override fun doRefresh(position: Int) {
        API.instance.refreshAccount(AccountManager.get()?.token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(ResponseFunc())
            .subscribe({
                getView()?.onRefreshSuccess(it.toAccount(), position)
            }, {
                getView()?.onError(it)
            })
    }

}
