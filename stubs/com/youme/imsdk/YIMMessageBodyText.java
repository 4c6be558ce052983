// In-process replacement for the IM SDK and its server (YIMClient holds the server): no registry serves them.
package com.youme.imsdk;

/** Body of a text message (type 1). */
public class YIMMessageBodyText {
    private final String messageContent;
    private final String attachParam;

    YIMMessageBodyText(String messageContent, String attachParam) {
        this.messageContent = messageContent;
        this.attachParam = attachParam;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public String getAttachParam() {
        return attachParam;
    }
}
