/*
 * Reads Friend beans from the friend table, always scoped to one owner id. Each public method runs
 * a SELECT whose first column is the row's JSON and hands it to query. query parses every row into
 * a Friend in cursor order. Friends and groups share the table and are told apart by room_flag.
 */
package com.sk.weichat.db.dao;

import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.db.SQLiteHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Friends and groups (roomFlag != 0) of each logged-in user.
 */
public class FriendDao {
    private static final FriendDao INSTANCE = new FriendDao();

    public static FriendDao getInstance() {
        return INSTANCE;
    }

    public Friend getFriend(String ownerId, String userId) {
        List<Friend> list = query("SELECT data FROM friend WHERE owner_id = ? AND user_id = ?", ownerId, userId);
        // The composite key allows at most one row, so the first row is the only one; the result
        // is null when there is none.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Friends (status 2) and system accounts (status 8).
     */
    public List<Friend> getAllFriends(String ownerId) {
        // room_flag = 0 leaves groups out; rows with any other status are left out too.
        return query("SELECT data FROM friend WHERE owner_id = ? AND room_flag = 0 AND status IN (2, 8)", ownerId);
    }

    public List<Friend> getAllRooms(String ownerId) {
        return query("SELECT data FROM friend WHERE owner_id = ? AND room_flag <> 0", ownerId);
    }

    /**
     * Friends and groups that have local messages, the latest chat first.
     */
    public List<Friend> getRecentFriends(String ownerId) {
        // The subquery finds each chat's newest time_send. The inner join drops entries with no
        // messages, and it matches friends and groups alike because both use user_id as the chat's
        // peer id. The owner id is bound twice, once for each table.
        return query("SELECT f.data FROM friend f JOIN (SELECT peer_id, MAX(time_send) AS last_time FROM chat_message"
                + " WHERE owner_id = ? GROUP BY peer_id) m ON m.peer_id = f.user_id"
                + " WHERE f.owner_id = ? ORDER BY m.last_time DESC", ownerId, ownerId);
    }

    /**
     * Callers must select the data column first; every row is parsed with fastjson into a Friend.
     */
    private List<Friend> query(String sql, String... args) {
        List<Friend> list = new ArrayList<>();
        try (Cursor cursor = SQLiteHelper.getDatabase().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                list.add(JSON.parseObject(cursor.getString(0), Friend.class));
            }
        }
        return list;
    }
}
