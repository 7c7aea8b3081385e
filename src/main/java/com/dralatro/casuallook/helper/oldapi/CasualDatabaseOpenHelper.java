/*
 * SQLiteOpenHelper for the casual_review database: onCreate builds the table and onUpgrade adds
 * the tutor_subject column when an older schema lacks it. initMicroHelper closes the singleton
 * CasuaLDatabaseDealHelper's current helper, installs a fresh one, and opens the database right
 * away. Opening it there means creation or upgrade happens during initialization rather than on
 * the first query.
 */
package com.dralatro.casuallook.helper.oldapi;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.github.gallerio.libDroid.util.StringUtils;
import com.github.gallerio.log4android.LogManager;

import java.util.HashMap;
import java.util.Iterator;

public class CasualDatabaseOpenHelper extends SQLiteOpenHelper {
    /**
     * onUpgrade acts only when the new version is 2; any other target version leaves the schema
     * unchanged.
     */
    public final static int DB_VERSION = 2;

    public static final String TARGET_DB_NAME = ".casualLook.base";

    private static final String TAG = "DatabaseHelper";

    private Context mContext;

    /**
     * Column order matters: CasuaLDatabaseDealHelper reads column 0 of select * as _id. Bracketed
     * names are also what checkHistoryTableHadEndTime searches for in the stored statement.
     */
    String createTableForCasualReview = "CREATE TABLE \"casual_review\"(\n"
            + "[_id] int NOT NULL\n" + ",[order_id] varchar(50)\n"
            + ",[user_id] varchar(50)\n" + ",[teacher_id] varchar(50)\n"
            + ",[start_time] varchar(50)\n" + ",[end_time] varchar(50)\n"
            + ",[picture_count] int\n" + ",[time] varchar(50)\n"
            + ",[real_name] varchar(50)\n" + ",[subject_id] int\n" + ",[subject_name] varchar(50)\n"
            + ",[cover_img_url] varchar(500)\n" + ",[F_evaluate_label] varchar(50)\n"
            + ",[F_evaluate_content] varchar(100)\n"
            + ",[tutor_subject] varchar(50)\n"
            + ",[version] varchar(50)\n"
            + ", Primary Key(_id)   \n" + ")";

    public CasualDatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.mContext = context;
    }

    public CasualDatabaseOpenHelper(Context context, String name, int version) {
        this(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogManager.d(TAG, "create a database");
        db.execSQL(createTableForCasualReview);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogManager.d(TAG, "update a database");

        LogManager.d(TAG, oldVersion + "|" + newVersion);
        // flag is true when tutor_subject was already present and false when it had to be added.
        if (newVersion == 2) {
            boolean flag = checkHistoryTableHadEndTime(db);
            LogManager.d(TAG, "add success?" + flag);
        }
    }

    public static void initMicroHelper(Context context) {
        CasuaLDatabaseDealHelper.getInstance().recycle();
        CasualDatabaseOpenHelper dbHelper = new CasualDatabaseOpenHelper(context,
                TARGET_DB_NAME, DB_VERSION);
        CasuaLDatabaseDealHelper.getInstance().setDataHelper(dbHelper);
        // isInitFailed is false once a non-null helper has been set, and the constructor never
        // yields null, so the branch below always runs.
        boolean isSuccess = CasuaLDatabaseDealHelper.getInstance().isInitFailed();
        if (!isSuccess) {
            CasualDatabaseOpenHelper helper = null;
            helper = CasuaLDatabaseDealHelper.getInstance().getDataHelper();
            if (helper != null) {
                // Opening the database here runs onCreate or onUpgrade immediately.
                helper.getReadableDatabase();
            }
        }
    }

    /**
     * Reads the table's CREATE statement from sqlite_master and drops from maps every bracketed
     * column name it contains; each remaining entry is added with ALTER TABLE. Returns false when
     * tutor_subject was missing, when the table was not found, or when an earlier step threw. A
     * column declared without brackets would not be found by this text search.
     */
    public boolean checkHistoryTableHadEndTime(SQLiteDatabase db) {
        boolean isAddSuccess = false;
        Cursor cursor = null;
        try {
            // columns that must exist, mapped to the type used when adding them
            HashMap<String, String> maps = new HashMap<String, String>();
            maps.put("[tutor_subject]", " int");
            cursor = db.rawQuery(
                    "select sql from sqlite_master where type='table' and name=?",
                    new String[] {
                        "casual_review"
                    });
            if (cursor != null && cursor.moveToFirst()) {

                String sql = cursor.getString(0);
                if (!StringUtils.isNullOrEmpty(sql)) {
                    Iterator<String> ite = maps.keySet().iterator();
                    while (ite.hasNext()) {
                        String st = ite.next();
                        if (sql.contains(st)) {
                            ite.remove();
                        }
                    }
                }

            }
            if (maps.keySet().contains("[tutor_subject]")) {
                isAddSuccess = false;
            } else {
                isAddSuccess = true;
            }
            for (String st : maps.keySet()) {
                addCol(db, "casual_review", st, maps.get(st));

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isAddSuccess;
    }

    /**
     * Builds "alter table <table> add <col><type>"; type carries its own leading space, as in "
     * int". Nothing happens when db is null.
     */
    void addCol(SQLiteDatabase db, String tabel, String col, String type) {
        if (db != null) {
            StringBuffer sql = new StringBuffer();
            sql.append("alter table ").append(tabel).append(" add ").append(col).append(" ")
                    .append(type);
            db.execSQL(sql.toString());
        }
    }
}
