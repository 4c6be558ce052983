// In-process replacement for the IM SDK and its server (YIMClient holds the server): no registry serves them.
package com.youme.imsdk;

/** A stored message as history hands it out, with what its body carries for its type. */
public class YIMHistoryMessageBody {
    private final YIMMessage message;
    private String text;
    private String param;
    private int duration;
    private String localPath;
    private String fileName;
    private int fileType;
    private long fileSize;
    private String fileExtension;

    YIMHistoryMessageBody(YIMMessage message) {
        this.message = message;
        Object body = message.getMessageBody();
        if (body instanceof YIMMessageBodyText) {
            text = ((YIMMessageBodyText) body).getMessageContent();
            param = ((YIMMessageBodyText) body).getAttachParam();
        } else if (body instanceof YIMMessageBodyAudio) {
            YIMMessageBodyAudio audio = (YIMMessageBodyAudio) body;
            text = audio.getText();
            param = audio.getParam();
            duration = audio.getAudioTime();
            fileSize = message.content.length;
            localPath = audio.getLocalPath();
        } else if (body instanceof YIMMessageBodyFile) {
            YIMMessageBodyFile file = (YIMMessageBodyFile) body;
            param = file.getExtParam();
            localPath = file.getLocalPath();
            fileName = file.getFileName();
            fileType = file.getFileType();
            fileSize = file.getFileSize();
            fileExtension = file.getFileExtension();
        }
    }

    public long getMessageID() {
        return message.getMessageID();
    }

    public String getSenderID() {
        return message.getSenderID();
    }

    public String getReceiveID() {
        return message.getReceiveID();
    }

    public int getChatType() {
        return message.getChatType();
    }

    public int getMessageType() {
        return message.getMessageType();
    }

    public int getCreateTime() {
        return message.getCreateTime();
    }

    public String getText() {
        return text;
    }

    public String getVoiceToText() {
        return text;
    }

    public String getParam() {
        return param;
    }

    public int getDuration() {
        return duration;
    }

    /** Custom messages are never sent through this replacement, so there is no custom content. */
    public String getCustomMesssageContent() {
        return "";
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getFileName() {
        return fileName;
    }

    public int getFileType() {
        return fileType;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFileExtension() {
        return fileExtension;
    }
}
