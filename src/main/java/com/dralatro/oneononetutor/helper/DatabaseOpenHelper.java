/*
 * Creates and upgrades the SQLite database used by DatabaseDealHelper, which holds the teacher
 * table defined here. SQLiteOpenHelper calls onCreate for a new database and onUpgrade when the
 * stored version is lower than the one passed in.
 */
package com.dralatro.oneononetutor.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.github.gallerio.log4android.LogManager;
import com.dralatro.oneononetutor.util.CacheUtils;

public class DatabaseOpenHelper extends SQLiteOpenHelper {
    /**
     * The schema already includes account_type, so tables created from this statement never need
     * the column added later.
     */
    String createTableForTeachers = "CREATE TABLE \"cyvabex_teacher\"(\n"
            + "[_id] integer PRIMARY KEY AUTOINCREMENT\n"
            + ",[teacher_id] varchar(50)\n,[real_name] varchar(50)\n"
            + ",[grade] varchar(50)\n,[subject_id] int\n"
            + ",[description] varchar(1000)\n,[teaching_experience] int\n"
            + ",[header_update_time] varchar(50)\n"
            + ",[subject_ids] varchar(50)\n,[gender] int\n,[coin] int\n"
            + ",[create_time] varchar(50)\n,[update_time] varchar(50)\n"
            + ",[gender_name] varchar(50)\n,[grade_name] varchar(50)\n"
            + ",[subject_name] varchar(50)\n,[subjects_name] varchar(50)"
            + "\n,[header_img_url] varchar(500)\n,[account_type] int\n"
            + ",[version] VARCHAR(20)\n   \n)";
    private static final String TAG = "DatabaseHelper";
    private Context mContext;

    public DatabaseOpenHelper(Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        mContext = context;
    }

    public DatabaseOpenHelper(Context context, String name, int version) {
        this(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogManager.d(TAG, "create a database");
        CacheUtils.clearAll(mContext);
        db.execSQL(createTableForTeachers);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogManager.d(TAG, "update a database");
        // Only an upgrade from version 1 does anything: it creates the teacher table and sets the
        // first-entry flag through CacheUtils. Upgrades from any other version leave the schema as
        // it is.
        if (oldVersion == 1) {
            db.execSQL(createTableForTeachers);
            CacheUtils.saveIsFirstEnterApp(mContext, true);
        }
    }
}
