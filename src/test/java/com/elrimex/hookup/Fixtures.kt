package com.elrimex.hookup

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.view.View
import com.android.vending.billing.IInAppBillingService
import com.elrimex.hookup.bean.Account
import com.elrimex.hookup.ext.Const
import com.elrimex.hookup.http.API
import com.elrimex.hookup.http.ResponseFunc
import com.elrimex.hookup.internal.AccountManager
import com.elrimex.hookup.server.Backend
import com.elrimex.hookup.server.UnpaidBilling
import com.elrimex.hookup.ui.profile.purchase.PurchaseActivity
import com.elrimex.hookup.ui.profile.purchase.PurchasePresenter
import com.elrimex.picker.ImagePicker
import com.google.gson.Gson
import com.hyphenate.EMCallBack
import com.hyphenate.chat.ChatServer
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMCmdMessageBody
import com.hyphenate.chat.EMMessage
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File

/**
 * What the tests share: the backend stand-in, users made through it, the host's location fix, and
 * waiting for the work that the app hands to background threads.
 */
object Fixtures {

    /** Call first in every test: the app's API is pointed at the backend stand-in once per sandbox. */
    fun start(): Backend {
        val backend = Backend.shared()
        val fix = Location(LocationManager.NETWORK_PROVIDER).apply {
            latitude = 39.90; longitude = 116.40; time = System.currentTimeMillis()
        }
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)).apply {
            setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
            setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix)
        }
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 0) }
        return backend
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Idles the main looper until [done] holds: Rx, doAsync and the chat service hand results there. */
    fun waitFor(what: String, timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    /** A user made on the backend as sign-up makes one, near the host's fix; the app's account stays. */
    fun newUser(gender: Int, longitude: Double? = 116.41, latitude: Double? = 39.91): Account {
        val created = API.instance.signUp(gender, longitude, latitude).map(ResponseFunc()).toBlocking().first()!!
        return signIn(created["accountNumber"].asString, created["accountPassword"].asString)
    }

    /** The account as the backend has it now, with a token. */
    fun signIn(userId: String, password: String): Account {
        val json = API.instance.signIn(userId, password).map(ResponseFunc()).toBlocking().first()!!
        return Gson().fromJson(json["accountDto"], Account::class.java).apply { token = json["token"].asString }
    }

    /** Sets profile fields of [account] on the backend, as the edit screens do, and returns it anew. */
    fun profile(account: Account, nick: String? = null, age: Int? = null, height: Int? = null,
                weight: Int? = null, constellation: Int? = null, income: String? = null): Account {
        API.instance.update(account.id, nick = nick, age = age, height = height, weight = weight,
                constellation = constellation, income = income).map(ResponseFunc()).toBlocking().first()
        return signIn(account.userId, account.password)
    }

    /** Makes [account] the app's signed-in user, logged in to chat, as sign-in leaves the app. */
    fun signInApp(account: Account): Account {
        AccountManager.save(account)
        var connected = false
        EMClient.getInstance().login(account.chatId, account.chatPassword, object : EMCallBack {
            override fun onSuccess() { connected = true }
            override fun onError(code: Int, error: String?) = throw AssertionError(error)
            override fun onProgress(progress: Int, status: String?) {}
        })
        waitFor("chat login") { connected }
        return account
    }

    /** A real PNG in the cache folder, as the picker would hand it over. */
    fun image(name: String): File = File(RuntimeEnvironment.getApplication().cacheDir, "$name.png").apply {
        outputStream().use {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
                    .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
    }

    /** The image picker's answer, as it comes with result code ImagePicker.RESULT_CODE_ITEMS. */
    fun picked(vararg files: File) = Intent().putStringArrayListExtra(ImagePicker.EXTRA_RESULT_ITEMS, ArrayList(files.map { it.path }))

    /** [visitor], shown as [nick], tells [host] of a visit with the "guest" command that a detail screen sends. */
    fun visit(visitor: Account, nick: String, host: Account) = ChatServer.sendAs(visitor.chatId,
            EMMessage.createSendMessage(EMMessage.Type.CMD).apply {
                addBody(EMCmdMessageBody("guest"))
                setAttribute("accountid", visitor.id.toString()); setAttribute("nickName", nick)
                setAttribute("headPic", ""); setAttribute("other", "25 years"); setAttribute("vip", visitor.vipType)
                setTo(host.chatId)
            })

    /** Buys VIP [level] (1 to 3) on the purchase screen, with billing answering paid. */
    fun becomeVip(level: Int) {
        UnpaidBilling.bind(RuntimeEnvironment.getApplication(), PaidBilling())
        val controller = Robolectric.buildActivity(PurchaseActivity::class.java,
                Intent().putExtra("event", Const.FROM_VIEW_PURCHASE)).setup()
        val activity = controller.get()
        idle()
        activity.findViewById<View>(listOf(R.id.ll_1, R.id.ll_2, R.id.ll_3)[level - 1]).performClick()
        activity.findViewById<View>(R.id.tv_purchase).performClick()
        waitFor("the buy intent") { shadowOf(activity).lastIntentSenderRequest != null }
        shadowOf(activity).nextStartedActivity // the store's buy screen, which the buy intent opened
        val data = "{\"packageName\":\"${activity.packageName}\",\"purchaseToken\":\"token\"}"
        shadowOf(activity).callOnActivityResult(PurchasePresenter.PURCHASE_REQUEST, Activity.RESULT_OK,
                Intent().putExtra("INAPP_PURCHASE_DATA", data))
        waitFor("VIP level $level") { AccountManager.get()!!.vipType == "100$level" }
        controller.pause().stop().destroy()
    }

    /** Billing as a paid purchase answers it: only tests use this. */
    class PaidBilling : IInAppBillingService.Stub() {
        override fun getBuyIntent(apiVersion: Int, packageName: String, sku: String, type: String, developerPayload: String) =
                Bundle().apply {
                    putInt("RESPONSE_CODE", 0)
                    putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                            Intent(), PendingIntent.FLAG_IMMUTABLE))
                }

        override fun consumePurchase(apiVersion: Int, packageName: String, purchaseToken: String) = 0
    }
}
