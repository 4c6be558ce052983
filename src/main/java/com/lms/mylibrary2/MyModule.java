/*
 * Bridges uni-app JavaScript calls to the YIM instant-messaging client singleton: each exposed
 * method turns its string arguments (chat-type names, file-type names, decimal message IDs) into
 * SDK values, calls YIMClient, and packs the SDK's reply into a fastjson object for the JavaScript
 * callback. Some methods reply synchronously from an SDK return code. Others reply later from SDK
 * callbacks, and the two download methods re-post their replies to the main thread. Two pieces of
 * shared state, the code-to-description table and the storage root used for download paths, are
 * filled only by initThis, which only Init calls, so Init must run before any other method.
 * Incoming messages and history queries are both flattened into per-message JSON whose body keys
 * depend on the message type.
 */
package com.lms.mylibrary2;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.youme.imsdk.ContactsSessionInfo;
import com.youme.imsdk.YIMClient;
import com.youme.imsdk.YIMHistoryMessage;
import com.youme.imsdk.YIMHistoryMessageBody;
import com.youme.imsdk.YIMMessage;
import com.youme.imsdk.YIMMessageBodyAudio;
import com.youme.imsdk.YIMMessageBodyFile;
import com.youme.imsdk.YIMMessageBodyText;
import com.youme.imsdk.callback.YIMEventCallback;
import com.youme.imsdk.internal.BlockUserInfo;
import com.youme.imsdk.internal.SendMessage;
import com.youme.imsdk.internal.SendVoiceMsgInfo;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * uni-app module that exposes the YIM instant messaging client to JavaScript. Every result object
 * carries code (the SDK result code), codeMsg (its description from mErrorCode) and data. Methods
 * marked uiThread = false are run by uni-app off the UI thread. Only testAsyncFunc, Init and
 * GetAndroidRecentContacts check their callback for null; every other method uses its callback
 * directly, so JavaScript must always pass one.
 */
public class MyModule extends UniModule {


    /**
     * Maps SDK result codes to the descriptions sent back as codeMsg. It is empty until initThis
     * runs. A code with no entry, such as -1, makes get return null, so codeMsg is null for that
     * reply.
     */
    private HashMap<Integer,String> mErrorCode = new HashMap<>();
    /**
     * Root directory for downloaded audio and files. setStoragePath assigns it only when external
     * storage reports MEDIA_MOUNTED; otherwise it keeps its default of null.
     */
    private String mStoragePath;
    /**
     * Ignores options and replies with a fixed object whose code is the string "success". It does
     * not include the codeMsg and data fields the SDK-backed methods send.
     */
    @UniJSMethod(uiThread = false)
    public  void testAsyncFunc(JSONObject options, UniJSCallback callback) {
        Log.e("testAsyncFunc", "testAsyncFunc");
        if(callback != null){
            JSONObject data = new JSONObject();
            data.put("code", "success");
            callback.invoke(data);
        }
    }

