/*
 * Stores pushed messages in a local SQLite table and pages them back per user. There is one
 * instance, tied to the application context. insert writes a MessageBean row; select reads a page
 * of the newest rows older than a given serverid bound and returns them oldest first.
 */
package com.ixvivel.trlc.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixvivel.trlc.bean.MessageBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 推送消息的本地存储, per user.
 */
public class TMessageDao extends SQLiteOpenHelper {
    private static TMessageDao instance;

    private TMessageDao(Context context) {
        super(context, "trlc_message.db", null, 1);
    }

    public static synchronized TMessageDao getInstance(Context context) {
        if (instance == null) {
            // The application context is kept instead of the caller's, so the singleton never
            // holds on to an activity.
            instance = new TMessageDao(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // serverid is an INTEGER column, so the range test in select compares numbers rather than
        // text.
        db.execSQL("CREATE TABLE message (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, serverid INTEGER,"
                + " title TEXT, content TEXT, type TEXT, link TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insert(MessageBean bean) {
        ContentValues values = new ContentValues();
        values.put("uid", bean.getUid());
        // The bean keeps serverid as a string. A value that is not a whole number makes parseLong
        // throw NumberFormatException, and then nothing is inserted.
        values.put("serverid", Long.parseLong(bean.getServerid()));
        values.put("title", bean.getTitle());
        values.put("content", bean.getContent());
        values.put("type", bean.getType());
        values.put("link", bean.getLink());
        getWritableDatabase().insert("message", null, values);
    }

    /** The uid's latest 10 messages from before time, oldest first. */
    public List<MessageBean> select(String uid, String time) {
        return select(uid, time, "10");
    }

    /** The uid's latest count messages from before time (milliseconds), oldest first. */
    public List<MessageBean> select(String uid, String time, String count) {
        List<MessageBean> list = new ArrayList<>();
        // Rows with equal serverid fall back to _id DESC, so the later insert comes first.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT serverid, title, content, type, link FROM message"
                + " WHERE uid = ? AND serverid < ? ORDER BY serverid DESC, _id DESC LIMIT ?", new String[]{uid, time, count});
        try {
            while (cursor.moveToNext()) {
                MessageBean bean = new MessageBean();
                bean.setUid(uid);
                bean.setServerid(String.valueOf(cursor.getLong(0)));
                bean.setTitle(cursor.getString(1));
                bean.setContent(cursor.getString(2));
                bean.setType(cursor.getString(3));
                bean.setLink(cursor.getString(4));
                list.add(bean);
            }
        } finally {
            cursor.close();
        }
        // Worked example: with serverids 1 to 30 stored, time "25" and count "10", the query
        // returns 24 down to 15, and the reverse turns that into 15 up to 24.
        Collections.reverse(list);
        return list;
    }
}
