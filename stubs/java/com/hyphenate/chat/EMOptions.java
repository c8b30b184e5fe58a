// Stand-in for the chat SDK, written for this project: client options (the defaults are all the app uses).
package com.hyphenate.chat;

public class EMOptions {
}
