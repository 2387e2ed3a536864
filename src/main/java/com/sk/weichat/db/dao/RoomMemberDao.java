/*
 * Reads group members from room_member, whose rows carry no owner id, and parses each row's JSON
 * data into a RoomMember.
 */
package com.sk.weichat.db.dao;

import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.sk.weichat.bean.RoomMember;
import com.sk.weichat.db.SQLiteHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Members of each group.
 */
public class RoomMemberDao {
    private static final RoomMemberDao INSTANCE = new RoomMemberDao();

    public static RoomMemberDao getInstance() {
        return INSTANCE;
    }

    /**
     * The group's members other than the user selfId.
     */
    public List<RoomMember> getRoomMembers(String roomId, String selfId) {
        List<RoomMember> list = new ArrayList<>();
        // There is no ORDER BY, so members come back in whatever order SQLite returns them.
        try (Cursor cursor = SQLiteHelper.getDatabase().rawQuery(
                "SELECT data FROM room_member WHERE room_id = ? AND user_id <> ?", new String[]{roomId, selfId})) {
            while (cursor.moveToNext()) {
                list.add(JSON.parseObject(cursor.getString(0), RoomMember.class));
            }
        }
        return list;
    }
}
