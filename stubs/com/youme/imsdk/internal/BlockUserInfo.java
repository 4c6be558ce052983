// In-process replacement for the IM SDK and its server (YIMClient holds the server): no registry serves them.
package com.youme.imsdk.internal;

/** The user that a block or unblock request was about, and which of the two it was. */
public class BlockUserInfo {
    private final String userID;
    private final boolean block;

    public BlockUserInfo(String userID, boolean block) {
        this.userID = userID;
        this.block = block;
    }

    public String getUserID() {
        return userID;
    }

    public boolean getBlock() {
        return block;
    }
}
