// Stand-in for the chat SDK, written for this project: the client's login state and managers.
package com.hyphenate.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Login and logout callbacks run on the chat worker thread; connection and message listeners are
 * called on the main thread. The last login is kept in the app's preferences until logout.
 */
public class EMClient {
    private static final EMClient INSTANCE = new EMClient();
    private static final String PREFERENCES = "hyphenate_standin";
    private static final String KEY_USER = "user";

    private final EMChatManager chatManager = new EMChatManager();
    private final EMContactManager contactManager = new EMContactManager();
    private final EMPushManager pushManager = new EMPushManager();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private volatile Context context;

    private EMClient() {
    }

    public static EMClient getInstance() {
        return INSTANCE;
    }

    /** Starts as a new process: no listeners, and a kept login connects again once init returned. */
    public void init(Context context, EMOptions options) {
        this.context = context.getApplicationContext();
        connectionListeners.clear();
        chatManager.clearListeners();
        if (ChatServer.resume(preferences().getString(KEY_USER, null))) {
            connected();
        }
    }

    public void setDebugMode(boolean debugMode) {
    }

    public void addConnectionListener(EMConnectionListener listener) {
        if (!connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    /** Runs on the chat worker thread; on success the connection listeners hear onConnected. */
    public void login(String user, String password, EMCallBack callback) {
        ChatServer.WORKER.execute(() -> {
            if (!ChatServer.login(user, password)) {
                callback.onError(ChatServer.ERROR_INVALID_USER, "invalid user or password");
                return;
            }
            storeLogin(user);
            connected();
            callback.onSuccess();
        });
    }

    public void logout(boolean unbindToken) {
        logout(unbindToken, null);
    }

    public void logout(boolean unbindToken, EMCallBack callback) {
        String user = ChatServer.logout();
        storeLogin(null);
        if (user != null) {
            onMain(() -> {
                for (EMConnectionListener listener : connectionListeners) {
                    listener.onDisconnected(ChatServer.ERROR_NOT_LOGGED_IN);
                }
            });
        }
        if (callback != null) {
            ChatServer.WORKER.execute(callback::onSuccess);
        }
    }

    public boolean isLoggedInBefore() {
        return context != null && preferences().getString(KEY_USER, null) != null;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMContactManager contactManager() {
        return contactManager;
    }

    public EMPushManager pushManager() {
        return pushManager;
    }

    void storeLogin(String user) {
        if (context != null) {
            SharedPreferences.Editor editor = preferences().edit();
            (user == null ? editor.remove(KEY_USER) : editor.putString(KEY_USER, user)).commit();
        }
    }

    /** onConnected first, then the hand-over of waiting messages, both later on the main thread. */
    private void connected() {
        onMain(() -> {
            for (EMConnectionListener listener : connectionListeners) {
                listener.onConnected();
            }
        });
        chatManager.deliverLater();
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    static void onMain(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
