// In-process replacement for the IM SDK and its server: no registry serves them.
package com.youme.imsdk;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.youme.imsdk.callback.YIMEventCallback;
import com.youme.imsdk.internal.BlockUserInfo;
import com.youme.imsdk.internal.SendMessage;
import com.youme.imsdk.internal.SendVoiceMsgInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

/**
 * One device of the IM service. getInstance() is the app's own; a second device is made with the
 * constructor. The server's state is static, one per process, shared by every device. Sign-in,
 * speech recognition, the microphone and the speaker are not rebuilt: passwords and tokens are not
 * checked, a recording is silence as long as it lasted, and playing only checks that the file is
 * there.
 */
public class YIMClient {
    private static final YIMClient INSTANCE = new YIMClient();
    private static final int UPLOAD_CHUNK = 1024;
    private static final int SAMPLE_RATE = 8000;

    // The server: logged-in devices by user, every message by ID, private messages waiting for
    // their receiver, each user's block list, the messages each user deleted from their history,
    // and the reports.
    private static long lastMessageID;
    private static final Map<String, YIMClient> ONLINE = new HashMap<>();
    private static final TreeMap<Long, YIMMessage> MESSAGES = new TreeMap<>();
    private static final Map<String, List<YIMMessage>> QUEUED = new HashMap<>();
    private static final Map<String, ArrayList<String>> BLOCKED = new HashMap<>();
    private static final Map<String, Set<Long>> DELETED = new HashMap<>();
    private static final List<Object[]> REPORTS = new ArrayList<>();

    private Context context;
    private boolean initialised;
    private String userId;
    private YIMEventCallback.KickOffCallback kickOffCallback;
    private YIMEventCallback.MessageEventCallback messageCallback;
    private YIMMessage recording;
    private long recordStart;

    public static YIMClient getInstance() {
        return INSTANCE;
    }

    public int init(Context context, String appKey, String appSecret, int zone) {
        this.context = context;
        initialised = !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(appSecret);
        return initialised ? 0 : 6;
    }

    public void login(String userId, String password, String token, YIMEventCallback.ResultCallback<String> callback) {
        int error = !initialised ? 1 : TextUtils.isEmpty(userId) ? 20 : this.userId != null ? 7 : 0;
        if (error != 0) {
            callback.onFailed(error, userId);
            return;
        }
        YIMClient other = ONLINE.put(userId, this);
        if (other != null) {
            other.userId = null;
            if (other.kickOffCallback != null) {
                other.kickOffCallback.onKickOff();
            }
        }
        this.userId = userId;
        callback.onSuccess(userId);
        List<YIMMessage> queued = QUEUED.remove(userId);
        if (queued != null) {
            queued.forEach(this::deliver);
        }
    }

    public void logout(YIMEventCallback.OperationCallback callback) {
        if (userId == null) {
            callback.onFailed(2);
            return;
        }
        ONLINE.remove(userId);
        userId = null;
        callback.onSuccess();
    }

    public void registerKickOffCallback(YIMEventCallback.KickOffCallback callback) {
        kickOffCallback = callback;
    }

    public void registerMsgEventCallback(YIMEventCallback.MessageEventCallback callback) {
        messageCallback = callback;
    }

    private void deliver(YIMMessage message) {
        if (messageCallback != null) {
            messageCallback.onRecvMessage(message);
        }
    }

    /** Stamps and keeps a message; a private one goes to its receiver's device, or waits for the receiver to log in. */
    private static void send(YIMMessage message) {
        message.createTime = (int) (System.currentTimeMillis() / 1000);
        MESSAGES.put(message.getMessageID(), message);
        if (message.getChatType() != 1) {
            return;
        }
        String receiver = message.getReceiveID();
        if (BLOCKED.getOrDefault(receiver, new ArrayList<>()).contains(message.getSenderID())) {
            deleted(receiver).add(message.getMessageID());
        } else if (ONLINE.containsKey(receiver)) {
            ONLINE.get(receiver).deliver(message);
        } else {
            QUEUED.computeIfAbsent(receiver, k -> new ArrayList<>()).add(message);
        }
    }

    public void sendTextMessage(String receiverID, int chatType, String text, String attachParam,
                                YIMEventCallback.ResultCallback<SendMessage> callback) {
        int error = userId == null ? 2 : TextUtils.isEmpty(receiverID) ? 26 : 0;
        if (error != 0) {
            callback.onFailed(error, new SendMessage(0, 0));
            return;
        }
        YIMMessage message = new YIMMessage(++lastMessageID, userId, receiverID, chatType, 1,
                new YIMMessageBodyText(text, attachParam));
        send(message);
        callback.onSuccess(new SendMessage(message.getMessageID(), message.getCreateTime()));
    }

