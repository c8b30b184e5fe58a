// Stand-in for the chat SDK, written for this project: a voice message's file and length.
package com.hyphenate.chat;

import java.io.File;

public class EMVoiceMessageBody extends EMMessageBody {
    private final String localUrl;
    private final int length;
    private String remoteUrl = "";

    public EMVoiceMessageBody(File voice, int length) {
        localUrl = voice.getAbsolutePath();
        this.length = length;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    /** Empty until sent; the service keeps files on this device, so the sent copy is the same path. */
    public String getRemoteUrl() {
        return remoteUrl;
    }

    /** Length in seconds. */
    public int getLength() {
        return length;
    }

    @Override
    void sent() {
        remoteUrl = localUrl;
    }

    @Override
    EMMessageBody copy() {
        EMVoiceMessageBody body = new EMVoiceMessageBody(new File(localUrl), length);
        body.remoteUrl = remoteUrl;
        return body;
    }
}
