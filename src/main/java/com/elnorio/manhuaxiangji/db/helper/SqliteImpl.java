/*
 * Stores the saved-picture history in a SQLite table of id, image path and type. Each static call
 * opens its own helper and closes it when done, so callers hold no connection. Inserts append rows
 * with ascending autoincrement ids and queryAll returns them oldest first. deleteFile removes rows
 * by id and hands back the rest newest first.
 */
package com.elnorio.manhuaxiangji.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnorio.manhuaxiangji.db.bean.HistoryEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SqliteImpl extends SQLiteOpenHelper {
    private static final String TABLE = "history";

    private SqliteImpl(Context context) {
        // Schema version 1; onUpgrade is empty, so raising the version would leave the existing
        // table as it is.
        super(context, "history.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, image_url TEXT, type INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static void insertFile(Context context, HistoryEntity entity) {
        try (SqliteImpl helper = new SqliteImpl(context)) {
            ContentValues values = new ContentValues();
            values.put("image_url", entity.getMImageUrl());
            values.put("type", entity.getMType());
            // insert returns the new row id, or -1 on failure, and that value is written back into
            // the entity.
            entity.setId(helper.getWritableDatabase().insert(TABLE, null, values));
        }
    }

    /** Every row, oldest first. */
    public static List<HistoryEntity> queryAll(Context context) {
        List<HistoryEntity> list = new ArrayList<>();
        try (SqliteImpl helper = new SqliteImpl(context);
             Cursor c = helper.getReadableDatabase().query(TABLE, new String[]{"id", "image_url", "type"},
                     null, null, null, null, "id ASC")) {
            while (c.moveToNext()) {
                HistoryEntity e = new HistoryEntity();
                e.setId(c.getLong(0));
                e.setMImageUrl(c.getString(1));
                e.setMType(c.getInt(2));
                list.add(e);
            }
        }
        return list;
    }

    /** Deletes those rows; answers the rows left newest first, the order the history list shows. */
    public static List<HistoryEntity> deleteFile(Context context, List<Long> ids) {
        try (SqliteImpl helper = new SqliteImpl(context)) {
            SQLiteDatabase db = helper.getWritableDatabase();
            // Ids are deleted one at a time; an id with no row deletes nothing, and an empty list
            // just returns every row, reversed.
            for (Long id : ids) {
                db.delete(TABLE, "id = ?", new String[]{String.valueOf(id)});
            }
        }
        List<HistoryEntity> left = queryAll(context);
        Collections.reverse(left);
        return left;
    }
}
