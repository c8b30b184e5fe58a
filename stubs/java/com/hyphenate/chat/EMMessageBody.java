// Stand-in for the chat SDK, written for this project: the content of a message.
package com.hyphenate.chat;

public abstract class EMMessageBody {
    /** The body the recipient gets; bodies without files are shared as they are. */
    EMMessageBody copy() {
        return this;
    }

    /** Called once the sender's message went out. */
    void sent() {
    }
}
