/*
 * Drives the home screen: doLocation forwards location fixes, doQuery fetches a filtered page of
 * opposite-gender accounts and strips ones already shown, and doHi sends a one-time greeting chat
 * message. Every result and error is delivered through view?, so nothing is delivered while view
 * is null. Callbacks that may arrive on other threads are moved to the main thread first.
 */
package com.elrimex.hookup.ui.home.main

import android.content.Context

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.hyphenate.EMCallBack
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.elrimex.hookup.R
import com.elrimex.hookup.base.BasePresenter
import com.elrimex.hookup.bean.Account
import com.elrimex.hookup.bean.Filter
import com.elrimex.hookup.ext.Const
import com.elrimex.hookup.ext.addToHiList
import com.elrimex.hookup.ext.canHi
import com.elrimex.hookup.http.API
import com.elrimex.hookup.http.ResponseFunc
import com.elrimex.hookup.internal.AccountManager
import com.elrimex.hookup.internal.LocationManager

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class HomePresenter : BasePresenter<HomeContract.View>(), HomeContract.Presenter {
    override fun doLocation(context: Context) {
        // The listener simply relays each fix, including a null one, to the view.
        LocationManager(context, object : AMapLocationListener {
            override fun onLocationChanged(it: AMapLocation?) {
                view?.onLocationResult(it)
            }
        })
    }

    override fun doQuery(page: Int, longitude: Double?, latitude: Double?, filter: Filter, oldData: List<Account>) {
        // Target gender is the opposite of the signed-in account's: female queries male, while
        // male or no account at all (null gender) queries female.
        API.instance.query(page, if (AccountManager.get()?.gender == Const.INNER_FEMALE) Const.INNER_MALE else Const.INNER_FEMALE,
                longitude, latitude, filter.distanceId, filter.minAgeId, filter.maxAgeId, filter.minHeightId,
                filter.maxHeightId, filter.constellationId, null)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .map(ResponseFunc())
                .distinct()
                .flatMap(RemoveOldAccounts(page, oldData))
                .subscribe({
                    view?.onQueryResult(it)
                }, {
                    view?.onError(it)
                })
    }

    override fun doHi(context: Context, chatId: String, nick: String, avatar: String, vipType: String) {
        // A chat id that canHi rejects gets an error naming the nick, and no message is sent.
        if (!chatId.canHi()) {
            view?.onError(Throwable(context.getString(R.string.text_say_hi_already, nick)))
            return
        }
        // The id is recorded before sending, so it counts as greeted whether or not the send
        // succeeds.
        chatId.addToHiList()
        val message = EMMessage.createTxtSendMessage(context.getString(R.string.text_hi), chatId)
        // Sender profile fields travel as message attributes; each is null if no account is signed
        // in.
        message.setAttribute("nickName", AccountManager.get()?.nick)
        message.setAttribute("headPic", AccountManager.get()?.avatar)
        message.setAttribute("vip", AccountManager.get()?.vipType)
        message.setMessageStatusCallback(object : EMCallBack {
            override fun onSuccess() {
                // The chat SDK may call back off the main thread, so a one-item Observable hops to
                // the main thread before touching the view.
                Observable.just(0).observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            view?.onHiSuccess(nick)
                        }
            }

            override fun onError(code: Int, error: String?) {
                Observable.just(0).observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            view?.onError(Throwable(error))
                        }
            }

            override fun onProgress(progress: Int, status: String?) {
            }
        })
        // sendMessage is asynchronous; the outcome arrives only through the status callback set
        // above.
        EMClient.getInstance().chatManager().sendMessage(message)
    }
}
