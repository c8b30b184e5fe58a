/*
 * Application entry point that starts the app's managers, registers the status broadcast receiver,
 * and creates notification channels on newer Android versions. It then starts the Hyphenate chat
 * client and Umeng analytics. As the chat client's connection listener, it turns each connect or
 * disconnect into a STATUS_LISTEN broadcast whose boolean "data" extra is true or false.
 * Components that register for that action can follow the connection state without holding a chat
 * listener themselves.
 */
package com.elrimex.hookup

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.support.multidex.MultiDexApplication

import com.hyphenate.EMConnectionListener
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMOptions
import com.elrimex.hookup.internal.AccountManager
import com.elrimex.hookup.ext.Const
import com.elrimex.hookup.internal.ConversationManager
import com.elrimex.hookup.internal.MessageReceiver
import com.elrimex.hookup.internal.VisitorManager
import com.umeng.analytics.MobclickAgent

class Hookup : MultiDexApplication(), EMConnectionListener {

    override fun onCreate() {
        super.onCreate()
        AccountManager.init(this)
        VisitorManager.init(this)
        ConversationManager.init(this)
        // MessageReceiver listens before the chat client starts, so the first onConnected reaches it.
        registerReceiver(MessageReceiver(), IntentFilter(Const.CMD_STATUS_LISTEN).apply { addAction(Const.CMD_STATUS_APP) })
        // NotificationChannel exists only from API 26, so older devices skip this step and get no
        // channels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager::class.java).createNotificationChannels(listOf(
                    NotificationChannel(Const.APP_NOTIFICATION_CHANNEL_MESSAGE, getString(R.string.channel_message), NotificationManager.IMPORTANCE_HIGH),
                    NotificationChannel(Const.APP_NOTIFICATION_CHANNEL_VISITOR, getString(R.string.channel_visitor), NotificationManager.IMPORTANCE_DEFAULT)))
        }
        EMClient.getInstance().init(this, EMOptions())
        EMClient.getInstance().setDebugMode(false)
        // Registration comes after init, so callbacks fire only once the client is set up.
        EMClient.getInstance().addConnectionListener(this)
        MobclickAgent.setDebugMode(false)
        MobclickAgent.openActivityDurationTrack(false)
        MobclickAgent.enableEncrypt(true)
    }

    override fun onTerminate() {
        super.onTerminate()
        // The listener is removed only here, so until then it stays attached for the life of the
        // process.
        EMClient.getInstance().removeConnectionListener(this)
    }

    override fun onConnected() {
        sendBroadcast(Intent("com.elrimex.hookup.STATUS_LISTEN")
                .putExtra("data", true))
    }

    /**
     * errorCode is ignored: every disconnect cause sends the same false value.
     */
    override fun onDisconnected(errorCode: Int) {
        sendBroadcast(Intent("com.elrimex.hookup.STATUS_LISTEN")
                .putExtra("data", false))
    }
}
