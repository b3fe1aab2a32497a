/*
 * SQLite login history in account.db at schema version 1. The table account_history has phone as
 * its primary key, so each phone has one row. insert uses CONFLICT_REPLACE, so logging in again
 * with a known phone replaces that row's name, time and fullName. queryAll reads every row into
 * HistoryInfo objects, and delete removes the row for one phone.
 */
package com.dalvomex.hap.fv.common.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalvomex.hap.fv.login.business.HistoryInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录记录（SQLite），每个手机号一条，再次登录时更新。
 */
public class AccountDao extends SQLiteOpenHelper {

    private static final String TABLE = "account_history";

    public AccountDao(Context context) {
        // Uses the application context, so the helper holds no reference to the activity that
        // created it.
        super(context.getApplicationContext(), "account.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (phone TEXT PRIMARY KEY, name TEXT, time INTEGER, fullName TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insert(HistoryInfo info) {
        ContentValues values = new ContentValues();
        values.put("phone", info.getPhone());
        values.put("name", info.getName());
        values.put("time", info.getTime());
        values.put("fullName", info.getFullName());
        // Replace-on-conflict: for example, a second insert for the same phone with a later time
        // leaves one row carrying the new time.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public List<HistoryInfo> queryAll() {
        List<HistoryInfo> list = new ArrayList<>();
        // No orderBy is given, so rows come back in the database's own order. The column indexes 0
        // to 3 below follow this projection. try-with-resources closes the cursor even if reading
        // fails.
        try (Cursor c = getReadableDatabase().query(TABLE, new String[]{"phone", "name", "time", "fullName"}, null, null, null, null, null)) {
            while (c.moveToNext()) {
                list.add(new HistoryInfo(c.getString(0), c.getString(1), c.getLong(2), c.getString(3)));
            }
        }
        return list;
    }

    public void delete(String phone) {
        getWritableDatabase().delete(TABLE, "phone = ?", new String[]{phone});
    }
}
