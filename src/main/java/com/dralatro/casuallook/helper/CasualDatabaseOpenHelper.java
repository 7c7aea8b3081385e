/*
 * Defines and opens the SQLite database behind CasuaLDatabaseDealHelper. onCreate builds the
 * review table from the deal helper's column constants, and initMicroHelper installs a fresh
 * helper into the shared instance. The order in initMicroHelper matters: the previous helper is
 * closed first, then the new one is set, and only then is the database opened, which runs onCreate
 * when the file does not yet exist.
 */
package com.dralatro.casuallook.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.github.gallerio.log4android.LogManager;

public class CasualDatabaseOpenHelper extends SQLiteOpenHelper {

    private Context mContext ;
    private static final String TAG = "DatabaseHelper";
    public static final String TARGET_DB_NAME = ".wonderful.base";
    public static final int DB_VERSION = 1;

    /**
     * _id is INTEGER PRIMARY KEY AUTOINCREMENT, so ids only grow; the deal helper's paging and its
     * 0-means-none lookups rely on that.
     */
    String createTableForCasualReview = "CREATE TABLE \"" + CasuaLDatabaseDealHelper.TABLE_CASUAL_REVIEW +
            "\"(\n[" + CasuaLDatabaseDealHelper._ID + "]" + " integer PRIMARY KEY AUTOINCREMENT\n" +
            ",[" + CasuaLDatabaseDealHelper.COVER_URL + "] varchar(500)\n" +
            ",[" + CasuaLDatabaseDealHelper.DESCRIPTION + "] varchar(500)\n" +
            ",[" + CasuaLDatabaseDealHelper.END_DATETIME + "] varchar(50)\n" +
            ",[" + CasuaLDatabaseDealHelper.FROM_ANYCHAT + "] int\n" +
            ",[" + CasuaLDatabaseDealHelper.ORDER_ID + "] varchar(50)\n" +
            ",[" + CasuaLDatabaseDealHelper.START_TIME + "] varchar(50)\n" +
            ",[" + CasuaLDatabaseDealHelper.SUBJECT_ID + "] int\n" +
            ",[" + CasuaLDatabaseDealHelper.TEACHER_NAME + "] varchar(50)\n" +
            ",[" + CasuaLDatabaseDealHelper.TITLE + "]  varchar(50)\n" +
            ",[" + "version" + "] varchar(50)" +
            "\n)";

    public CasualDatabaseOpenHelper(Context context,
                                    String name, SQLiteDatabase.CursorFactory factory,
                                    int version) {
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
        // Only an upgrade whose target version is 3 creates the table; any other target leaves the
        // schema unchanged.
        if (newVersion == 3) {
            db.execSQL(createTableForCasualReview);
        }

    }

    public static void initMicroHelper(Context context){
        CasuaLDatabaseDealHelper.getInstance().recycle();

        CasualDatabaseOpenHelper dbHelper = new CasualDatabaseOpenHelper(context,
                CasualDatabaseOpenHelper.TARGET_DB_NAME, CasualDatabaseOpenHelper.DB_VERSION);

        CasuaLDatabaseDealHelper.getInstance().setDataHelper(dbHelper);

        // setDataHelper has just received a non-null helper, so this test passes here;
        // getReadableDatabase forces the file open and onCreate to run now rather than at the
        // first query.
        if(!CasuaLDatabaseDealHelper.getInstance().isInitFailed()) {
            dbHelper.getReadableDatabase();
        }


    }

    /**
     * Appends a column by plain string concatenation: (db, "cyvabex_review", "note",
     * "varchar(50)") runs "alter table cyvabex_review add note varchar(50)". A null db does
     * nothing.
     */
    void addCol(SQLiteDatabase db, String destTable,String colName,String colType) {
        if (db == null) {
            return ;
        }

        String sql = new StringBuffer()
                .append("alter table ")
                .append(destTable)
                .append(" add ")
                .append(colName)
                .append(" ")
                .append(colType).toString();
        db.execSQL(sql);
    }
}
