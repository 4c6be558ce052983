// In-process replacement for the IM SDK and its server (YIMClient holds the server): no registry serves them.
package com.youme.imsdk.internal;

/** What the server answers to a sent voice message, with the sender's recording. */
public class SendVoiceMsgInfo extends SendMessage {
    private final String text;
    private final String localPath;
    private final int audioTime;

    public SendVoiceMsgInfo(long messageID, int sendTime, String text, String localPath, int audioTime) {
        super(messageID, sendTime);
        this.text = text;
        this.localPath = localPath;
        this.audioTime = audioTime;
    }

    public String getText() {
        return text;
    }

    public String getLocalPath() {
        return localPath;
    }

    public int getAudioTime() {
        return audioTime;
    }
}
