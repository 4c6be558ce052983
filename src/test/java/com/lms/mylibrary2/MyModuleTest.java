/*
 * Exercises MyModule's JavaScript-facing methods under Robolectric. Before each test, setUp builds
 * a host Activity, attaches a UniSDKInstance, initialises the module and registers a receive
 * listener; tearDown cancels any recording and logs out. The module's answers go through one
 * shared callback into results, which last() reads. Messages pushed to the module's user land in
 * received. Other users are separate YIMClient devices from device() that send to that user, and
 * small helpers wrap history and contact queries. Each test checks both the JSON answers and the
 * error codes for bad input, repeated calls and calls made after logout.
 */
package com.lms.mylibrary2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.youme.imsdk.YIMClient;
import com.youme.imsdk.callback.YIMEventCallback;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** Runs MyModule as the uni-app host does, in an Activity, with other users on devices of their own. */
@RunWith(RobolectricTestRunner.class)
public class MyModuleTest {
    private static final String PRIVATE = "YIMChatType_PrivateChat";

    /**
     * Every answer the module gives through this callback is appended in order, so the newest
     * entry answers the most recent call; the cast assumes each answer is a JSONObject.
     */
    private final List<JSONObject> results = new ArrayList<>();
    private final UniJSCallback callback = data -> results.add((JSONObject) data);
    /**
     * Holds the data object of each message pushed to the listener, in arrival order; JUnit builds
     * a fresh test instance per test, so indexing from 0 sees only that test's messages.
     */
    private final List<JSONObject> received = new ArrayList<>();
    private Activity activity;
    private MyModule module;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        module = new MyModule();
        module.mUniSDKInstance = new UniSDKInstance(activity);
        // Init gets no callback here, so results is still empty when each test body starts.
        module.Init("key", "secret", null);
        // Only the data field of each pushed event is kept, so entries carry senderID, messageID,
        // messageType and messageBody directly.
        module.RegisterOnRecvMessage(data -> received.add(((JSONObject) data).getJSONObject("data")));
    }

    @After
    public void tearDown() {
        // Empty callbacks keep these answers out of results; when nothing is recording or the user
        // has already logged out they just answer with an error code that is dropped.
        module.CancelRecordAndroidAudio(data -> { });
        module.Logout(data -> { });
    }

    /**
     * Throws if nothing has answered yet, so every caller relies on the preceding call having
     * answered already.
     */
    private JSONObject last() {
        return results.get(results.size() - 1);
    }

    /**
     * Returns the name so a test can keep it as a receiver ID; the login answer goes to results
     * like any other.
     */
    private String login(String user) {
        module.Login(user, "pw", "", callback);
        return user;
    }

    /**
     * Drops both outcomes; used for the other devices, whose own answers the tests never inspect.
     */
    private static <T> YIMEventCallback.ResultCallback<T> ignore() {
        return new YIMEventCallback.ResultCallback<T>() {
            @Override
            public void onSuccess(T result) {
            }

            @Override
            public void onFailed(int errorCode, T result) {
            }
        };
    }

    /** Another user's device, logged in. */
    private YIMClient device(String user) {
        // Each call makes a fresh client for that user; its login result is ignored, so only later
        // assertions show the device is online.
        YIMClient device = new YIMClient();
        device.init(activity, "key", "secret", 0);
        device.login(user, "pw", "", ignore());
        return device;
    }

    private static void sendText(YIMClient from, String to, String text, String attachParam) {
        from.sendTextMessage(to, 1, text, attachParam, ignore());
    }

    private JSONObject history(String target, String start, int count, int direction) {
        // start is a message ID as a string, or "0" for the newest end; direction 0 pages toward
        // older messages and 1 toward newer, as historyPagesBothWays shows.
        module.QueryAndroidHistoryMessage(target, PRIVATE, start, count, direction, callback);
        return last().getJSONObject("data");
    }

    private List<String> texts(JSONObject history) {
        // Gives each message's text in list order, which the assertions expect to run oldest
        // first.
        return history.getJSONArray("messageList").stream()
                .map(m -> ((JSONObject) m).getJSONObject("messageBody").getString("messageContent"))
                .collect(Collectors.toList());
    }

    private JSONArray contacts() {
        // The tests expect this list to put the most recent conversation first.
        module.GetAndroidRecentContacts(callback);
        return last().getJSONObject("data").getJSONArray("contactList");
    }

    @Test
    public void testAsyncFuncAnswersSuccessAndToleratesNoCallback() {
        module.testAsyncFunc(new JSONObject(), callback);
        assertEquals("success", last().getString("code"));
        // With no callback the call must neither throw nor add an answer, which the size check
        // confirms.
        module.testAsyncFunc(new JSONObject(), null);
        assertEquals(1, results.size());
    }

    @Test
    public void getChannelNamesTheChannel() {
        module.GetChannel(callback);
        assertEquals("xiaomi", last().getString("channelName"));
    }

    @Test
    public void initChecksTheKeys() {
        module.Init("key", "secret", callback);
        assertEquals(0, last().getIntValue("code"));
        assertEquals("成功", last().getString("codeMsg"));
        module.Init("key", "", callback);
        assertEquals(6, last().getIntValue("code"));
    }

    @Test
    public void loginAndLogout() {
        login("");
        // getString renders a numeric value as its digits, so these checks pass whether the module
        // answers with a number or a string.
        assertEquals("20", last().getString("code"));
        login("lou");
        assertEquals("0", last().getString("code"));
        login("lou");
        assertEquals("7", last().getString("code"));
        module.Logout(callback);
        assertEquals("0", last().getString("code"));
        module.Logout(callback);
        assertEquals("2", last().getString("code"));
    }

    @Test
    public void secondDeviceKicksOff() {
        // Registering the kick-off listener with the shared callback puts the kick-off notice in
        // results.
        module.RegisterOnKickOff(callback);
        login("kate");
        // Clearing drops the login answer, so the next last() can only be the notice raised when
        // kate logs in on another device.
        results.clear();
        device("kate");
        assertEquals("0", last().getString("code"));
        // The kicked-off session is gone, so logout fails as if the user had already logged out.
        module.Logout(callback);
        assertEquals("2", last().getString("code"));
    }

    @Test
    public void textIsReceivedLive() {
        String rita = login("rita");
        // An attachParam that parses as JSON arrives as an object, while plain text such as "see
        // you" arrives as the same string.
        sendText(device("sam"), rita, "hi", "{\"a\":1}");
        JSONObject message = received.get(0);
        assertEquals("sam", message.getString("senderID"));
        assertEquals("hi", message.getJSONObject("messageBody").getString("messageContent"));
        assertEquals(1, message.getJSONObject("messageBody").getJSONObject("attachParam").getIntValue("a"));
        sendText(device("sam"), rita, "plain", "see you");
        assertEquals("see you", received.get(1).getJSONObject("messageBody").getString("attachParam"));

        module.SendAndroidTextMessage("sam", PRIVATE, "hello", "", callback);
        assertEquals(0, last().getIntValue("code"));
        // The module's own message gets a larger ID than one sent earlier from another device, so
        // IDs rise across all senders.
        assertTrue(last().getJSONObject("data").getLongValue("messageID") > message.getLongValue("messageID"));
        module.SendAndroidTextMessage("", PRIVATE, "hello", "", callback);
        assertEquals(26, last().getIntValue("code"));
        module.Logout(callback);
        module.SendAndroidTextMessage("sam", PRIVATE, "hello", "", callback);
        assertEquals(2, last().getIntValue("code"));
    }

    @Test
    public void textWaitsForLogin() {
        YIMClient sender = device("sid");
        // olga is not logged in yet, so both texts are held and only reach the listener at login,
        // in the order sent.
        sendText(sender, "olga", "first", "");
        sendText(sender, "olga", "second", "");
        assertTrue(received.isEmpty());
        login("olga");
        assertEquals("first", received.get(0).getJSONObject("messageBody").getString("messageContent"));
        assertEquals("second", received.get(1).getJSONObject("messageBody").getString("messageContent"));
    }

    @Test
    public void blockedSenderIsNotReceived() {
        login("bea");
        // Blocking a user who is already blocked, or unblocking one who is not, fails with its own
        // code (43 or 44) instead of succeeding twice.
        module.AndroidBlockUser("spam", true, callback);
        assertEquals(0, last().getIntValue("code"));
        module.AndroidBlockUser("spam", true, callback);
        assertEquals(43, last().getIntValue("code"));
        module.GetAndroidBlockUsers(callback);
        assertEquals("spam", last().getJSONObject("data").getJSONArray("userList").getJSONObject(0).getString("userId"));
        // Text from a blocked sender never reaches the listener.
        sendText(device("spam"), "bea", "buy", "");
        assertTrue(received.isEmpty());

        module.AndroidBlockUser("spam", false, callback);
        assertEquals(0, last().getIntValue("code"));
        module.AndroidBlockUser("spam", false, callback);
        assertEquals(44, last().getIntValue("code"));
        module.GetAndroidBlockUsers(callback);
        assertTrue(last().getJSONObject("data").getJSONArray("userList").isEmpty());
    }

    @Test
    public void reportIsTaken() {
        login("rex");
        // Arguments are target, chat type, reason, description and message ID; an empty target is
        // refused with 20.
        module.AndroidAccusation("spam", PRIVATE, 1, "ads", "1", callback);
        assertEquals(0, last().getIntValue("code"));
        module.AndroidAccusation("", PRIVATE, 1, "ads", "1", callback);
        assertEquals(20, last().getIntValue("code"));
        module.Logout(callback);
        module.AndroidAccusation("spam", PRIVATE, 1, "ads", "1", callback);
        assertEquals(2, last().getIntValue("code"));
    }

    @Test
    public void messagesAreMarkedRead() {
        login("rose");
        YIMClient tom = device("tom");
        for (String text : new String[]{"a", "b", "c"}) {
            sendText(tom, "rose", text, "");
        }
        // Three texts from tom make tom the only contact with 3 unread; reading one leaves 2, and
        // marking everything from tom read leaves 0.
        assertEquals(3, contacts().getJSONObject(0).getIntValue("notReadMsgNum"));
        module.SendAndroidMessageReadStatus(received.get(0).getString("messageID"), callback);
        assertEquals(0, last().getIntValue("code"));
        assertEquals(2, contacts().getJSONObject(0).getIntValue("notReadMsgNum"));
        module.SendAndroidAllMessageReadStatus("tom", callback);
        assertEquals(0, contacts().getJSONObject(0).getIntValue("notReadMsgNum"));
        // An ID that no message has is refused with 3.
        module.SendAndroidMessageReadStatus("999999", callback);
        assertEquals(3, last().getIntValue("code"));
    }

    @Test
    public void historyPagesBothWays() {
        login("hana");
        YIMClient ivan = device("ivan");
        for (String text : new String[]{"m1", "m2", "m3", "m4", "m5"}) {
            sendText(ivan, "hana", text, "");
        }
        // Five texts m1 to m5, read two at a time. From the newest end, the page is m4 and m5 with
        // m1 to m3 left, so remain is 3. Older than m4 gives m2 and m3 with m1 left. Newer than m2
        // gives m3 and m4 with m5 left. Each page lists oldest first, whichever way it was read.
        JSONObject newest = history("ivan", "0", 2, 0);
        assertEquals(List.of("m4", "m5"), texts(newest));
        assertEquals(3, newest.getIntValue("remain"));
        String m4 = newest.getJSONArray("messageList").getJSONObject(0).getString("messageID");
        // A page's first message is its oldest and anchors the next older page; the anchor itself
        // is not repeated.
        JSONObject older = history("ivan", m4, 2, 0);
        assertEquals(List.of("m2", "m3"), texts(older));
        assertEquals(1, older.getIntValue("remain"));
        String m2 = older.getJSONArray("messageList").getJSONObject(0).getString("messageID");
        JSONObject newer = history("ivan", m2, 2, 1);
        assertEquals(List.of("m3", "m4"), texts(newer));
        assertEquals(1, newer.getIntValue("remain"));
    }

    @Test
    public void historyIsDeletedBeforeTime() {
        login("dora");
        sendText(device("eli"), "dora", "old", "");
        // A cutoff of 0 deletes nothing, because every message is stamped later than that.
        module.DeleteAndroidHistoryMessage(PRIVATE, 0, callback);
        assertEquals(List.of("old"), texts(history("eli", "0", 10, 0)));
        // Times are whole seconds, so a cutoff one second past now also covers a message stamped
        // in the current second.
        module.DeleteAndroidHistoryMessage(PRIVATE, System.currentTimeMillis() / 1000 + 1, callback);
        assertEquals(0, last().getIntValue("code"));
        assertTrue(texts(history("eli", "0", 10, 0)).isEmpty());
        module.Logout(callback);
        module.DeleteAndroidHistoryMessage(PRIVATE, 0, callback);
        assertEquals(2, last().getIntValue("code"));
    }

    @Test
    public void recentContactsPutTheLatestFirst() {
        login("uma");
        sendText(device("vic"), "uma", "from vic", "");
        // wes never logs in, yet the sent text alone makes wes a contact; being newer than vic's
        // text, it comes first.
        module.SendAndroidTextMessage("wes", PRIVATE, "to wes", "", callback);
        JSONArray contacts = contacts();
        assertEquals(2, contacts.size());
        assertEquals("wes", contacts.getJSONObject(0).getString("contactID"));
        assertEquals("to wes", contacts.getJSONObject(0).getString("messageContent"));
        // The user's own sent messages never count as unread, so wes shows 0 while vic's one text
        // shows 1.
        assertEquals(0, contacts.getJSONObject(0).getIntValue("notReadMsgNum"));
        assertEquals("vic", contacts.getJSONObject(1).getString("contactID"));
        assertEquals(1, contacts.getJSONObject(1).getIntValue("notReadMsgNum"));
        module.Logout(callback);
        // After logout the module answers with code 2 and still supplies an empty contactList
        // rather than none.
        module.GetAndroidRecentContacts(callback);
        assertEquals(2, last().getIntValue("code"));
        assertTrue(last().getJSONObject("data").getJSONArray("contactList").isEmpty());
    }

    @Test
    public void fileIsSentWithProgressAndDownloaded() throws Exception {
        String fay = login("fay");
        File file = new File(activity.getCacheDir(), "notes.txt");
        byte[] bytes = new byte[3000];
        // The last byte is non-zero, so a download cut short would fail the byte comparison.
        bytes[2999] = 7;
        Files.write(file.toPath(), bytes);
        List<JSONObject> progress = new ArrayList<>();
        // The in-process service reports progress after each 1024-byte chunk, so 3000 bytes give 3
        // updates, at about 34, 68 and 100 percent.
        module.SendAndroidFileWithProgress(fay, PRIVATE, file.getPath(), "extra", "YIMFileType_Other", callback,
                data -> progress.add(((JSONObject) data).getJSONObject("data")));
        assertEquals("0", last().getString("code"));
        assertEquals(3, progress.size());
        assertEquals(100f, progress.get(2).getFloatValue("percent"), 0);
        // The receiver's body describes the file: its name, its size, the extension after the last
        // dot and the extra parameter.
        JSONObject body = received.get(0).getJSONObject("messageBody");
        assertEquals("notes.txt", body.getString("fileName"));
        assertEquals(3000, body.getIntValue("fileSize"));
        assertEquals("txt", body.getString("fileExtension"));
        assertEquals("extra", body.getString("extraParam"));

        module.DownAndroidFile(received.get(0).getString("messageID"), "txt", callback);
        // Draining the main looper runs any queued work, so the download answer is in results
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, last().getIntValue("code"));
        assertArrayEquals(bytes, Files.readAllBytes(new File(last().getJSONObject("data").getString("savePath")).toPath()));

        // A path that is not a file fails with 12 on the result callback; the same callback also
        // serves as the progress callback here.
        module.SendAndroidFileWithProgress(fay, PRIVATE, "missing.txt", "", "YIMFileType_Other", callback, callback);
        assertEquals(12, last().getIntValue("code"));
        module.DownAndroidFile("999999", "txt", callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12, last().getIntValue("code"));
    }

    @Test
    public void voiceIsRecordedSentDownloadedAndPlayed() throws Exception {
        String liz = login("liz");
        // Starting a recording answers at once with the ID that the voice message keeps when it is
        // sent.
        module.StartRecordAndroidAudioMessage(liz, PRIVATE, false, callback);
        assertEquals(0, last().getIntValue("code"));
        String messageID = last().getJSONObject("data").getString("messageID");
        // No real time passes in the test, so advancing the main looper's clock by 2500 ms sets
        // the recording's length.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        module.StopAndSendAndroidAudioMessage(callback);
        JSONObject sent = last().getJSONObject("data");
        assertEquals(0, last().getIntValue("code"));
        assertEquals(messageID, sent.getString("messageID"));
        // audioTime is whole seconds, so 2500 ms gives 2. The file is a 44-byte WAV header plus
        // 2500 ms at 8000 samples per second and 2 bytes each: 2500 × 16 = 40000, or 40044 bytes
        // in all.
        assertEquals(2, sent.getIntValue("audioTime"));
        File recording = new File(sent.getString("audioPath"));
        assertEquals(44 + 2500 * 16, recording.length());

        JSONObject body = received.get(0).getJSONObject("messageBody");
        assertEquals(5, received.get(0).getIntValue("messageType"));
        assertEquals(2, body.getIntValue("audioTime"));
        // The receiver has no local copy until the audio is downloaded, so localPath starts empty.
        assertEquals("", body.getString("localPath"));
        module.DownloadAudioMessage(messageID, callback);
        shadowOf(Looper.getMainLooper()).idle();
        String savePath = last().getJSONObject("data").getString("savePath");
        assertArrayEquals(Files.readAllBytes(recording.toPath()), Files.readAllBytes(new File(savePath).toPath()));
        module.AndroidPlayVoice(savePath, callback);
        assertEquals(0, last().getIntValue("code"));
    }

    @Test
    public void recordingIsCancelled() {
        String cal = login("cal");
        module.StartRecordAndroidAudioMessage(cal, PRIVATE, false, callback);
        // Starting again while a recording is open fails with 2007. Cancelling then succeeds once,
        // and a second cancel finds nothing and gives 2016.
        module.StartRecordAndroidAudioMessage(cal, PRIVATE, false, callback);
        assertEquals(2007, last().getIntValue("code"));
        module.CancelRecordAndroidAudio(callback);
        assertEquals(0, last().getIntValue("code"));
        module.CancelRecordAndroidAudio(callback);
        assertEquals(2016, last().getIntValue("code"));
        // A cancelled recording is never sent.
        assertTrue(received.isEmpty());
    }

    @Test
    public void stopWithoutRecordingAndPlayingAMissingFileFail() {
        login("ned");
        // Stopping with no recording open gives the same 2016 as a second cancel, and playing a
        // path that is not a file gives 2008.
        module.StopAndSendAndroidAudioMessage(callback);
        assertEquals(2016, last().getIntValue("code"));
        module.AndroidPlayVoice("missing.wav", callback);
        assertEquals(2008, last().getIntValue("code"));
    }
}
