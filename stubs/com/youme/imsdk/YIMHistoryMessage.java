// In-process replacement for the IM SDK and its server (YIMClient holds the server): no registry serves them.
package com.youme.imsdk;

import java.util.ArrayList;

/** One page of a conversation's history; remain counts the messages beyond it in the queried direction. */
public class YIMHistoryMessage {
    public String targetID;
    public int remain;
    public ArrayList<YIMHistoryMessageBody> messageList = new ArrayList<>();

    YIMHistoryMessage(String targetID) {
        this.targetID = targetID;
    }
}