    /**
     * Fills the code table and then resolves the storage root. Calling it again re-puts the same
     * keys, which overwrites them with identical values, so a repeated Init leaves the table
     * unchanged.
     */
    public  void initThis()
    {
        // Error code descriptions of the IM SDK
        mErrorCode.put(0,"成功");
        mErrorCode.put(1,"IM SDK未初始化");
        mErrorCode.put(2,"IM SDK未登录");
        mErrorCode.put(3,"无效的参数");
        mErrorCode.put(4,"超时");
        mErrorCode.put(5,"状态错误");
        mErrorCode.put(6,"Appkey无效");
        mErrorCode.put(7,"已经登录");
        mErrorCode.put(8,"服务器错误");
        mErrorCode.put(9,"网络错误");
        mErrorCode.put(10,"登录状态出错");
        mErrorCode.put(11,"SDK未启动");
        mErrorCode.put(12,"文件不存在");
        mErrorCode.put(13,"文件发送出错");
        mErrorCode.put(14,"文件上传失败,上传失败 一般都是网络限制上传了");
        mErrorCode.put(15,"用户名密码错误");
        mErrorCode.put(16,"用户状态为无效用户");
        mErrorCode.put(17,"消息太长");
        mErrorCode.put(18,"接收方ID过长（检查频道名）");
        mErrorCode.put(19,"无效聊天类型");
        mErrorCode.put(20,"无效用户ID");
        mErrorCode.put(21,"未知错误");
        mErrorCode.put(22,"AppKey无效");
        mErrorCode.put(23,"被禁止发言");
        mErrorCode.put(24,"创建文件失败");
        mErrorCode.put(25,"支持的文件格式");
        mErrorCode.put(26,"接收方为空");
        mErrorCode.put(27,"房间名太长");
        mErrorCode.put(28,"聊天内容严重非法");
        mErrorCode.put(29,"未打开定位权限");
        mErrorCode.put(30,"未知位置");
        mErrorCode.put(31,"不支持该接口");
        mErrorCode.put(32,"无音频设备");
        mErrorCode.put(33,"音频驱动问题");
        mErrorCode.put(34,"设备状态错误");
        mErrorCode.put(35,"文件解析错误");
        mErrorCode.put(36,"文件读写错误");
        mErrorCode.put(37,"语言编码错误");
        mErrorCode.put(38,"翻译接口不可用");
        mErrorCode.put(39,"语音识别方言无效");
        mErrorCode.put(40,"语音识别语言无效");
        mErrorCode.put(41,"消息含非法字符");
        mErrorCode.put(42,"消息涉嫌广告");
        mErrorCode.put(43,"用户已经被屏蔽");
        mErrorCode.put(44,"用户未被屏蔽");
        mErrorCode.put(45,"消息被屏蔽");
        mErrorCode.put(46,"定位超时");
        mErrorCode.put(47,"未加入该房间");
        mErrorCode.put(48,"登录token错误");
        mErrorCode.put(49,"创建目录失败");
        mErrorCode.put(50,"初始化失败");
        mErrorCode.put(51,"与服务器断开");
        mErrorCode.put(52,"设置参数相同");
        mErrorCode.put(53,"查询用户信息失败");
        mErrorCode.put(54,"设置用户信息失败");
        mErrorCode.put(55,"更新用户在线状态失败");
        mErrorCode.put(56,"昵称太长(> 64 bytes)");
        mErrorCode.put(57,"个性签名太长(> 120 bytes)");
        mErrorCode.put(58,"要好友验证信息");
        mErrorCode.put(59,"添加好友被拒绝");
        mErrorCode.put(60,"未注册用户信息");
        mErrorCode.put(61,"已经是好友");
        mErrorCode.put(62,"非好友");
        mErrorCode.put(63,"不在黑名单中");
        mErrorCode.put(64,"头像url过长(>500 bytes)");
        mErrorCode.put(65,"头像太大（>100 kb）");
        mErrorCode.put(66,"达到频道人数上限");
        mErrorCode.put(1000,"服务器错误");
        mErrorCode.put(1001,"服务器错误登录无效");
        mErrorCode.put(2000,"开始录音");
        mErrorCode.put(2001,"录音失败");
        mErrorCode.put(2002,"语音消息文件下载失败");
        mErrorCode.put(2003,"获取语音消息Token失败");
        mErrorCode.put(2004,"语音消息文件上传失败");
        mErrorCode.put(2005,"没有录音内容");
        mErrorCode.put(2006,"语音设备状态错误");
        mErrorCode.put(2007,"录音中");
        mErrorCode.put(2008,"文件不存在");
        mErrorCode.put(2009,"达到语音最大时长限制");
        mErrorCode.put(2010,"录音时间太短");
        mErrorCode.put(2011,"启动录音失败");
        mErrorCode.put(2012,"音频输入超时");
        mErrorCode.put(2013,"正在播放");
        mErrorCode.put(2014,"未开始播放");
        mErrorCode.put(2015,"主动取消播放");
        mErrorCode.put(2016,"未开始语音");
        mErrorCode.put(2017,"未初始化");
        mErrorCode.put(2018,"初始化失败");
        mErrorCode.put(2019,"录音权限");
        mErrorCode.put(2020,"启动录音失败");
        mErrorCode.put(2021,"停止录音失败");
        mErrorCode.put(2022,"不支持的格式");
        mErrorCode.put(2023,"解析文件错误");
        mErrorCode.put(2024,"读写文件错误");
        mErrorCode.put(2025,"文件转换失败");
        mErrorCode.put(2026,"无音频设备");
        mErrorCode.put(2027,"驱动问题");
        mErrorCode.put(2029,"停止播放失败");
        mErrorCode.put(2030,"识别失败");
        mErrorCode.put(10000,"语音服务启动失败");
        // The storage root is read here once per Init, not on each download. A later change in
        // mount state is not seen until Init is called again.
        setStoragePath();
    }
    /**
     * Replies with a single fixed channelName string and no code or codeMsg, without calling the
     * SDK.
     */
    @UniJSMethod(uiThread = false)
    public void GetChannel(UniJSCallback call){

        JSONObject data = new JSONObject();
        data.put("channelName","xiaomi");

        call.invoke(data);
    }

