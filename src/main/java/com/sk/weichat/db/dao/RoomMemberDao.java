package com.sk.weichat.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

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
     * Adds the member to the group, or replaces the stored one with the same user id.
     */
    public void saveRoomMember(String roomId, RoomMember member) {
        ContentValues values = new ContentValues();
        values.put("room_id", roomId);
        values.put("user_id", member.getUserId());
        values.put("data", JSON.toJSONString(member));
        SQLiteHelper.getDatabase().insertWithOnConflict("room_member", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The group's members other than the user selfId.
     */
    public List<RoomMember> getRoomMembers(String roomId, String selfId) {
        List<RoomMember> list = new ArrayList<>();
        try (Cursor cursor = SQLiteHelper.getDatabase().rawQuery(
                "SELECT data FROM room_member WHERE room_id = ? AND user_id <> ?", new String[]{roomId, selfId})) {
            while (cursor.moveToNext()) {
                list.add(JSON.parseObject(cursor.getString(0), RoomMember.class));
            }
        }
        return list;
    }
}
