/*
 * Stores and reads chat messages in the chat_message table, one row per owner, chat and packet id.
 * Every write goes through save, which replaces any row with the same key, so markRead rewrites
 * the whole row with the flag set in its JSON. Readers parse the data column back into
 * ChatMessage. getReadList pages through read receipts by matching their content against a
 * message's packet id.
 */
package com.sk.weichat.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.db.SQLiteHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Messages of each chat (a friend's user id or a group's id) of each logged-in user.
 */
public class ChatMessageDao {
    /**
     * Type of a read receipt in a group: its content is the packet id of the message read.
     */
    public static final int TYPE_READ = 16;
    /**
     * Rows per page of getReadList; page n skips n * 20 rows.
     */
    private static final int PAGE_SIZE = 20;
    private static final ChatMessageDao INSTANCE = new ChatMessageDao();

    public static ChatMessageDao getInstance() {
        return INSTANCE;
    }

    /**
     * Stores the message in the chat with peerId; a message with the same packet id is replaced.
     */
    public void saveMessage(String ownerId, String peerId, ChatMessage message) {
        // Type, content and send time are copied out of the bean into their own columns so SQL can
        // filter and sort on them; data holds the full JSON that readers parse.
        save(ownerId, peerId, message.getPacketId(), message.getType(), message.getContent(), message.getTimeSend(),
                message.toJsonString());
    }

    private void save(String ownerId, String peerId, String packetId, int type, String content, long timeSend, String data) {
        ContentValues values = new ContentValues();
        values.put("owner_id", ownerId);
        values.put("peer_id", peerId);
        values.put("packet_id", packetId);
        values.put("type", type);
        values.put("content", content);
        values.put("time_send", timeSend);
        values.put("data", data);
        // CONFLICT_REPLACE deletes any row with the same owner, peer and packet id before
        // inserting, so saving the same message twice leaves one row.
        SQLiteHelper.getDatabase().insertWithOnConflict("chat_message", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Marks the stored message as read (sendRead).
     */
    public void markRead(String ownerId, String peerId, String packetId) {
        // All the other columns are read too, because save rewrites every column; only the JSON
        // gains a field.
        try (Cursor cursor = SQLiteHelper.getDatabase().rawQuery("SELECT type, content, time_send, data FROM chat_message"
                + " WHERE owner_id = ? AND peer_id = ? AND packet_id = ?", new String[]{ownerId, peerId, packetId})) {
            // With no row for this key nothing is written, so marking an unknown packet id does
            // nothing.
            if (cursor.moveToFirst()) {
                JSONObject json = JSON.parseObject(cursor.getString(3));
                json.put("sendRead", true);
                save(ownerId, peerId, packetId, cursor.getInt(0), cursor.getString(1), cursor.getLong(2), json.toJSONString());
            }
        }
    }

    /**
     * One page of the read receipts for the group message packetId, earliest first.
     */
    public List<ChatMessage> getReadList(String ownerId, String roomId, String packetId, int page) {
        List<ChatMessage> list = new ArrayList<>();
        // Example: page 2 gives LIMIT 20 OFFSET 40, the receipts 41 to 60 in send order; a page
        // past the end gives an empty list.
        try (Cursor cursor = SQLiteHelper.getDatabase().rawQuery("SELECT data FROM chat_message"
                        + " WHERE owner_id = ? AND peer_id = ? AND type = ? AND content = ? ORDER BY time_send LIMIT ? OFFSET ?",
                new String[]{ownerId, roomId, String.valueOf(TYPE_READ), packetId, String.valueOf(PAGE_SIZE),
                        String.valueOf(page * PAGE_SIZE)})) {
            while (cursor.moveToNext()) {
                list.add(new ChatMessage(cursor.getString(0)));
            }
        }
        return list;
    }
}
