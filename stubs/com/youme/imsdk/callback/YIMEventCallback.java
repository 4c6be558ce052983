// In-process replacement for the IM SDK and its server (YIMClient holds the server): no registry serves them.
package com.youme.imsdk.callback;

import com.youme.imsdk.YIMMessage;
import com.youme.imsdk.internal.SendVoiceMsgInfo;

/** The callbacks through which YIMClient answers. */
public interface YIMEventCallback {
    interface ResultCallback<T> {
        void onSuccess(T result);

        void onFailed(int errorCode, T result);
    }

    interface OperationCallback {
        void onSuccess();

        void onFailed(int errorCode);
    }

    interface KickOffCallback {
        void onKickOff();
    }

    interface MessageEventCallback {
        void onRecvMessage(YIMMessage message);

        void onRecvNewMessage(int chatType, String targetID);

        void onRecordVolume(float volume);

        void onGetRecognizeSpeechText(int errorCode, long messageID, String text);
    }

    interface DownloadFileCallback {
        void onDownload(int errorCode, YIMMessage message, String savePath);
    }

    interface AudioMsgEventCallback {
        void onStartSendAudioMessage(long messageID, int errorCode, String text, String localPath, int audioTime);

        void onSendAudioMessageStatus(int errorCode, SendVoiceMsgInfo info);
    }

    interface ShowUploadFileProgressCallback {
        void onShowUploadFileProgress(float percent);
    }
}
