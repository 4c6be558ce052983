// In-process replacement for the IM SDK and its server (YIMClient holds the server): no registry serves them.
package com.youme.imsdk;

/** A message as the server keeps it; messageBody is a YIMMessageBodyText, ...Audio or ...File by messageType (1, 5, 7). */
public class YIMMessage {
    private final long messageID;
    private final String senderID;
    private final String receiveID;
    private final int chatType;
    private final int messageType;
    private final Object messageBody;
    int createTime;
    boolean read;
    /** The uploaded file or recording, null for a text message. */
    byte[] content;

    YIMMessage(long messageID, String senderID, String receiveID, int chatType, int messageType, Object messageBody) {
        this.messageID = messageID;
        this.senderID = senderID;
        this.receiveID = receiveID;
        this.chatType = chatType;
        this.messageType = messageType;
        this.messageBody = messageBody;
    }

    public long getMessageID() {
        return messageID;
    }

    public String getSenderID() {
        return senderID;
    }

    public String getReceiveID() {
        return receiveID;
    }

    public int getChatType() {
        return chatType;
    }

    public int getMessageType() {
        return messageType;
    }

    public Object getMessageBody() {
        return messageBody;
    }

    public int getCreateTime() {
        return createTime;
    }

    /** Locations are not sent, so no distance is known. */
    public int getDistance() {
        return 0;
    }
}
