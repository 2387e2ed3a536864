/*
 * Gives the share tests a logged-in user, locally stored friends and chats, share intents, and
 * helpers that open screens, tap rows and wait for asynchronous results. Screens opened through
 * open are recorded, so closeScreens can destroy them after each test. loginUser must run before
 * friend, because friend stores its rows under me. The wait helpers poll the main looper, the
 * progress frame or the messages the chat server kept.
 */
package com.sk.weichat.share;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.TestSupport;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.db.dao.ChatMessageDao;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A logged-in user with friends and groups stored as the app stores them, share intents, and the
 * taps of the share screens: pick a row, confirm the popup, read the progress frame.
 */
abstract class ShareSupport extends TestSupport {
    /**
     * Every controller made by open, torn down in order by closeScreens.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * User id set by loginUser; it stays null until then, and friend and saveFriend store rows
     * under it.
     */
    protected String me;

    protected void loginUser() throws Exception {
        me = login("13800000007", "secret7").userId;
    }

    protected Friend friend(String userId, String name, int roomFlag, boolean recentChat) {
        Friend friend = new Friend();
        friend.setUserId(userId);
        friend.setNickName(name);
        friend.setRoomFlag(roomFlag);
        friend.setStatus(2);
        saveFriend(me, friend);
        // recentChat stores one text message for that user id, and this message puts the friend on
        // the recent-chat list. The packet id is p plus the user id, so each friend's id is
        // distinct.
        if (recentChat) {
            ChatMessage message = new ChatMessage();
            message.setType(1);
            message.setContent("你好");
            message.setPacketId("p" + userId);
            message.setTimeSend(System.currentTimeMillis());
            ChatMessageDao.getInstance().saveMessage(me, userId, message);
        }
        return friend;
    }

    protected static Intent textShare(String text) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    protected static Intent fileShare(String name, String type) throws Exception {
        // The name argument becomes the temp file's suffix, so passing .png gives the shared file
        // a .png ending.
        File file = File.createTempFile("share", name);
        Files.write(file.toPath(), "file data".getBytes());
        return new Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
    }

    protected <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup takes the screen through create, start and resume, so it is on screen when
        // returned.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    // Closes the screens, so they stop listening to the chat connection that outlives the test.
    @After
    public void closeScreens() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    // Opens the screen and closes it: is anything still listening for the end of the share?
    protected static boolean listensAfterClose(Class<? extends Activity> screen) {
        Robolectric.buildActivity(screen, textShare("分享一段话")).setup().pause().stop().destroy();
        // True when a receiver for the finish action is still registered after destroy. This
        // helper builds its own controller, so closeScreens never sees it.
        return shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("com.example.chat.action.finish_activity"));
    }

    // The lists load off the main thread and show after at least 200 ms.
    protected static void waitForRows(ListView list, int count) throws InterruptedException {
        waitFor(() -> {
            // Each check advances the main looper by 200 ms, so posted list updates run before the
            // count is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return list.getAdapter().getCount() == count;
        });
    }

    protected static Intent next(Activity activity) {
        // Removes and returns the next started intent, so repeated calls give successive intents,
        // and null once none are left.
        return shadowOf(activity).getNextStartedActivity();
    }

    // Taps the row and then the popup's send button.
    protected static void sendTo(ListView list, int position) {
        // getView builds a row to pass as the clicked view; the listener gets the position and id
        // as it would from a real tap.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        // Assumes the row click showed a popup, and clicks the send button inside the latest popup
        // window.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_send).performClick();
    }

    protected static String frameText() {
        Dialog frame = ShadowDialog.getLatestDialog();
        // Returns null while the latest dialog is hidden, so waitForSuccess keeps polling until
        // the frame shows the success text.
        return frame.isShowing() ? ((TextView) frame.findViewById(R.id.content_tv)).getText().toString() : null;
    }

    protected void waitForSuccess(Activity activity) throws InterruptedException {
        String success = activity.getString(R.string.send_success);
        waitFor(() -> success.equals(frameText()));
    }

    // The message the chat server took for the user or group, as the app's JSON.
    protected ChatMessage kept(String bareJid) throws InterruptedException {
        waitFor(() -> !server.chat.kept(bareJid).isEmpty());
        List<Message> kept = server.chat.kept(bareJid);
        // A JID can have several kept messages; the last one is parsed from its body into a
        // ChatMessage.
        return new ChatMessage(kept.get(kept.size() - 1).getBody());
    }
}
