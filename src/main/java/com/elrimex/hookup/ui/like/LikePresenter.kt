/*
 * Runs the requests for the like screen and passes each result back to the view. doQuery asks for
 * one page of accounts of the opposite gender on the IO scheduler, unwraps the response with
 * ResponseFunc, and strips accounts the view already holds. doHi records the chat id in the hi
 * list, then sends a greeting through EMClient with the sender's profile attached. Results are
 * delivered on the main thread and always through view?.
 */
package com.elrimex.hookup.ui.like

import android.content.Context
import com.amap.api.location.AMapLocationListener
import com.hyphenate.EMCallBack
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.elrimex.hookup.R
import com.elrimex.hookup.base.BasePresenter
import com.elrimex.hookup.bean.Account
import com.elrimex.hookup.ext.Const
import com.elrimex.hookup.ext.addToHiList
import com.elrimex.hookup.ext.canHi
import com.elrimex.hookup.http.API
import com.elrimex.hookup.http.ResponseFunc
import com.elrimex.hookup.internal.AccountManager
import com.elrimex.hookup.internal.LocationManager
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func1
import rx.schedulers.Schedulers

class LikePresenter : BasePresenter<LikeContract.View>(), LikeContract.Presenter {
	override fun doLocation(context: Context) {
		// The listener forwards every result unchanged, including null or failed fixes, which the
		// view then checks.
		LocationManager(context, AMapLocationListener {
			view?.onLocationResult(it)
		})
	}

	override fun doQuery(page: Int, longitude: Double?, latitude: Double?, oldData: ArrayList<Account>) {
		// A female user is shown male accounts; every other case, including no logged-in account,
		// is shown female accounts.
		API.instance.query(page, if (AccountManager.get()?.gender == Const.INNER_FEMALE) Const.INNER_MALE else Const.INNER_FEMALE, longitude, latitude, null, null, null, null, null, null, 1)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.map(ResponseFunc())
				.distinct()
				.flatMap(Func1<ArrayList<Account>, Observable<ArrayList<Account>>> { data ->
					if (page != 1) {
						// Page 1 is kept whole because it begins a new cycle. Later pages lose
						// accounts equal to ones already held, so a page made only of repeats
						// arrives empty and the fragment restarts from page 1.
						data.removeAll(oldData)
					}
					Observable.just(data)
				})
				.subscribe({
					view?.onQueryResult(it)
				}, {
					view?.onError(it)
				})
	}

	override fun doHi(context: Context, chatId: String, nick: String, avatar: String, vipType: String) {
		// A chat id already in the hi list is refused with an error naming the nick, and nothing
		// is sent.
		if (!chatId.canHi()) {
			view?.onError(Throwable(context.getString(R.string.text_say_hi_already, nick)))
			return
		} else {
			chatId.addToHiList()
		}

		val message = EMMessage.createTxtSendMessage(context.getString(R.string.text_hi), chatId)
		// These profile attributes travel with the message; each is null when no account is logged
		// in.
		message.setAttribute("nickName", AccountManager.get()?.nick)
		message.setAttribute("headPic", AccountManager.get()?.avatar)
		message.setAttribute("vip", AccountManager.get()?.vipType)

		message.setMessageStatusCallback(object : EMCallBack {
			override fun onSuccess() {
				// Re-emitting a dummy value with observeOn moves the view call onto the main
				// thread, whatever thread the SDK callback runs on.
				Observable.just<Int>(0)
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe {
							view?.onHiSuccess(nick)
						}
			}

			override fun onError(code: Int, error: String?) {
				Observable.just<Int>(0)
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe {
							view?.onError(Throwable(error))
						}
			}

			override fun onProgress(progress: Int, status: String?) {

			}
		})

		// The status callback is attached before sending, so the outcome of this send reaches it.
		EMClient.getInstance().chatManager().sendMessage(message)
	}
}
