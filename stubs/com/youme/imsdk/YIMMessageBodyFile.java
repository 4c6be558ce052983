// In-process replacement for the IM SDK and its server (YIMClient holds the server): no registry serves them.
package com.youme.imsdk;

/** Body of a file message (type 7); localPath is the sender's path of the file. */
public class YIMMessageBodyFile {
    private final String fileName;
    private final long fileSize;
    private final String fileExtension;
    private final int fileType;
    private final String extParam;
    private final String localPath;

    YIMMessageBodyFile(String fileName, long fileSize, String fileExtension, int fileType, String extParam, String localPath) {
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.fileExtension = fileExtension;
        this.fileType = fileType;
        this.extParam = extParam;
        this.localPath = localPath;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public int getFileType() {
        return fileType;
    }

    public String getExtParam() {
        return extParam;
    }

    public String getLocalPath() {
        return localPath;
    }
}
