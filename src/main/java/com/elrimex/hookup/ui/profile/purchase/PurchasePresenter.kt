/*
 * Drives in-app purchases through the Play billing service, which is bound in doInit and released
 * in doExit, alongside server calls for VIP status, orders and account refresh. doPurchase records
 * an event name for the sku and opens the buy flow. doConsume reports that name on success, so it
 * must follow doPurchase. mService is set and cleared only by the connection callbacks, so billing
 * calls made before binding completes see null.
 */
package com.elrimex.hookup.ui.profile.purchase

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.android.vending.billing.IInAppBillingService
import com.elrimex.hookup.R
import com.elrimex.hookup.base.BasePresenter
import com.elrimex.hookup.ext.encrypt
import com.elrimex.hookup.ext.toAccount
import com.elrimex.hookup.http.API
import com.elrimex.hookup.http.ResponseFunc
import com.elrimex.hookup.internal.AccountManager
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.util.UUID

class PurchasePresenter : BasePresenter<PurchaseContract.View>(), PurchaseContract.Presenter {

    companion object {
        const val PURCHASE_REQUEST = 10382
    }

    private var mService: IInAppBillingService? = null

    private var mEvent: String = "SUCCESS_LEVEL_3_12"

    private val mServiceConnection = object : ServiceConnection {

        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            mService = IInAppBillingService.Stub.asInterface(binder)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            mService = null
        }
    }


    override fun doInit(context: PurchaseActivity) {
        val intent = Intent().apply {
            action = "com.android.vending.billing.InAppBillingService.BIND"
            `package` = "com.android.vending"
        }
        context.bindService(intent, mServiceConnection, 1)
    }

    override fun doExit(context: PurchaseActivity) {
        // Skipped when mService is null, so nothing is unbound if binding never completed or the
        // service has disconnected.
        if (mService != null) {
            context.unbindService(mServiceConnection)
        }
    }

    /**
     * Errors do not go to onError here. Their message is passed to onQueryResult, which leaves
     * vipStatus null.
     */
    override fun doQuery() {
        API.instance.getVipStatus(AccountManager.get()?.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(ResponseFunc())
                .subscribe(
                        { view?.onQueryResult(vipStatus = it) },
                        { view?.onQueryResult(message = it.message) }
                )
    }

    override fun doPurchase(context: PurchaseActivity, sku: String) {
        // Maps the sku to the event name that doConsume reports later. For example, level_2_3
        // gives SUCCESS_LEVEL_2_03, and any unlisted sku, such as level_3_1, gives
        // SUCCESS_LEVEL_3_12.
        mEvent = when (sku) {
            "level_1_1" -> "SUCCESS_LEVEL_1_01"
            "level_1_3" -> "SUCCESS_LEVEL_1_03"
            "level_1_12" -> "SUCCESS_LEVEL_1_12"
            "level_2_1" -> "SUCCESS_LEVEL_2_01"
            "level_2_3" -> "SUCCESS_LEVEL_2_03"
            "level_2_12" -> "SUCCESS_LEVEL_2_12"
            "level_3_3" -> "SUCCESS_LEVEL_3_03"
            "level_3_12" -> "SUCCESS_LEVEL_3_12"
            else -> "SUCCESS_LEVEL_3_12"
        }

        val token = UUID.randomUUID().toString().trim()
        // A null service yields a null bundle, and a bundle without BUY_INTENT yields a null
        // PendingIntent. In both cases the !! below throws.
        val buyIntent = mService?.getBuyIntent(3, context.packageName, sku, "inapp", token)
        val pendingIntent = buyIntent?.getParcelable<PendingIntent>("BUY_INTENT")
        try {
            // The result comes back to the activity's onActivityResult under PURCHASE_REQUEST. Any
            // exception, including the null cases above, becomes an onError carrying the
            // purchase-failed text.
            context.startIntentSenderForResult(pendingIntent!!.intentSender, PURCHASE_REQUEST, Intent(), 0, 0, 0)
        } catch (e: Exception) {
            view?.onError(Throwable(context.getString(R.string.text_purchase_info_failed)))
        }
    }

    override fun doConsume(packageName: String, token: String) {
        Observable.just(mService?.consumePurchase(3, packageName, token))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            // Only response code 0 counts as success. A null service gives null,
                            // which is reported as an error with the message "null". Any other
                            // code is reported as its number in text.
                            if (it == null || it != 0)
                                view?.onError(Throwable(it.toString()))
                            else
                                view?.onConsumeSuccess(mEvent)
                        },
                        { view?.onError(it) }
                )
    }

    override fun doCreate(vipType: String, price: Double, days: Int) {
        // Passes the current account id, or null if there is none, and delivers the server's
        // returned order id to onCreateSuccess.
        API.instance.createOrder(AccountManager.get()?.id, vipType, price, days)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(ResponseFunc())
                .subscribe(
                        { view?.onCreateSuccess(it) },
                        { view?.onError(it) }
                )
    }

    override fun doUpdate(orderId: String, price: Double) {
        // The signature is the encrypted order string with a salt appended
        API.instance.purchase(orderId, price, "orderNo=$orderId&payMoney=${price}SIGN_SALT_PLACEHOLDER".encrypt())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(ResponseFunc())
                .subscribe(
                        { view?.onUpdateSuccess() },
                        { view?.onError(it) }
                )
    }

    override fun doRefresh() {
        API.instance.refreshAccount(AccountManager.get()?.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(ResponseFunc())
                .subscribe(
                        { view?.onRefreshSuccess(it.toAccount()) },
                        { view?.onError(it) }
                )
    }


}
