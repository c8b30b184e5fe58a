// Stand-in for the chat SDK, written for this project: one chat message with its attributes and send state.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.exceptions.HyphenateException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One chat message kept only in memory. The factories set its type, body and recipient. stamp
 * marks a message going out as INPROGRESS, with the sender and a fresh time. received builds the
 * recipient's own copy, with a copied body, the same attributes, RECEIVE direction, SUCCESS status
 * and the unread flag set. Attributes hold only strings, ints and booleans. The int getters accept
 * only values stored as Integer, so a boolean or the string "5" gives the default or an exception.
 */
public class EMMessage {
    public enum Type { TXT, IMAGE, VOICE, CMD }

    public enum Direct { SEND, RECEIVE }

    public enum Status { SUCCESS, FAIL, INPROGRESS, CREATE }

    private static final AtomicLong SEQUENCE = new AtomicLong();

    private final Type type;
    private final Map<String, Object> attributes = new HashMap<>();
    /**
     * The id is "m" plus a counter for the whole process, so ids are unique only within one run,
     * and the recipient's copy keeps the sender's id.
     */
    private String msgId = "m" + SEQUENCE.incrementAndGet();
    private String from;
    private String to;
    private long msgTime = System.currentTimeMillis();
    private EMMessageBody body;
    private Direct direct = Direct.SEND;
    private volatile Status status = Status.CREATE;
    private EMCallBack callback;
    /** Only received messages start unread. */
    boolean unread;

    private EMMessage(Type type) {
        this.type = type;
    }

    public static EMMessage createSendMessage(Type type) {
        return new EMMessage(type);
    }

    public static EMMessage createTxtSendMessage(String content, String to) {
        return create(Type.TXT, new EMTextMessageBody(content), to);
    }

    /** Images go out as they are, so sendOriginal changes nothing here. */
    public static EMMessage createImageSendMessage(String path, boolean sendOriginal, String to) {
        return create(Type.IMAGE, new EMImageMessageBody(new File(path)), to);
    }

    public static EMMessage createVoiceSendMessage(String path, int length, String to) {
        return create(Type.VOICE, new EMVoiceMessageBody(new File(path), length), to);
    }

    private static EMMessage create(Type type, EMMessageBody body, String to) {
        EMMessage message = new EMMessage(type);
        message.body = body;
        message.to = to;
        return message;
    }

    /** Stamps a message going out from the given user. */
    void stamp(String from) {
        this.from = from;
        msgTime = System.currentTimeMillis();
        direct = Direct.SEND;
        status = Status.INPROGRESS;
    }

    /** The copy the recipient gets. */
    EMMessage received() {
        EMMessage copy = new EMMessage(type);
        copy.msgId = msgId;
        copy.from = from;
        copy.to = to;
        copy.msgTime = msgTime;
        copy.body = body == null ? null : body.copy();
        copy.attributes.putAll(attributes);
        copy.direct = Direct.RECEIVE;
        copy.status = Status.SUCCESS;
        copy.unread = true;
        return copy;
    }

    void setStatus(Status status) {
        this.status = status;
    }

    EMCallBack callback() {
        return callback;
    }

    /** A null value is kept as an empty string, as attributes travel as text. */
    public void setAttribute(String key, String value) {
        attributes.put(key, value == null ? "" : value);
    }

    public void setAttribute(String key, int value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, boolean value) {
        attributes.put(key, value);
    }

    public String getStringAttribute(String key) throws HyphenateException {
        Object value = attributes.get(key);
        if (value == null) {
            throw new HyphenateException("attribute " + key + " not found");
        }
        return value.toString();
    }

    public String getStringAttribute(String key, String defaultValue) {
        Object value = attributes.get(key);
        return value == null ? defaultValue : value.toString();
    }

    public int getIntAttribute(String key) throws HyphenateException {
        Object value = attributes.get(key);
        if (!(value instanceof Integer)) {
            throw new HyphenateException("int attribute " + key + " not found");
        }
        return (Integer) value;
    }

    public int getIntAttribute(String key, int defaultValue) {
        Object value = attributes.get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    /** The other side of the chat. */
    public String getUserName() {
        return direct == Direct.SEND ? to : from;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public String getMsgId() {
        return msgId;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public void addBody(EMMessageBody body) {
        this.body = body;
    }

    public Type getType() {
        return type;
    }

    public Direct direct() {
        return direct;
    }

    public Status status() {
        return status;
    }

    public void setMessageStatusCallback(EMCallBack callback) {
        this.callback = callback;
    }
}