    public void sendFileWithProgress(String receiverID, int chatType, String filePath, String extra, int fileType,
                                     YIMEventCallback.ResultCallback<SendMessage> callback,
                                     YIMEventCallback.ShowUploadFileProgressCallback progressCallback) {
        File file = new File(filePath);
        int error = userId == null ? 2 : !file.isFile() ? 12 : 0;
        if (error != 0) {
            callback.onFailed(error, new SendMessage(0, 0));
            return;
        }
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(file)) {
            byte[] chunk = new byte[UPLOAD_CHUNK];
            for (int read; (read = in.read(chunk)) > 0; ) {
                content.write(chunk, 0, read);
                progressCallback.onShowUploadFileProgress(100f * content.size() / file.length());
            }
        } catch (IOException e) {
            callback.onFailed(13, new SendMessage(0, 0));
            return;
        }
        if (content.size() == 0) {
            progressCallback.onShowUploadFileProgress(100);
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        YIMMessage message = new YIMMessage(++lastMessageID, userId, receiverID, chatType, 7,
                new YIMMessageBodyFile(name, content.size(), dot < 0 ? "" : name.substring(dot + 1), fileType, extra, filePath));
        message.content = content.toByteArray();
        send(message);
        callback.onSuccess(new SendMessage(message.getMessageID(), message.getCreateTime()));
    }

    public void downloadFile(long messageID, String savePath, YIMEventCallback.DownloadFileCallback callback) {
        YIMMessage message = MESSAGES.get(messageID);
        if (message == null || message.content == null) {
            callback.onDownload(12, null, savePath);
            return;
        }
        try {
            Path target = Paths.get(savePath).toAbsolutePath();
            Files.createDirectories(target.getParent());
            Files.write(target, message.content);
        } catch (IOException e) {
            callback.onDownload(36, message, savePath);
            return;
        }
        if (message.getMessageBody() instanceof YIMMessageBodyAudio) {
            ((YIMMessageBodyAudio) message.getMessageBody()).localPath = savePath;
        }
        callback.onDownload(0, message, savePath);
    }

    public void downloadAudioMessage(long messageID, String savePath, YIMEventCallback.DownloadFileCallback callback) {
        downloadFile(messageID, savePath, callback);
    }

    public MessageSendStatus startRecordAudioMessage(String receiverID, int chatType, String extra,
                                                     boolean translate, boolean flag) {
        if (userId == null || recording != null) {
            return new MessageSendStatus(userId == null ? 2 : 2007, 0);
        }
        recording = new YIMMessage(++lastMessageID, userId, receiverID, chatType, 5, new YIMMessageBodyAudio(extra));
        recordStart = SystemClock.elapsedRealtime();
        return new MessageSendStatus(0, recording.getMessageID());
    }

    public void stopAndSendAudioMessage(YIMEventCallback.AudioMsgEventCallback callback) {
        if (recording == null) {
            callback.onSendAudioMessageStatus(2016, new SendVoiceMsgInfo(0, 0, "", "", 0));
            return;
        }
        YIMMessage message = recording;
        recording = null;
        long millis = SystemClock.elapsedRealtime() - recordStart;
        YIMMessageBodyAudio body = (YIMMessageBodyAudio) message.getMessageBody();
        body.audioTime = (int) (millis / 1000);
        message.content = silentWav(millis);
        File wav = new File(context.getCacheDir(), message.getMessageID() + ".wav");
        try {
            Files.write(wav.toPath(), message.content);
        } catch (IOException e) {
            callback.onSendAudioMessageStatus(2024, new SendVoiceMsgInfo(message.getMessageID(), 0, "", "", 0));
            return;
        }
        callback.onStartSendAudioMessage(message.getMessageID(), 0, body.getText(), wav.getPath(), body.audioTime);
        send(message);
        callback.onSendAudioMessageStatus(0, new SendVoiceMsgInfo(message.getMessageID(), message.getCreateTime(),
                body.getText(), wav.getPath(), body.audioTime));
    }

