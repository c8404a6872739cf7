/*
 * Stores the chat history in a single SQLite table in chat.db. Each saved message is one row
 * tagged with a user id, and reading returns that user's rows in insertion order. Clearing deletes
 * every user's rows at once.
 */
package com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the chat history: one row per message, per user.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * ChatTest opens new helpers on this same file and sees the rows saved by ChatActivity.
     */
    private static final String DATABASE_NAME = "chat.db";
    /**
     * Raising this runs onUpgrade, which drops all saved chats.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_CHAT = "chat";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // chatid grows with each insert, so sorting on it gives send order; every other column,
        // userid included, is text, so ids are stored and matched as strings such as "1".
        db.execSQL("CREATE TABLE " + TABLE_CHAT + " (chatid INTEGER PRIMARY KEY AUTOINCREMENT, userid TEXT, "
                + "sender TEXT, ismsg TEXT, msg TEXT, time TEXT, msgstatus TEXT, imagepath TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Discards all history on any version change and recreates the empty table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHAT);
        onCreate(db);
    }

    public void saveUserChat(String userId, String sender, String ismsg, String msg, String time, String msgstatus, String imagepath) {
        ContentValues values = new ContentValues();
        values.put("userid", userId);
        values.put("sender", sender);
        values.put("ismsg", ismsg);
        values.put("msg", msg);
        values.put("time", time);
        values.put("msgstatus", msgstatus);
        values.put("imagepath", imagepath);
        // The insert goes through the writable database; ChatTest relies on the saved rows being
        // readable straight after this call returns.
        getWritableDatabase().insert(TABLE_CHAT, null, values);
    }

    /** The user's messages, oldest first. */
    public Cursor getUserChatHistory(String userId) {
        // A null column list returns every column; the cursor is returned open, and closing it is
        // left to the caller.
        return getReadableDatabase().query(TABLE_CHAT, null, "userid = ?", new String[]{userId}, null, null, "chatid ASC");
    }

    public void clearAlldata() {
        // No where-clause, so this empties the table for all users, not only the one whose chat is
        // open.
        getWritableDatabase().delete(TABLE_CHAT, null, null);
    }
}
