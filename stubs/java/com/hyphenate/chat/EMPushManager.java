// Stand-in for the chat SDK, written for this project: push settings (there are no pushes in-process).
package com.hyphenate.chat;

public class EMPushManager {
    EMPushManager() {
    }

    /** Nothing is pushed here, so the name is only accepted while logged in. */
    public boolean updatePushNickname(String nickname) {
        return ChatServer.current() != null;
    }
}
