/*
 * Keeps upload tasks in one SQLite table, one row per task, with an autoincrement id and a uid
 * column for the owning user. Beans go in through values and come back out through select, which
 * map the same columns; the insert hands the new row id back to the bean, and update and delete
 * find the row by that id. One instance per process is shared through getInstance.
 */
package com.ixvivel.trlc.utils.oss.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixvivel.trlc.bean.record.UploadManagerBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传任务的本地存储, per user; uploadStatus as in UploadManagerBean.
 */
public class UploadDBHelper extends SQLiteOpenHelper {
    /**
     * Order matters: select reads the cursor by index, so these positions must match the reads
     * there (0 is _id, 9 is details_url).
     */
    private static final String[] COLUMNS = {"_id", "uid", "path", "title", "img", "tag", "md5", "status",
            "percent", "details_url"};
    private static UploadDBHelper instance;

    private UploadDBHelper(Context context) {
        super(context, "trlc_upload.db", null, 1);
    }

    /**
     * Synchronized so that two threads cannot each build an instance; the application context is
     * kept so the static field holds no activity.
     */
    public static synchronized UploadDBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new UploadDBHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE upload (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, path TEXT, title TEXT,"
                + " img TEXT, tag TEXT, md5 TEXT, status INTEGER, percent INTEGER, details_url TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Saves a new task and gives it its id. */
    public void insertUploadTask(UploadManagerBean bean) {
        // insert returns the new row id, or -1 when the insert fails, so a failed save leaves the
        // bean with the id "-1".
        bean.setId(String.valueOf(getWritableDatabase().insert("upload", null, values(bean))));
    }

    /** The uid's tasks whose status is at most maxStatus (4: finished ones too), newest first. */
    public List<UploadManagerBean> selectAllUploadingData(String uid, int maxStatus) {
        // Status is compared as a number, so with maxStatus 4 rows with status 3 or 4 match and a
        // row with 5 does not; uid and status are bound as arguments.
        return select("uid = ? AND status <= ?", uid, String.valueOf(maxStatus));
    }

    /** The uid's newest task for that file, or null. */
    public UploadManagerBean selectUploadTaskForPath(String uid, String path) {
        List<UploadManagerBean> list = select("uid = ? AND path = ?", uid, path);
        // Rows come back ordered by _id descending, so when one path has several tasks the first
        // is the one inserted last.
        return list.isEmpty() ? null : list.get(0);
    }

    public void updateUploadTask(UploadManagerBean bean) {
        // Every mapped column is rewritten from the bean, uid and path included; a bean whose id
        // matches no row changes nothing.
        getWritableDatabase().update("upload", values(bean), "_id = ?", new String[]{bean.getId()});
    }

    public void deleteUploadTask(UploadManagerBean bean) {
        getWritableDatabase().delete("upload", "_id = ?", new String[]{bean.getId()});
    }

    /**
     * _id is left out, so SQLite assigns it on insert and an update keeps the row's id.
     */
    private static ContentValues values(UploadManagerBean bean) {
        ContentValues values = new ContentValues();
        values.put("uid", bean.getUid());
        values.put("path", bean.getFliePath());
        values.put("title", bean.getTitle());
        values.put("img", bean.getImgUrl());
        values.put("tag", bean.getTag());
        values.put("md5", bean.getMd5());
        values.put("status", bean.getUploadStatus());
        values.put("percent", bean.getPercent());
        values.put("details_url", bean.getDetailsUrl());
        return values;
    }

    private List<UploadManagerBean> select(String where, String... args) {
        List<UploadManagerBean> list = new ArrayList<>();
        Cursor c = getReadableDatabase().query("upload", COLUMNS, where, args, null, null, "_id DESC");
        try {
            while (c.moveToNext()) {
                UploadManagerBean bean = new UploadManagerBean();
                // The id is kept as a string, in the same form that insertUploadTask gives it.
                bean.setId(String.valueOf(c.getLong(0)));
                bean.setUid(c.getString(1));
                bean.setFliePath(c.getString(2));
                bean.setTitle(c.getString(3));
                bean.setImgUrl(c.getString(4));
                bean.setTag(c.getString(5));
                bean.setMd5(c.getString(6));
                bean.setUploadStatus(c.getInt(7));
                bean.setPercent(c.getInt(8));
                bean.setDetailsUrl(c.getString(9));
                list.add(bean);
            }
        } finally {
            // Closed in finally so the cursor is released even when a read throws.
            c.close();
        }
        return list;
    }
}
