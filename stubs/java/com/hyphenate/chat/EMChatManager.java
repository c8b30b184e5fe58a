// Stand-in for the chat SDK, written for this project: sending, conversations and message listeners of the logged-in user.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    EMChatManager() {
    }

    /** Stores the message at once; its status callback runs on the chat worker thread. */
    public void sendMessage(EMMessage message) {
        ChatServer.send(ChatServer.current(), message);
    }

    /** Messages that waited for a listener are handed over on the main thread. */
    public void addMessageListener(EMMessageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        deliverLater();
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    public EMConversation getConversation(String id) {
        return getConversation(id, EMConversation.EMConversationType.Chat, true);
    }

    /** While nobody is logged in, a created conversation is an empty one that is not kept. */
    public EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        String owner = ChatServer.current();
        if (owner == null) {
            return createIfNotExists ? new EMConversation() : null;
        }
        return ChatServer.conversation(owner, id, createIfNotExists);
    }

    public void deleteConversation(String id, boolean deleteMessages) {
        String owner = ChatServer.current();
        if (owner != null) {
            ChatServer.deleteConversation(owner, id);
        }
    }

    public int getUnreadMessageCount() {
        String owner = ChatServer.current();
        return owner == null ? 0 : ChatServer.unreadCount(owner);
    }

    public void markAllConversationsAsRead() {
        String owner = ChatServer.current();
        if (owner != null) {
            ChatServer.markAllAsRead(owner);
        }
    }

    void clearListeners() {
        listeners.clear();
    }

    /** Posts the hand-over of the logged-in user's waiting messages to the main thread. */
    void deliverLater() {
        EMClient.onMain(this::deliver);
    }

    /** Waiting messages stay until some listener can take them. */
    private void deliver() {
        if (listeners.isEmpty()) {
            return;
        }
        List<EMMessage> chat = new ArrayList<>();
        List<EMMessage> cmd = new ArrayList<>();
        for (EMMessage message : ChatServer.takePending()) {
            (message.getType() == EMMessage.Type.CMD ? cmd : chat).add(message);
        }
        for (EMMessageListener listener : listeners) {
            if (!chat.isEmpty()) {
                listener.onMessageReceived(new ArrayList<>(chat));
            }
            if (!cmd.isEmpty()) {
                listener.onCmdMessageReceived(new ArrayList<>(cmd));
            }
        }
    }
}
