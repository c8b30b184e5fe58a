// Stand-in for the chat SDK, written for this project: the in-process chat service behind EMClient.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps the registered users and passwords, each user's conversations, blacklists and the
 * messages not yet handed to the listeners of this device, and who is logged in here. One per
 * class loader; every access holds the class lock.
 */
public final class ChatServer {
    static final int ERROR_INVALID_USER = 1;
    static final int ERROR_NOT_LOGGED_IN = 2;
    static final int ERROR_UNKNOWN_RECIPIENT = 3;
    static final int ERROR_BLOCKED = 4;

    /** Runs logins and send reports off the caller's thread, one at a time. */
    static final ExecutorService WORKER = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "chat-worker");
        thread.setDaemon(true);
        return thread;
    });

    private static final Map<String, String> users = new HashMap<>();
    private static final Map<String, Map<String, EMConversation>> conversations = new HashMap<>();
    /** Owner, then blocked user, then whether the owner's messages to that user are blocked too. */
    private static final Map<String, Map<String, Boolean>> blacklists = new HashMap<>();
    private static final Map<String, List<EMMessage>> pending = new HashMap<>();
    private static String current;

    private ChatServer() {
    }

    public static synchronized void register(String user, String password) {
        users.put(user, password);
    }

    /** Sends a message as another user, the same way EMChatManager.sendMessage does. */
    public static void sendAs(String from, EMMessage message) {
        send(from, message);
    }

    /** All messages in owner's conversation with peer, oldest first. */
    public static synchronized List<EMMessage> conversation(String owner, String peer) {
        EMConversation conversation = conversation(owner, peer, false);
        return conversation == null ? new ArrayList<>() : conversation.messages(0);
    }

    public static void reset() {
        synchronized (ChatServer.class) {
            users.clear();
            conversations.clear();
            blacklists.clear();
            pending.clear();
            current = null;
        }
        EMClient.getInstance().storeLogin(null);
    }

    static synchronized boolean login(String user, String password) {
        if (user == null || password == null || !password.equals(users.get(user))) {
            return false;
        }
        current = user;
        return true;
    }

    /** Logs out and returns who was logged in, or null. */
    static synchronized String logout() {
        String user = current;
        current = null;
        return user;
    }

    /** A login kept from an earlier run connects again while the user still exists. */
    static synchronized boolean resume(String user) {
        current = user != null && users.containsKey(user) ? user : null;
        return current != null;
    }

    static synchronized String current() {
        return current;
    }

    static synchronized EMConversation conversation(String owner, String peer, boolean create) {
        Map<String, EMConversation> own = conversations.get(owner);
        if (own == null) {
            if (!create) {
                return null;
            }
            own = new HashMap<>();
            conversations.put(owner, own);
        }
        EMConversation conversation = own.get(peer);
        if (conversation == null && create) {
            conversation = new EMConversation();
            own.put(peer, conversation);
        }
        return conversation;
    }

    static synchronized void deleteConversation(String owner, String peer) {
        Map<String, EMConversation> own = conversations.get(owner);
        if (own != null) {
            own.remove(peer);
        }
    }

    static synchronized int unreadCount(String owner) {
        int count = 0;
        Map<String, EMConversation> own = conversations.get(owner);
        if (own != null) {
            for (EMConversation conversation : own.values()) {
                count += conversation.getUnreadMsgCount();
            }
        }
        return count;
    }

    static synchronized void markAllAsRead(String owner) {
        Map<String, EMConversation> own = conversations.get(owner);
        if (own != null) {
            for (EMConversation conversation : own.values()) {
                conversation.markAllMessagesAsRead();
            }
        }
    }

    static synchronized void block(String owner, String user, boolean both) {
        Map<String, Boolean> list = blacklists.get(owner);
        if (list == null) {
            list = new HashMap<>();
            blacklists.put(owner, list);
        }
        list.put(user, both);
    }

    static synchronized void unblock(String owner, String user) {
        Map<String, Boolean> list = blacklists.get(owner);
        if (list != null) {
            list.remove(user);
        }
    }

    /** Takes the messages waiting for the user logged in here. */
    static synchronized List<EMMessage> takePending() {
        List<EMMessage> waiting = current == null ? null : pending.remove(current);
        return waiting == null ? Collections.<EMMessage>emptyList() : waiting;
    }

    /**
     * Stamps and stores the message, gives the recipient a copy (kept for this device's listeners
     * until handed over) and reports the outcome through the message's callback on the worker.
     */
    static void send(String from, EMMessage message) {
        int code = 0;
        String error = null;
        boolean here = false;
        synchronized (ChatServer.class) {
            message.stamp(from);
            String to = message.getTo();
            boolean cmd = message.getType() == EMMessage.Type.CMD;
            if (from == null || !users.containsKey(from)) {
                code = ERROR_NOT_LOGGED_IN;
                error = "not logged in";
            } else if (to == null || !users.containsKey(to)) {
                code = ERROR_UNKNOWN_RECIPIENT;
                error = "unknown recipient " + to;
            } else if (isBlocked(from, to)) {
                code = ERROR_BLOCKED;
                error = "blocked by " + to;
            }
            if (code != ERROR_NOT_LOGGED_IN && to != null && !cmd) {
                conversation(from, to, true).add(message);
            }
            if (error == null) {
                if (message.getBody() != null) {
                    message.getBody().sent();
                }
                EMMessage copy = message.received();
                if (!cmd) {
                    conversation(to, from, true).add(copy);
                }
                List<EMMessage> waiting = pending.get(to);
                if (waiting == null) {
                    waiting = new ArrayList<>();
                    pending.put(to, waiting);
                }
                waiting.add(copy);
                here = to.equals(current);
            }
            message.setStatus(error == null ? EMMessage.Status.SUCCESS : EMMessage.Status.FAIL);
        }
        EMCallBack callback = message.callback();
        if (callback != null) {
            int failure = code;
            String text = error;
            WORKER.execute(() -> {
                if (text == null) {
                    callback.onSuccess();
                } else {
                    callback.onError(failure, text);
                }
            });
        }
        if (here) {
            EMClient.getInstance().chatManager().deliverLater();
        }
    }

    private static boolean isBlocked(String from, String to) {
        Map<String, Boolean> theirs = blacklists.get(to);
        Map<String, Boolean> mine = blacklists.get(from);
        return (theirs != null && theirs.containsKey(from)) || (mine != null && Boolean.TRUE.equals(mine.get(to)));
    }
}