    /** 16-bit mono PCM at SAMPLE_RATE, all zero. */
    private static byte[] silentWav(long millis) {
        int data = (int) (millis * SAMPLE_RATE / 1000) * 2;
        return ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN)
                .put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + data)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(data).array();
    }

    public int cancleAudioMessage() {
        if (recording == null) {
            return 2016;
        }
        recording = null;
        return 0;
    }

    public void startPlayAudio(String path, YIMEventCallback.ResultCallback<String> callback) {
        if (new File(path).isFile()) {
            callback.onSuccess(path);
        } else {
            callback.onFailed(2008, path);
        }
    }

    public void blockUser(String userID, boolean block, YIMEventCallback.ResultCallback<BlockUserInfo> callback) {
        BlockUserInfo info = new BlockUserInfo(userID, block);
        if (userId == null) {
            callback.onFailed(2, info);
            return;
        }
        ArrayList<String> blocked = BLOCKED.computeIfAbsent(userId, k -> new ArrayList<>());
        if (blocked.contains(userID) == block) {
            callback.onFailed(block ? 43 : 44, info);
            return;
        }
        if (block) {
            blocked.add(userID);
        } else {
            blocked.remove(userID);
        }
        callback.onSuccess(info);
    }

    public void getBlockUsers(YIMEventCallback.ResultCallback<ArrayList<String>> callback) {
        if (userId == null) {
            callback.onFailed(2, new ArrayList<>());
        } else {
            callback.onSuccess(new ArrayList<>(BLOCKED.getOrDefault(userId, new ArrayList<>())));
        }
    }

    public int accusation(String userID, int chatType, int reason, String description, String messageID) {
        if (userId == null) {
            return 2;
        }
        if (TextUtils.isEmpty(userID)) {
            return 20;
        }
        REPORTS.add(new Object[]{userId, userID, chatType, reason, description, messageID});
        return 0;
    }

    public int setMessageRead(long messageID, boolean read) {
        YIMMessage message = MESSAGES.get(messageID);
        if (message == null) {
            return 3;
        }
        message.read = read;
        return 0;
    }

    public int setAllMessageRead(String targetID, boolean read) {
        for (YIMMessage message : MESSAGES.values()) {
            if (Objects.equals(targetID, message.getSenderID()) && Objects.equals(userId, message.getReceiveID())) {
                message.read = read;
            }
        }
        return 0;
    }

    private static Set<Long> deleted(String user) {
        return DELETED.computeIfAbsent(user, k -> new HashSet<>());
    }

    /** The other side of a private message that the logged-in user sent or received, else null. */
    private String peer(YIMMessage message) {
        if (message.getChatType() != 1) {
            return null;
        }
        if (userId.equals(message.getSenderID())) {
            return message.getReceiveID();
        }
        return userId.equals(message.getReceiveID()) ? message.getSenderID() : null;
    }

    /** Whether the logged-in user's history of that chat type with targetID (any, when null) holds the message. */
    private boolean inHistory(YIMMessage message, int chatType, String targetID) {
        if (deleted(userId).contains(message.getMessageID())) {
            return false;
        }
        String other = chatType == 1 ? peer(message) : message.getChatType() != 1 ? message.getReceiveID() : null;
        return other != null && (targetID == null || targetID.equals(other));
    }

    public void queryHistoryMessage(String targetID, int chatType, long start, int count, int direction,
                                    YIMEventCallback.ResultCallback<YIMHistoryMessage> callback) {
        YIMHistoryMessage history = new YIMHistoryMessage(targetID);
        if (userId == null) {
            callback.onFailed(2, history);
            return;
        }
        NavigableMap<Long, YIMMessage> side = direction == 0
                ? MESSAGES.headMap(start == 0 ? Long.MAX_VALUE : start, false).descendingMap()
                : MESSAGES.tailMap(start, false);
        for (YIMMessage message : side.values()) {
            if (!inHistory(message, chatType, targetID)) {
                continue;
            }
            if (history.messageList.size() < count) {
                history.messageList.add(new YIMHistoryMessageBody(message));
            } else {
                history.remain++;
            }
        }
        history.messageList.sort(Comparator.comparingLong(YIMHistoryMessageBody::getMessageID));
        callback.onSuccess(history);
    }

    public int deleteHistoryMessageBeforeTime(int chatType, long time) {
        if (userId == null) {
            return 2;
        }
        for (YIMMessage message : MESSAGES.values()) {
            if (message.getCreateTime() < time && inHistory(message, chatType, null)) {
                deleted(userId).add(message.getMessageID());
            }
        }
        return 0;
    }

    public void getHistoryContact(YIMEventCallback.ResultCallback<ArrayList<ContactsSessionInfo>> callback) {
        if (userId == null) {
            callback.onFailed(2, null);
            return;
        }
        Map<String, ContactsSessionInfo> byPeer = new HashMap<>();
        ArrayList<ContactsSessionInfo> contacts = new ArrayList<>();
        for (YIMMessage message : MESSAGES.descendingMap().values()) {
            if (!inHistory(message, 1, null)) {
                continue;
            }
            String peer = peer(message);
            ContactsSessionInfo contact = byPeer.get(peer);
            if (contact == null) {
                contact = new ContactsSessionInfo();
                contact.strContactID = peer;
                contact.iMessageType = message.getMessageType();
                contact.strMessageContent = new YIMHistoryMessageBody(message).getText();
                contact.iCreateTime = message.getCreateTime();
                byPeer.put(peer, contact);
                contacts.add(contact);
            }
            if (!message.read && peer.equals(message.getSenderID()) && userId.equals(message.getReceiveID())) {
                contact.iNotReadMsgNum++;
            }
        }
        callback.onSuccess(contacts);
    }

    /** The answer to starting a recording: an error code, and the new message's ID when it is 0. */
    public static class MessageSendStatus {
        private final int errorCode;
        private final long messageId;

        MessageSendStatus(int errorCode, long messageId) {
            this.errorCode = errorCode;
            this.messageId = messageId;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public long getMessageId() {
            return messageId;
        }
    }
}
