// In-process replacement for the IM SDK and its server (YIMClient holds the server): no registry serves them.
package com.youme.imsdk.internal;

/** What the server answers to a sent message. Rooms here never forbid anyone, so no ban is reported. */
public class SendMessage {
    private final long messageID;
    private final int sendTime;

    public SendMessage(long messageID, int sendTime) {
        this.messageID = messageID;
        this.sendTime = sendTime;
    }

    public long getMessageID() {
        return messageID;
    }

    public int getSendTime() {
        return sendTime;
    }

    public boolean getIsForbidRoom() {
        return false;
    }

    public int getReasonType() {
        return 0;
    }

    public long getEndTime() {
        return 0;
    }
}
