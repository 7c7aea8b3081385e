/*
 * Defines the SQLite schema for the comment library and creates it the first time the database
 * file is opened. onCreate builds five tables: comment and my_comment with identical columns,
 * feedback, info, and message, whose column names are exposed as public constants. initMicroHelper
 * builds a new helper and hands it to the DBHelper singleton, but only when that singleton reports
 * a failed initialisation.
 */
package com.dralatro.yu.feekbackandcomment.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {

    private static final String TAG = "DatabaseHelper";

    //create a table for comment
    String createTableForComment = "Create TABLE comment(\n" +
            "[_id] int PRIMARY KEY NOT NULL\n" +
            ",[uid] varchar(100)\n" +
            ",[content] varchar(2000)\n" +
            ",[created] varchar(100)\n" +
            ",[mc] varchar(100)\n" +
            ",[version] varchar(100)\n" +
            ",[realname] varchar(100)\n" +
            ",[avatar] varchar(500)\n" +
            ",[version_name] varchar(100)\n" +
            "   \n" +
            ")";


    //create a table for mycomment
    String createTableForMyComment = "Create  TABLE my_comment(\n" +
            "[_id] int PRIMARY KEY NOT NULL\n" +
            ",[uid] varchar(100)\n" +
            ",[content] varchar(2000)\n" +
            ",[created] varchar(100)\n" +
            ",[mc] varchar(100)\n" +
            ",[version] varchar(100)\n" +
            ",[realname] varchar(100)\n" +
            ",[avatar] varchar(500)\n" +
            ",[version_name] varchar(100)\n" +
            "   \n" +
            ");";



    //create a table for feedback
    String createTableForFeedback = "CREATE TABLE \"feedback\"(\n" +
            "[_id] integer PRIMARY KEY AUTOINCREMENT\n" +
            ",[uid] nvarchar(100) NOT NULL\n" +
            ",[time] NVARCHAR(20)\n" +
            ",[status] int DEFAULT 0\n" +
            ",[content] nvarchar(2000)\n" +
            ",[reply_content] nvarchar(2000)\n" +
            ",[reply_time] NVARCHAR(20)\n" +
            ",[is_new] int DEFAULT 0\n" +
            "   \n" +
            ")";

    //create a table for info count
    String createTableForInfo = "Create  TABLE info (\n" +
            "[_id] integer PRIMARY KEY AUTOINCREMENT\n" +
            ",[last_update_time] varchar(100)\n" +
            ",[count] int\n" +
            ",[type] varchar(100)\n" +
            "   \n" +
            ");";


    //create a table for message
    public static final String TABLE_MESSAGE = "message";
    /**
     * These are the message table's column names, reused to build createTableForMessage so that
     * queries using them match the schema.
     */
    public static final String MSG_ID = "_id";
    public static final String MSG_CONTENT = "content";
    public static final String MSG_PKG = "pkg";
    public static final String MSG_TIME = "time";
    public static final String MSG_TITLE = "title";
    public static final String MSG_ISNEW = "is_new";
    public static final String MSG_DELETE= "is_delete";
    public static final String MSG_ARG1 = "arg1";
    public static final String MSG_ARG2 = "arg2";
    public static final String MSG_ARG3 = "arg3";
    public static final String MSG_ARG4 = "arg4";
    public static final String MSG_ARG5 = "arg5";
    public static final String MSG_ARG6 = "arg6";
    /**
     * The varchar lengths are declarative only, since SQLite does not enforce them. MSG_TIME is an
     * int column, unlike the text time columns of feedback.
     */
    String createTableForMessage = "create TABLE " + TABLE_MESSAGE + "(\n"
            + MSG_ID + " integer PRIMARY KEY AUTOINCREMENT," + "\n"
            + MSG_CONTENT + " varchar(2000)," + "\n"
            + MSG_PKG + " varchar(50)," + "\n"
            + MSG_TIME + " int," + "\n"
            + MSG_TITLE + " varchar(1000)," + "\n"
            + MSG_ISNEW + " int," + "\n"
            + MSG_DELETE + " int, \n"
            + MSG_ARG1 + " varchar(2000)," + "\n"
            + MSG_ARG2 + " varchar(2000)," + "\n"
            + MSG_ARG3 + " varchar(2000)," + "\n"
            + MSG_ARG4 + " varchar(2000)," + "\n"
            + MSG_ARG5 + " varchar(5000)," + "\n"
            + MSG_ARG6 + " varchar(10000)" + "\n"
            +");";


    //name of the database
    public static final String TARGET_DB_NAME = "comment.db";
    //version of the database
    public static final int DB_VERSION = 1;
    private Context mContext;

    public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.mContext = context;
    }

    public DBOpenHelper(Context context, String name, int version) {
        this(context, name, null, version);

    }
    /**
     * Runs once, when the file has no tables yet. comment and my_comment declare _id as int
     * PRIMARY KEY NOT NULL, which SQLite does not treat as a rowid alias, so inserts there must
     * supply _id. feedback, info and message get _id assigned through AUTOINCREMENT.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        LogHelper.d(TAG, "create a database");
        db.execSQL(createTableForComment);
        db.execSQL(createTableForMyComment);
        db.execSQL(createTableForFeedback);
        db.execSQL(createTableForInfo);
        db.execSQL(createTableForMessage);

    }

    /**
     * Only logs. Raising DB_VERSION therefore leaves existing tables unchanged, and a table or
     * column added to onCreate reaches only databases created afresh.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogHelper.d(TAG, "update a database");
    }


    /**
     * Does nothing when DBHelper is already initialised. Otherwise it recycles DBHelper, installs
     * a new helper on comment.db, and, if that succeeded, calls getReadableDatabase so that the
     * file is opened and onCreate runs now rather than at the first query.
     */
    public static void initMicroHelper(Context context) {

        if(DBHelper.getInstance().isInitFailed()){
            DBHelper.getInstance().recycle();
            DBOpenHelper dlHelper = new DBOpenHelper(context, TARGET_DB_NAME, DB_VERSION);
            DBHelper.getInstance().setDataHelper(dlHelper);
            if(!DBHelper.getInstance().isInitFailed()){
                dlHelper.getReadableDatabase();
            }
        }
    }
}
