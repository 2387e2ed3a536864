/*
 * Owns the single SQLiteOpenHelper through which every DAO reaches weichat.db at schema version 1.
 * getDatabase rebuilds the helper whenever the application context differs from the one it was
 * built with, closing the old helper first. It always hands back a writable database. onCreate
 * builds three tables whose composite primary keys let CONFLICT_REPLACE inserts overwrite a row
 * instead of adding a duplicate.
 */
package com.sk.weichat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sk.weichat.MyApplication;

/**
 * The app's one local database: friends and groups, chat messages and group members. Each row
 * keeps the bean as JSON beside the columns that queries need.
 */
public class SQLiteHelper extends SQLiteOpenHelper {
    /**
     * The helper and the context it was built with are always replaced together, under the class
     * lock.
     */
    private static SQLiteHelper instance;
    private static Context instanceContext;

    private SQLiteHelper(Context context) {
        super(context, "weichat.db", null, 1);
    }

    /**
     * A new application context (a fresh app start) gets its own helper.
     */
    public static synchronized SQLiteDatabase getDatabase() {
        Context context = MyApplication.getContext();
        if (instance == null || instanceContext != context) {
            if (instance != null) {
                // The old helper is closed before the new one opens the same file.
                instance.close();
            }
            instance = new SQLiteHelper(context);
            instanceContext = context;
        }
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // friend and chat_message are keyed by owner_id first, so each logged-in user's rows stay
        // apart; room_member has no owner column.
        db.execSQL("CREATE TABLE friend (owner_id TEXT NOT NULL, user_id TEXT NOT NULL, room_flag INTEGER,"
                + " status INTEGER, data TEXT, PRIMARY KEY (owner_id, user_id))");
        db.execSQL("CREATE TABLE chat_message (owner_id TEXT NOT NULL, peer_id TEXT NOT NULL, packet_id TEXT NOT NULL,"
                + " type INTEGER, content TEXT, time_send INTEGER, data TEXT, PRIMARY KEY (owner_id, peer_id, packet_id))");
        db.execSQL("CREATE TABLE room_member (room_id TEXT NOT NULL, user_id TEXT NOT NULL, data TEXT,"
                + " PRIMARY KEY (room_id, user_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
