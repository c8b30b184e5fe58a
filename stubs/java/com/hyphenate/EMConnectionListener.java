// Stand-in for the chat SDK, written for this project: told on the main thread when the chat connects.
package com.hyphenate;

public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int errorCode);
}
