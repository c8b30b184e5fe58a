// Stand-in for the chat SDK, written for this project: one user's messages with one peer.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    public enum EMConversationType { Chat }

    /** How many of the latest messages getAllMessages holds, like a first page loaded in memory. */
    private static final int PAGE = 20;

    private final List<EMMessage> messages = new ArrayList<>();

    EMConversation() {
    }

    /** Adds a message once; a resent message keeps its place. */
    void add(EMMessage message) {
        synchronized (ChatServer.class) {
            if (!messages.contains(message)) {
                messages.add(message);
            }
        }
    }

    /** A copy of the messages from index start on, oldest first. */
    List<EMMessage> messages(int start) {
        synchronized (ChatServer.class) {
            return new ArrayList<>(messages.subList(Math.max(0, start), messages.size()));
        }
    }

    /** The latest messages, oldest first. */
    public List<EMMessage> getAllMessages() {
        synchronized (ChatServer.class) {
            return messages(messages.size() - PAGE);
        }
    }

    /** Up to pageSize messages older than startMsgId, oldest first; none for an unknown id. */
    public List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        synchronized (ChatServer.class) {
            int end = 0;
            while (end < messages.size() && !messages.get(end).getMsgId().equals(startMsgId)) {
                end++;
            }
            if (end == messages.size()) {
                return new ArrayList<>();
            }
            return new ArrayList<>(messages.subList(Math.max(0, end - pageSize), end));
        }
    }

    public void markAllMessagesAsRead() {
        synchronized (ChatServer.class) {
            for (EMMessage message : messages) {
                message.unread = false;
            }
        }
    }

    public int getUnreadMsgCount() {
        synchronized (ChatServer.class) {
            int count = 0;
            for (EMMessage message : messages) {
                if (message.unread) {
                    count++;
                }
            }
            return count;
        }
    }
}
