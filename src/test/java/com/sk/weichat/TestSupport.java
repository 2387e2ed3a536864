/*
 * Gives each Robolectric test a fresh ApiServer, made known to the app through the config_url
 * system property. Helpers put app state in place directly: the saved config, a logged-in session,
 * and friend and group-member rows in the app's SQLite tables. login first saves the config, then
 * creates the user on the server and signs in over plain OkHttp, storing the answer in
 * CoreManager.
 */
package com.sk.weichat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.sk.weichat.bean.ConfigBean;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.RoomMember;
import com.sk.weichat.db.SQLiteHelper;
import com.sk.weichat.ui.base.CoreManager;

import org.junit.After;
import org.junit.Before;

import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.ApiServer;

/**
 * Base of the Robolectric tests: an API server stand-in per test, its config saved the way
 * LoginActivity saves a fetched one, and a wait that runs the main looper until a condition holds.
 */
public abstract class TestSupport {
    /**
     * A separate client whose calls run synchronously with execute, so setup finishes before the
     * test goes on.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start();
        // Set only after the server is up, and cleared in stopServer, so no test sees another
        // test's server address.
        System.setProperty("config_url", server.configUrl());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("config_url");
    }

    protected CoreManager session() {
        return CoreManager.getInstance(MyApplication.getContext());
    }

    /**
     * Saves the server's config, as LoginActivity does after fetching it.
     */
    protected void saveConfig() throws Exception {
        try (Response response = HTTP.newCall(new Request.Builder().url(server.configUrl()).build()).execute()) {
            session().saveConfigBean(JSON.parseObject(response.body().string()).getObject("data", ConfigBean.class));
        }
    }

    /**
     * Adds a user and logs in as the app does: the login answer saved into the session.
     */
    protected ApiServer.Account login(String phone, String password) throws Exception {
        // The config must be saved first because the login URL is read from it.
        saveConfig();
        // The user is created on the server before signing in, with a nickname built from the
        // phone number.
        ApiServer.Account account = server.addUser(phone, password, "123456", "用户" + phone);
        Request request = new Request.Builder().url(session().getConfig().loginUrl).post(new FormBody.Builder()
                .add("areaCode", "86").add("telephone", phone).add("password", com.sk.weichat.util.secure.HashUtil.hash(password)).build()).build();
        try (Response response = HTTP.newCall(request).execute()) {
            com.alibaba.fastjson.JSONObject data = JSON.parseObject(response.body().string()).getJSONObject("data");
            // Both the user and the token go into the same CoreManager that OkHttpRequest.build
            // reads, so later app requests carry this token.
            session().setSelf(data.toJavaObject(com.sk.weichat.bean.User.class));
            session().setAccessToken(data.getString("accessToken"));
        }
        return account;
    }

    /**
     * Stores a friend or group of ownerId the way FriendDao reads it.
     */
    protected static void saveFriend(String ownerId, Friend friend) {
        ContentValues values = new ContentValues();
        values.put("owner_id", ownerId);
        values.put("user_id", friend.getUserId());
        values.put("room_flag", friend.getRoomFlag());
        values.put("status", friend.getStatus());
        values.put("data", JSON.toJSONString(friend));
        // A row that clashes with an existing row's constraint replaces it, so saving the same
        // friend again does not fail.
        SQLiteHelper.getDatabase().insertWithOnConflict("friend", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Stores a group member the way RoomMemberDao reads it.
     */
    protected static void saveRoomMember(String roomId, RoomMember member) {
        ContentValues values = new ContentValues();
        values.put("room_id", roomId);
        values.put("user_id", member.getUserId());
        values.put("data", JSON.toJSONString(member));
        SQLiteHelper.getDatabase().insertWithOnConflict("room_member", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Runs the main looper until the condition holds (HTTP answers arrive there), at most 10 s.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds with a 20 ms sleep each make the 10 s limit. The sleep lets OkHttp's
        // background threads post their results between idles.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        // A final check after the loop turns a timeout into an assertion failure with a message
        // instead of a silent return.
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }
}
