/*
 * Submits feedback text through the API. The call runs on the IO scheduler and is observed on the
 * main thread, where ResponseFunc maps the response. Success or error then reaches the view, only
 * if it is non-null.
 */
package com.elrimex.hookup.ui.profile.settings

import com.elrimex.hookup.base.BasePresenter
import com.elrimex.hookup.http.API
import com.elrimex.hookup.http.ResponseFunc
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

class SettingsPresenter : BasePresenter<SettingsContract.View>(), SettingsContract.Presenter {

    override fun doFeedback(content: String) {
        API.instance.feedback(content)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(ResponseFunc())
                .subscribe(Action1 { view?.onFeedbackSuccess() }) { err -> view?.onError(err) }
    }
}
