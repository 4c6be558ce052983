// In-process replacement for the IM SDK and its server (YIMClient holds the server): no registry serves them.
package com.youme.imsdk;

/** Body of a voice message (type 5). Speech recognition is not rebuilt, so text stays empty. */
public class YIMMessageBodyAudio {
    private final String param;
    int audioTime;
    String localPath = "";

    YIMMessageBodyAudio(String param) {
        this.param = param;
    }

    public String getText() {
        return "";
    }

    public String getParam() {
        return param;
    }

    public int getAudioTime() {
        return audioTime;
    }

    /** Empty for the receiver until it downloads the recording. */
    public String getLocalPath() {
        return localPath;
    }
}