    /**
     * Builds the code table before checking the context, so the table is ready even when SDK init
     * is skipped. When the module has no instance or its context is not an Activity, the SDK is
     * not initialised and the callback is never invoked, so JavaScript gets no reply at all.
     */
    @UniJSMethod(uiThread = false)
    public void Init(String appKey, String appSecret,UniJSCallback callback) {
        initThis();
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            // init returns its result code synchronously, so this reply is complete before Init
            // returns. There is no later event to wait for.
            int ret = YIMClient.getInstance().init(mUniSDKInstance.getContext(), appKey, appSecret, 0);

            if(callback != null){
                JSONObject data = new JSONObject();
                data.put("code", ret);
                // The raw SDK code is sent as a number here. For example, ret 6 sends code 6 with
                // the table's entry for 6, and an unlisted ret sends a null codeMsg.
                data.put("codeMsg",mErrorCode.get(ret));
                data.put("data", "");
                callback.invoke(data);
            }

        }
    }

    /**
     * Login completes asynchronously through the SDK's ResultCallback, so the JavaScript callback
     * fires on whichever thread the SDK uses. userPwd and userToken are passed to the SDK
     * unchanged.
     */
    @UniJSMethod(uiThread = false)
    public void Login(String userId,String userPwd,String userToken, final UniJSCallback callback)
    {
        Log.e("Login","开始登录");
        YIMClient.getInstance().login(userId,userPwd,userToken,new YIMEventCallback.ResultCallback<String>(){
            @Override
            public void onSuccess(String s) {
                JSONObject data = new JSONObject();
                // In this method code is the string "0" rather than the number 0. JavaScript
                // comparing with strict equality must expect a string here.
                data.put("code", "0");
                data.put("codeMsg", mErrorCode.get(0));
                data.put("data", "");
                callback.invoke(data);
            }
            @Override
            public void onFailed(int i, String s) {

                JSONObject data = new JSONObject();
                // The failure code is stringified as well; for example, i = 15 sends code "15".
                // The SDK's own message s is passed through as data, so JavaScript gets both the
                // table text and the SDK text.
                data.put("code", "" + i);
                data.put("codeMsg", mErrorCode.get(i));
                data.put("data", s);
                callback.invoke(data);
            }
        });
    }

    /**
     * Replies once from the SDK's OperationCallback, with code as a string on both paths and an
     * empty data field.
     */
    @UniJSMethod(uiThread = false)
    public void Logout(final UniJSCallback call)
    {
        YIMClient.getInstance().logout(new YIMEventCallback.OperationCallback()
        {
            @Override
            public void onSuccess() {

                JSONObject data = new JSONObject();
                data.put("code", "0");
                data.put("codeMsg", mErrorCode.get(0));
                data.put("data", "");
                call.invoke(data);
            }

            @Override
            public void onFailed(int code) {
                JSONObject data = new JSONObject();
                data.put("code", "" + code);
                data.put("codeMsg", mErrorCode.get(code));
                data.put("data", "");
                call.invoke(data);
            }
        });

    }

    /**
     * Registers a listener that may fire at any later time, once per kick-off event the SDK
     * reports. It replies with code "0" because the event carries no error code of its own.
     */
    @UniJSMethod(uiThread = false)
    public void RegisterOnKickOff(UniJSCallback callback)
    {
        YIMClient.getInstance().registerKickOffCallback(new YIMEventCallback.KickOffCallback()
        {
            @Override
            public void onKickOff()
            {
                JSONObject data = new JSONObject();
                data.put("code", "0");
                data.put("codeMsg", mErrorCode.get(0));
                data.put("data", "");
                callback.invoke(data);
            }
        });
    }

    /**
     * Registers the receive listener for all later incoming messages. Only onRecvMessage forwards
     * anything; the other three events are dropped. The same callback object is invoked for every
     * message received after registration.
     */
    @UniJSMethod(uiThread = false)
    public void RegisterOnRecvMessage(final UniJSCallback recvMessageCallback)
    {
        Log.e("RegisterOnRecvMessage","注册了Call");
        YIMClient.getInstance().registerMsgEventCallback(new YIMEventCallback.MessageEventCallback()
        {
            @Override
            public void onRecvMessage(YIMMessage yimMessage) {

                Log.e("onRecvMessage","收到了消息");
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("receiverID",yimMessage.getReceiveID());
                // The message ID is a long sent as a string, because JavaScript numbers hold
                // integers exactly only up to 2^53. Methods that take a messageId parse that
                // string back with Long.parseLong.
                jsonObject.put("messageID", "" + yimMessage.getMessageID());
                jsonObject.put("createTime",yimMessage.getCreateTime());
                jsonObject.put("distance",yimMessage.getDistance());
                jsonObject.put("senderID",yimMessage.getSenderID());
                jsonObject.put("messageType",yimMessage.getMessageType());
                jsonObject.put("chatType",yimMessage.getChatType());
                // For any message type other than 1, 5 or 7, no body field is added, and
                // JavaScript receives an empty messageBody object.
                JSONObject bodyJson = new JSONObject();
                // message types: 1 text, 5 audio, 7 file
                if(yimMessage.getMessageType() == 1)
                {
                    String msg = ((YIMMessageBodyText)yimMessage.getMessageBody()).getMessageContent();
                    String attachParam = ((YIMMessageBodyText)yimMessage.getMessageBody()).getAttachParam();
                    bodyJson.put("messageContent",msg);
                    // A non-empty attachParam is treated as JSON text and parsed, so JavaScript
                    // receives an object or array instead of a string. SafeMode turns off
                    // fastjson's autoType class loading during this parse. Text that is not valid
                    // JSON is passed on unchanged as a string.
                    if(!TextUtils.isEmpty(attachParam))
                    {
                        try
                        {
                            bodyJson.put("attachParam",JSONObject.parse(attachParam, Feature.SafeMode));
                        }
                        catch (JSONException e)
                        {
                            bodyJson.put("attachParam",attachParam);
                        }
                    }
                    else
                    {
                        // An empty or null attachParam is forwarded as it is, without a parse
                        // attempt, so JavaScript sees an empty string or a missing value.
                        bodyJson.put("attachParam",attachParam);
                    }
                }
                else if(yimMessage.getMessageType() == 5)
                {
                    YIMMessageBodyAudio yimMessageBodyAudio = (YIMMessageBodyAudio) yimMessage.getMessageBody();
                    bodyJson.put("text",yimMessageBodyAudio.getText());
                    bodyJson.put("param",yimMessageBodyAudio.getParam());
                    bodyJson.put("audioTime", yimMessageBodyAudio.getAudioTime());
                    bodyJson.put("localPath",yimMessageBodyAudio.getLocalPath());
                }
                else if(yimMessage.getMessageType() == 7)
                {
                    YIMMessageBodyFile yimMessageBodyFile = (YIMMessageBodyFile) yimMessage.getMessageBody();
                    bodyJson.put("fileName",yimMessageBodyFile.getFileName());
                    bodyJson.put("fileType",yimMessageBodyFile.getFileType());
                    bodyJson.put("fileSize",yimMessageBodyFile.getFileSize());
                    bodyJson.put("fileExtension",yimMessageBodyFile.getFileExtension());
                    bodyJson.put("extraParam",yimMessageBodyFile.getExtParam());
                    bodyJson.put("localPath",yimMessageBodyFile.getLocalPath());
                }
                // The whole converted message goes under data, so JavaScript reads fields such as
                // data.senderID and data.messageBody.messageContent.
                jsonObject.put("messageBody",bodyJson);
                JSONObject data = new JSONObject();
                data.put("code", "0");
                data.put("codeMsg", mErrorCode.get(0));
                data.put("data", jsonObject);
                Log.e("MyModule onRecvMessage", data.toString());
                recvMessageCallback.invoke(data);
            }

            // These events are received but not forwarded; making them visible to JavaScript means
            // adding invoke calls here.
            @Override
            public void onRecvNewMessage(int i, String s) {

            }

            @Override
            public void onRecordVolume(float v) {

            }

            @Override
            public void onGetRecognizeSpeechText(int i, long l, String s) {

            }
        });
    }
    /**
     * Marks one message as read and replies synchronously with the SDK's return code as a number.
     */
    @UniJSMethod(uiThread = false)
    public void SendAndroidMessageReadStatus(String messageId,final UniJSCallback call)
    {
        // messageId must be a decimal string such as "1234567890123"; non-numeric or out-of-range
        // text throws NumberFormatException before the SDK is called, and no reply is sent.
        long msgId = Long.parseLong(messageId);
        int errorCode = YIMClient.getInstance().setMessageRead(msgId,true);

        JSONObject data = new JSONObject();
        data.put("code", errorCode);
        data.put("codeMsg", mErrorCode.get(errorCode));
        data.put("data", "");
        call.invoke(data);
    }

    /**
     * Marks every message from targetId as read in a single SDK call, returning its code
     * synchronously and without parsing any ID.
     */
    @UniJSMethod(uiThread = false)
    public void SendAndroidAllMessageReadStatus(String targetId,final UniJSCallback call)
    {
        int errorCode = YIMClient.getInstance().setAllMessageRead(targetId,true);

        JSONObject data = new JSONObject();
        data.put("code", errorCode);
        data.put("codeMsg", mErrorCode.get(errorCode));
        data.put("data", "");
        call.invoke(data);
    }

    /**
     * Plays the audio file at path and replies once through the SDK's ResultCallback. On failure
     * the SDK's message string is returned in data.
     */
    @UniJSMethod(uiThread = false)
    public void AndroidPlayVoice(String path, final UniJSCallback call)
    {
        YIMClient.getInstance().startPlayAudio(path,new YIMEventCallback.ResultCallback<String>(){
            @Override
            public void onSuccess(String s) {
                JSONObject data = new JSONObject();
                data.put("code", 0);
                data.put("codeMsg", mErrorCode.get(0));
                data.put("data", "");
                call.invoke(data);
            }
            @Override
            public void onFailed(int i, String s) {
                JSONObject data = new JSONObject();
                data.put("code", i);
                data.put("codeMsg", mErrorCode.get(i));
                data.put("data", s);
                call.invoke(data);
            }
        });
    }

    /**
     * Downloads the audio of one message into a freshly named .wav file under the storage root.
     * The SDK reports the final path, which is sent as data.savePath.
     */
    @UniJSMethod(uiThread = false)
    public void DownloadAudioMessage(String messageId, final UniJSCallback call)
    {
        long nMessage = Long.parseLong(messageId);
        // Each call builds a new path with a random UUID name, so downloading the same message
        // twice produces two separate files rather than overwriting one.
        YIMClient.getInstance().downloadAudioMessage(nMessage,getAudioPath(),new YIMEventCallback.DownloadFileCallback(){
            @Override
            public void onDownload(final int errorcode, YIMMessage yimMessage, final String savePath)
            {
                // The reply is posted to the main looper, so the JavaScript callback runs on the
                // main thread rather than on the SDK's callback thread. errorcode and savePath are
                // final so that the Runnable can capture them.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        JSONObject data = new JSONObject();
                        data.put("savePath", savePath);

                        JSONObject callBackData = new JSONObject();
                        callBackData.put("code", errorcode);
                        callBackData.put("codeMsg", mErrorCode.get(errorcode));
                        callBackData.put("data", data);
                        call.invoke(callBackData);

                    }
                });
            }
        });
    }

    /**
     * Same flow as DownloadAudioMessage, except that the file name takes the caller's extension
     * instead of .wav.
     */
    @UniJSMethod(uiThread = false)
    public void DownAndroidFile(String messageId,final String fileExtension, final UniJSCallback call)
    {
        long nMessage = Long.parseLong(messageId);
        // For example, extension "png" gives root + "/" + a random UUID + ".png". An empty
        // extension leaves a trailing dot after the UUID.
        final String path = getFilePath(fileExtension);
        YIMClient.getInstance().downloadFile(nMessage,path,new YIMEventCallback.DownloadFileCallback(){
            @Override
            public void onDownload(final int errorcode, YIMMessage yimMessage, final String savePath)
            {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        JSONObject data = new JSONObject();
                        data.put("savePath", savePath);

                        JSONObject callBackData = new JSONObject();
                        callBackData.put("code", errorcode);
                        callBackData.put("codeMsg", mErrorCode.get(errorcode));
                        callBackData.put("data", data);
                        Log.e("MyModule DownFile",callBackData.toString());

                        call.invoke(callBackData);

                    }
                });
            }
        });
    }

    /**
     * Takes the absolute path of the external storage directory, but only while its state string
     * equals MEDIA_MOUNTED. Every other state leaves mStoragePath unchanged.
     */
    private void setStoragePath()
    {
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if(sdCardExist)
        {
            mStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
    }

    /**
     * Builds root + "/" + random UUID + "." + extension. The UUID keeps concurrent downloads from
     * colliding on a name.
     */
    private String getFilePath(String extension)
    {
        String path = mStoragePath + "/";

        String tempName = UUID.randomUUID().toString();
        return path + tempName + "." + extension;
    }

    /**
     * Same construction as getFilePath with a fixed .wav extension.
     */
    private String getAudioPath()
    {
        String path = mStoragePath + "/";

        String tempName = UUID.randomUUID().toString();
        return path + tempName + ".wav";
    }

    /**
     * Sends a text message with messagExtra as its attached parameter. Both success and failure
     * return the SDK's SendMessage fields, including any forbid details, so JavaScript reads the
     * same data keys on either path.
     */
    @UniJSMethod(uiThread = false)
    public void SendAndroidTextMessage(String receiverID,String chatType,String message,String messagExtra,final UniJSCallback call)
    {

        // Only the exact string "YIMChatType_PrivateChat" maps to 1; any other value, including a
        // typo, maps to 2. A null chatType throws NullPointerException. This mapping is repeated
        // in every method that takes a chatType.
        int iChatType = 0;
        if(chatType.equals("YIMChatType_PrivateChat"))
        {
            iChatType = 1;
        }
        else
        {
            iChatType = 2;
        }

        // The messageID in the reply is stringified, so it can be passed straight back to the
        // methods that parse message IDs.
        YIMClient.getInstance().sendTextMessage(receiverID,iChatType,message,messagExtra,new YIMEventCallback.ResultCallback<SendMessage>(){
            @Override
            public void onSuccess(SendMessage sendMessage) {

                JSONObject data = new JSONObject();
                data.put("sendTime", sendMessage.getSendTime());
                data.put("isForbidRoom",sendMessage.getIsForbidRoom());
                data.put("reasonType", sendMessage.getReasonType());
                data.put("forbidEndTime",sendMessage.getEndTime());
                data.put("messageID", "" + sendMessage.getMessageID());

                JSONObject callBackData = new JSONObject();
                callBackData.put("code", 0);
                callBackData.put("codeMsg", mErrorCode.get(0));
                callBackData.put("data", data);
                call.invoke(callBackData);
            }
            // Failure replies carry the SDK code as a number, while success sends the number 0.
            // Unlike Login, this method does not use string codes.
            @Override
            public void onFailed(int i, SendMessage sendMessage) {

                JSONObject data = new JSONObject();
                data.put("sendTime", sendMessage.getSendTime());
                data.put("isForbidRoom",sendMessage.getIsForbidRoom());
                data.put("reasonType", sendMessage.getReasonType());
                data.put("forbidEndTime",sendMessage.getEndTime());
                data.put("messageID", "" + sendMessage.getMessageID());

                JSONObject callBackData = new JSONObject();
                callBackData.put("code", i);
                callBackData.put("codeMsg", mErrorCode.get(i));
                callBackData.put("data", data);
                call.invoke(callBackData);
            }
        });
    }



    /**
     * Starts recording a voice message to receiverID with an empty extra parameter. The reply is
     * synchronous and holds the SDK's start code and the message ID it assigned.
     */
    @UniJSMethod(uiThread = false)
    public void StartRecordAndroidAudioMessage(final String receiverID,String chatType,final boolean isTraslateToText,final UniJSCallback callback)
    {

        String messageExtra = "";
        int iChatType = 0;
        if(chatType.equals("YIMChatType_PrivateChat"))
        {
            iChatType = 1;
        }
        else
        {
            iChatType = 2;
        }

        // The code and ID both come from the returned MessageSendStatus, so no callback is
        // involved. isTraslateToText is passed through unchanged.
        YIMClient.MessageSendStatus yimMessageSendStatus = YIMClient.getInstance().startRecordAudioMessage(receiverID,iChatType,messageExtra,isTraslateToText,false);
        JSONObject data = new JSONObject();
        data.put("messageID", yimMessageSendStatus.getMessageId() + "");

        JSONObject callBackData = new JSONObject();
        callBackData.put("code", yimMessageSendStatus.getErrorCode());
        callBackData.put("codeMsg", mErrorCode.get(yimMessageSendStatus.getErrorCode()));
        callBackData.put("data", data);
        callback.invoke(callBackData);
    }

    /**
     * Replies only from onSendAudioMessageStatus, with the final code plus the text, local path,
     * duration, send time, forbid details and message ID as a string.
     */
    @UniJSMethod(uiThread = false)
    public void StopAndSendAndroidAudioMessage(final UniJSCallback call)
    {

        YIMClient.getInstance().stopAndSendAudioMessage(new YIMEventCallback.AudioMsgEventCallback(){
            // The start-of-send event is ignored, so JavaScript gets one reply per stop call and
            // no intermediate notice.
            @Override
            public void onStartSendAudioMessage(long l, int i, String s, String s1, int i1) {

            }

            @Override
            public void onSendAudioMessageStatus(int errocode, SendVoiceMsgInfo sendVoiceMsgInfo) {

                JSONObject data = new JSONObject();
                data.put("text", sendVoiceMsgInfo.getText());
                data.put("audioPath",sendVoiceMsgInfo.getLocalPath());
                data.put("audioTime",sendVoiceMsgInfo.getAudioTime());
                data.put("sendTime", sendVoiceMsgInfo.getSendTime());
                data.put("reasonType", sendVoiceMsgInfo.getReasonType());
                data.put("forbidEndTime",sendVoiceMsgInfo.getEndTime());
                data.put("messageID", "" + sendVoiceMsgInfo.getMessageID());

                JSONObject callBackData = new JSONObject();
                callBackData.put("code", errocode);
                callBackData.put("codeMsg", mErrorCode.get(errocode));
                callBackData.put("data", data);
                call.invoke(callBackData);
            }
        });
    }

    /**
     * Calls the SDK's cancel method and replies synchronously with its return code.
     */
    @UniJSMethod(uiThread = false)
    public void CancelRecordAndroidAudio(final UniJSCallback callback)
    {
        int iError =  YIMClient.getInstance().cancleAudioMessage();

        JSONObject data = new JSONObject();
        data.put("code", iError);
        data.put("codeMsg", mErrorCode.get(iError));
        data.put("data", "");
        callback.invoke(data);
    }

    /**
     * Sends a file and reports through two separate JavaScript callbacks: fileUploadCallBack
     * receives the final result once, and fileUploadProgressCallBack receives each progress event
     * the SDK raises.
     */
    @UniJSMethod(uiThread = false)
    public void SendAndroidFileWithProgress(final String receiverID,String chatType,
     final   String filePath, String messageExtra, String fileType, final UniJSCallback fileUploadCallBack,final UniJSCallback fileUploadProgressCallBack)
    {


        int iChatType = 0;
        if(chatType.equals("YIMChatType_PrivateChat"))
        {
            iChatType = 1;
        }
        else
        {
            iChatType = 2;
        }

        // The file type defaults to 0. "YIMFileType_Audio", "YIMFileType_Image" and
        // "YIMFileType_Video" map to 1, 2 and 3, so "YIMFileType_Image" sends 2 and any
        // unrecognised name sends 0. A null fileType throws NullPointerException.
        int iFileType = 0;
        if(fileType.equals("YIMFileType_Audio"))
        {
            iFileType = 1;
        }
        else if(fileType.equals("YIMFileType_Image"))
        {
            iFileType = 2;
        }
        else if(fileType.equals("YIMFileType_Video"))
        {
            iFileType = 3;
        }


        YIMClient.getInstance().sendFileWithProgress(receiverID,iChatType,filePath,
                messageExtra,iFileType,new YIMEventCallback.ResultCallback<SendMessage>(){
            @Override
            public void onSuccess(SendMessage sendMessage) {

                JSONObject data = new JSONObject();
                data.put("sendTime", sendMessage.getSendTime());
                data.put("isForbidRoom",sendMessage.getIsForbidRoom());
                data.put("reasonType", sendMessage.getReasonType());
                data.put("forbidEndTime",sendMessage.getEndTime());
                data.put("messageID", "" + sendMessage.getMessageID());

                JSONObject callBackData = new JSONObject();
                callBackData.put("code", "0");
                callBackData.put("codeMsg", mErrorCode.get(0));
                callBackData.put("data", data);
                fileUploadCallBack.invoke(callBackData);
            }
            @Override
            public void onFailed(int i, SendMessage sendMessage) {

                JSONObject data = new JSONObject();
                data.put("sendTime", sendMessage.getSendTime());
                data.put("isForbidRoom",sendMessage.getIsForbidRoom());
                data.put("reasonType", sendMessage.getReasonType());
                data.put("forbidEndTime",sendMessage.getEndTime());
                data.put("messageID", "" + sendMessage.getMessageID());

                JSONObject callBackData = new JSONObject();
                callBackData.put("code", i);
                callBackData.put("codeMsg", mErrorCode.get(i));
                callBackData.put("data", data);
                fileUploadCallBack.invoke(callBackData);
            }
        },new YIMEventCallback.ShowUploadFileProgressCallback(){
            // Each event forwards the SDK's float unchanged as data.percent with code 0. Its scale
            // is whatever the SDK reports.
            @Override
            public void onShowUploadFileProgress(float v) {


                JSONObject data = new JSONObject();
                data.put("percent", v);

                JSONObject callBackData = new JSONObject();
                callBackData.put("code", 0);
                callBackData.put("codeMsg", mErrorCode.get(0));
                callBackData.put("data", data);
                fileUploadProgressCallBack.invoke(callBackData);
            }
        });
    }

    /**
     * Reports a user; reasonType, reasonDesc and messageID are passed to the SDK as given. Here
     * messageID stays a string and is not parsed, and the reply is the SDK's synchronous return
     * code.
     */
    @UniJSMethod(uiThread = false)
    public void AndroidAccusation(String userID,String chatType,int reasonType,String reasonDesc,String messageID,final UniJSCallback callback)
    {
        int iChatType = 0;
        if(chatType.equals("YIMChatType_PrivateChat"))
        {
            iChatType = 1;
        }
        else
        {
            iChatType = 2;
        }
        // The chat type is converted with the same rule as the other methods before the call.
        int iError = YIMClient.getInstance().accusation(userID,iChatType,reasonType,reasonDesc,messageID);

        JSONObject data = new JSONObject();
        data.put("code", iError);
        data.put("codeMsg", mErrorCode.get(iError));
        data.put("data", "");
        callback.invoke(data);
    }

    /**
     * Fetches the block list and replies from the SDK callback with the list converted on both the
     * success and failure paths.
     */
    @UniJSMethod(uiThread = false)
    public void GetAndroidBlockUsers(final UniJSCallback call)
    {
        YIMClient.getInstance().getBlockUsers(new YIMEventCallback.ResultCallback<ArrayList<String>>(){
            @Override
            public void onSuccess(ArrayList<String> strings) {

                // Each ID is wrapped in its own object, so ["a","b"] becomes userList
                // [{userId:"a"},{userId:"b"}]. An empty list gives an empty userList.
                JSONArray jsonArray = new JSONArray();
                for(int nIndex = 0; nIndex < strings.size(); nIndex++)
                {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("userId",strings.get(nIndex));
                    jsonArray.add(jsonObject);
                }
                JSONObject array = new JSONObject();
                array.put("userList",jsonArray);

                JSONObject callBackData = new JSONObject();
                callBackData.put("code", "0");
                callBackData.put("codeMsg", mErrorCode.get(0));
                callBackData.put("data", array);
                call.invoke(callBackData);
            }
            @Override
            public void onFailed(int i, ArrayList<String> strings) {

                JSONArray jsonArray = new JSONArray();
                for(int nIndex = 0; nIndex < strings.size(); nIndex++)
                {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("userId",strings.get(nIndex));
                    jsonArray.add(jsonObject);
                }
                JSONObject array = new JSONObject();
                array.put("userList",jsonArray);

                JSONObject callBackData = new JSONObject();
                callBackData.put("code", i);
                callBackData.put("codeMsg", mErrorCode.get(i));
                callBackData.put("data", array);
                call.invoke(callBackData);
            }
        });
    }

    /**
     * Blocks or unblocks userID and echoes the userID and block state that the SDK returns in
     * BlockUserInfo, on both success and failure.
     */
    @UniJSMethod(uiThread = false)
    public void AndroidBlockUser(final String userID,final boolean isBlock,final UniJSCallback call)
    {
        YIMClient.getInstance().blockUser(userID,isBlock,new YIMEventCallback.ResultCallback<BlockUserInfo>(){
            @Override
            public void onSuccess(BlockUserInfo blockUserInfo) {


                JSONObject data = new JSONObject();
                data.put("userID",blockUserInfo.getUserID());
                data.put("block",blockUserInfo.getBlock());

                JSONObject callBackData = new JSONObject();
                callBackData.put("code", 0);
                callBackData.put("codeMsg", mErrorCode.get(0));
                callBackData.put("data", data);
                call.invoke(callBackData);

            }

            @Override
            public void onFailed(int i, BlockUserInfo blockUserInfo) {
                JSONObject data = new JSONObject();
                data.put("userID",blockUserInfo.getUserID());
                data.put("block",blockUserInfo.getBlock());

                JSONObject callBackData = new JSONObject();
                callBackData.put("code", i);
                callBackData.put("codeMsg", mErrorCode.get(i));
                callBackData.put("data", data);
                call.invoke(callBackData);
            }
        });
    }

    /**
     * Queries stored history for targetID starting at startTime. neededMessageCount and
     * queryDirection are forwarded unchanged. On success every message is converted into the same
     * outer shape that live messages use.
     */
    @UniJSMethod(uiThread = false)
    public void QueryAndroidHistoryMessage(String targetID, String chatType, String startTime,
                                           int neededMessageCount, int queryDirection, final UniJSCallback call)
    {

        Log.e("diaoyong","QueryAndroidHistoryMessage");
        int iChatType = 0;
        if(chatType.equals("YIMChatType_PrivateChat"))
        {
            iChatType = 1;
        }
        else
        {
            iChatType = 2;
        }
        // startTime arrives as a decimal string and is parsed to a long; non-numeric text throws
        // NumberFormatException before the query starts.
        long iStartTime = Long.parseLong(startTime);

        YIMClient.getInstance().queryHistoryMessage(targetID,iChatType,iStartTime,neededMessageCount,queryDirection,new YIMEventCallback.ResultCallback<YIMHistoryMessage>(){
            @Override
            public void onSuccess(YIMHistoryMessage yimHistoryMessage) {



                JSONObject data = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                data.put("targetID",yimHistoryMessage.targetID);
                // remain is copied from the SDK result as it is, so JavaScript can decide whether
                // to query again.
                data.put("remain",yimHistoryMessage.remain);



                for(int nIndex = 0; nIndex < yimHistoryMessage.messageList.size(); nIndex++)
                {
                    YIMHistoryMessageBody yimHistoryMessageBody = yimHistoryMessage.messageList.get(nIndex);
                    JSONObject dataInternal = new JSONObject();
                    dataInternal.put("receiverID",yimHistoryMessageBody.getReceiveID());
                    dataInternal.put("messageID",yimHistoryMessageBody.getMessageID() + "");
                    dataInternal.put("createTime",yimHistoryMessageBody.getCreateTime() );
                    // History entries get an empty distance string because this code fills in no
                    // value for them, whereas live messages carry the SDK's distance.
                    dataInternal.put("distance","");
                    dataInternal.put("senderID",yimHistoryMessageBody.getSenderID());
                    dataInternal.put("messageType",yimHistoryMessageBody.getMessageType());
                    dataInternal.put("chatType",yimHistoryMessageBody.getChatType());
                    JSONObject messageBody = new JSONObject();
                    // message types: 1 text, 5 audio, 7 file
                    if(yimHistoryMessageBody.getMessageType() == 1)
                    {
                        messageBody.put("messageContent",yimHistoryMessageBody.getText());
                        messageBody.put("attachParam",yimHistoryMessageBody.getParam());
                    }
                    else if(yimHistoryMessageBody.getMessageType() == 5)
                    {
                        // Audio history bodies use different keys from live audio messages:
                        // textContent instead of text, and audioTime taken from getDuration. They
                        // also add fileSize and customContent, so JavaScript must handle both
                        // shapes.
                        messageBody.put("textContent",yimHistoryMessageBody.getVoiceToText());
                        messageBody.put("fileSize",yimHistoryMessageBody.getFileSize());
                        messageBody.put("audioTime",yimHistoryMessageBody.getDuration());
                        messageBody.put("customContent",yimHistoryMessageBody.getCustomMesssageContent());
                        messageBody.put("localPath",yimHistoryMessageBody.getLocalPath());
                    }
                    else if(yimHistoryMessageBody.getMessageType() == 7)
                    {
                        messageBody.put("fileName",yimHistoryMessageBody.getFileName());
                        messageBody.put("fileType",yimHistoryMessageBody.getFileType());
                        messageBody.put("fileSize",yimHistoryMessageBody.getFileSize());
                        messageBody.put("fileExtension",yimHistoryMessageBody.getFileExtension());
                        messageBody.put("extraParam",yimHistoryMessageBody.getParam());
                        messageBody.put("localPath",yimHistoryMessageBody.getLocalPath());
                    }

                    dataInternal.put("messageBody",messageBody);

                    jsonArray.add(dataInternal);
                }

                data.put("messageList",jsonArray);
                JSONObject callBackData = new JSONObject();
                callBackData.put("code", 0);
                callBackData.put("codeMsg", mErrorCode.get(0));
                callBackData.put("data", data);
                call.invoke(callBackData);

                Log.e("onSuccess",data.toJSONString());
            }
            @Override
            public void onFailed(int i, YIMHistoryMessage yimHistoryMessage) {

                JSONObject data = new JSONObject();
                data.put("targetID",yimHistoryMessage.targetID);
                data.put("remain",yimHistoryMessage.remain);
                // On failure the SDK's message list is put in unconverted, so fastjson serialises
                // the SDK objects directly. Its entries do not have the per-message shape that the
                // success path builds.
                data.put("messageList",yimHistoryMessage.messageList);

                JSONObject callBackData = new JSONObject();
                callBackData.put("code", i);
                callBackData.put("codeMsg", mErrorCode.get(i));
                callBackData.put("data", data);
                call.invoke(callBackData);

                Log.e("onFailed",data.toJSONString());
            }
        });
    }

    /**
     * Deletes history of the given chat type before timeInterval, which is passed unchanged, and
     * replies with the SDK's synchronous code.
     */
    @UniJSMethod(uiThread = false)
    public void DeleteAndroidHistoryMessage(String chatType,long timeInterval ,final UniJSCallback callback)
    {
        int iChatType = 0;
        if(chatType.equals("YIMChatType_PrivateChat"))
        {
            iChatType = 1;
        }
        else
        {
            iChatType = 2;
        }
        int iError = YIMClient.getInstance().deleteHistoryMessageBeforeTime(iChatType,timeInterval);

        JSONObject data = new JSONObject();
        data.put("code", iError);
        data.put("codeMsg", mErrorCode.get(iError));
        data.put("data", "");
        callback.invoke(data);
    }

    /**
     * Fetches recent contacts and converts each one to contactID, messageType, messageContent,
     * createTime and notReadMsgNum. On failure a null list yields an empty contactList.
     */
    @UniJSMethod(uiThread = false)
    public void GetAndroidRecentContacts(final UniJSCallback call)
    {
        Log.e("11111","GetAndroidRecentContacts");
        YIMClient.getInstance().getHistoryContact(new YIMEventCallback.ResultCallback<ArrayList<ContactsSessionInfo>>() {
            @Override
            public void onSuccess(ArrayList<ContactsSessionInfo> contactsSessionInfos) {
                JSONObject data = new JSONObject();
                JSONArray jsonArray = new JSONArray();

                for(int nIndex = 0; nIndex < contactsSessionInfos.size(); nIndex++)
                {
                    JSONObject jsonObject = new JSONObject();
                    ContactsSessionInfo contactsSessionInfo = contactsSessionInfos.get(nIndex);
                    jsonObject.put("contactID",contactsSessionInfo.strContactID);
                    jsonObject.put("messageType",contactsSessionInfo.iMessageType);
                    jsonObject.put("messageContent",contactsSessionInfo.strMessageContent);
                    jsonObject.put("createTime",contactsSessionInfo.iCreateTime);
                    jsonObject.put("notReadMsgNum",contactsSessionInfo.iNotReadMsgNum);
                    jsonArray.add(jsonObject);
                }
                data.put("contactList",jsonArray);

                JSONObject callBackData = new JSONObject();
                callBackData.put("code", "0");
                callBackData.put("codeMsg", mErrorCode.get(0));
                callBackData.put("data", data);
                // If no callback was supplied, the converted list is built and then discarded
                // without error.
                if(call != null )
                {
                    call.invoke(callBackData);
                }
            }

            @Override
            public void onFailed(int i, ArrayList<ContactsSessionInfo> contactsSessionInfos) {
                JSONObject data = new JSONObject();
                JSONArray jsonArray = new JSONArray();

                // The null check means a failure that carries no list still produces an empty
                // contactList rather than an exception.
                if(contactsSessionInfos != null)
                {
                    for(int nIndex = 0; nIndex < contactsSessionInfos.size(); nIndex++)
                    {

                        JSONObject jsonObject = new JSONObject();
                        ContactsSessionInfo contactsSessionInfo = contactsSessionInfos.get(nIndex);
                        jsonObject.put("contactID",contactsSessionInfo.strContactID);
                        jsonObject.put("messageType",contactsSessionInfo.iMessageType);
                        jsonObject.put("messageContent",contactsSessionInfo.strMessageContent);
                        jsonObject.put("createTime",contactsSessionInfo.iCreateTime);
                        jsonObject.put("notReadMsgNum",contactsSessionInfo.iNotReadMsgNum);
                        jsonArray.add(jsonObject);

                    }
                }

                data.put("contactList",jsonArray);

                JSONObject callBackData = new JSONObject();
                callBackData.put("code", i);
                callBackData.put("codeMsg", mErrorCode.get(i));
                callBackData.put("data", data);
                if(call != null )
                {
                    call.invoke(callBackData);
                }
            }
        });
    }

}
