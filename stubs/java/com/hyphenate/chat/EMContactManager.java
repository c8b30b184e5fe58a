// Stand-in for the chat SDK, written for this project: the logged-in user's blacklist.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

public class EMContactManager {
    EMContactManager() {
    }

    /** Messages from the user are refused; with both, messages to the user too. */
    public void addUserToBlackList(String username, boolean both) throws HyphenateException {
        ChatServer.block(owner(), username, both);
    }

    public void removeUserFromBlackList(String username) throws HyphenateException {
        ChatServer.unblock(owner(), username);
    }

    private static String owner() throws HyphenateException {
        String owner = ChatServer.current();
        if (owner == null) {
            throw new HyphenateException("not logged in");
        }
        return owner;
    }
}
