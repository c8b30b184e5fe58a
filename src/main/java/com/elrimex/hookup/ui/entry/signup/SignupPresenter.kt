/*
 * Drives the signup screen's steps and reports each result to the view. doLocation returns a
 * location fix together with the caller's gender. doSignup sends the gender and optional
 * coordinates and gets back credentials. doSignin and doChatSignin log in to the server and to
 * EMClient respectively. Server calls run on the io scheduler and pass through ResponseFunc. Their
 * results or errors then reach the view on the main thread. Every callback goes through the
 * nullable view, so nothing is delivered while view is null.
 */
package com.elrimex.hookup.ui.entry.signup

import android.content.Context

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.google.gson.JsonObject
import com.hyphenate.EMCallBack
import com.hyphenate.chat.EMClient
import com.elrimex.hookup.base.BasePresenter
import com.elrimex.hookup.ext.toAccount
import com.elrimex.hookup.http.API
import com.elrimex.hookup.http.ResponseFunc
import com.elrimex.hookup.internal.LocationManager

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

class SignupPresenter : BasePresenter<SignupContract.View>(), SignupContract.Presenter {

    /**
     * The location code never reads the gender; it is captured by the listener so the view gets it
     * back with each fix.
     */
    override fun doLocation(context: Context, gender: Int) {
        LocationManager(context, object : AMapLocationListener {
            override fun onLocationChanged(it: AMapLocation) {
                view?.onLocationResult(it, gender)
            }
        })
    }

    /**
     * The coordinates are nullable and forwarded unchanged, so a signup request can be sent
     * without a location.
     */
    override fun doSignup(longitude: Double?, latitude: Double?, gender: Int) {
        API.instance.signUp(gender, longitude, latitude)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(ResponseFunc())
                .subscribe(object : Action1<JsonObject?> {
                    override fun call(it: JsonObject?) {
                        // The success body is read for the accountNumber and accountPassword
                        // fields as strings, which are handed to the view in that order.
                        view?.onSignupSuccess(it!!["accountNumber"].asString,
                                it["accountPassword"].asString)
                    }
                }, object : Action1<Throwable> {
                    override fun call(it: Throwable) {
                        view?.onError(it)
                    }
                })
    }

    override fun doSignin(id: String, password: String) {
        API.instance.signIn(id, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(ResponseFunc())
                .subscribe(object : Action1<JsonObject?> {
                    override fun call(it: JsonObject?) {
                        // The whole response object is turned into an Account by toAccount before
                        // reaching the view.
                        view?.onSigninSuccess(it!!.toAccount())
                    }
                }, object : Action1<Throwable> {
                    override fun call(it: Throwable) {
                        view?.onError(it)
                    }
                })
    }

    override fun doChatSignin(chatId: String, chatPassword: String) {
        EMClient.getInstance().login(chatId, chatPassword, object : EMCallBack {
            override fun onSuccess() {
                view?.onChatSigninSuccess()
            }

            override fun onProgress(progress: Int, status: String?) {
            }

            override fun onError(code: Int, error: String?) {
                // The error is wrapped in an Observable only to deliver it on the main thread; the
                // Throwable keeps the message but drops the numeric code.
                Observable.just(error)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ view?.onError(Throwable(error)) })
                // logout(true) is called right after the error is scheduled, not after the view
                // has received it.
                EMClient.getInstance().logout(true)
            }
        })
    }
}
