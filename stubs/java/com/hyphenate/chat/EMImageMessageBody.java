// Stand-in for the chat SDK, written for this project: an image message's file.
package com.hyphenate.chat;

import java.io.File;

public class EMImageMessageBody extends EMMessageBody {
    private final String localUrl;
    private String remoteUrl = "";

    public EMImageMessageBody(File image) {
        localUrl = image.getAbsolutePath();
    }

    public String getLocalUrl() {
        return localUrl;
    }

    /** Empty until sent; the service keeps files on this device, so the sent copy is the same path. */
    public String getRemoteUrl() {
        return remoteUrl;
    }

    @Override
    void sent() {
        remoteUrl = localUrl;
    }

    @Override
    EMMessageBody copy() {
        EMImageMessageBody body = new EMImageMessageBody(new File(localUrl));
        body.remoteUrl = remoteUrl;
        return body;
    }
}
