// In-process replacement for the IM SDK and its server (YIMClient holds the server): no registry serves them.
package com.youme.imsdk;

/** A private-chat peer with the latest message exchanged and how many of the peer's messages are unread. */
public class ContactsSessionInfo {
    public String strContactID;
    public int iMessageType;
    public String strMessageContent;
    public int iCreateTime;
    public int iNotReadMsgNum;
}
