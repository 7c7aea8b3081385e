/*
 * Keeps cached review records in the cyvabex_review SQLite table and evicts their cover images
 * from an ImageLoader when rows are replaced or purged. One shared instance gets its
 * CasualDatabaseOpenHelper through setDataHelper, and every read and write then opens the database
 * through that helper. saveCasualReview drives the writes: an empty batch purges rows of other
 * versions along with their cached covers, while a non-empty batch replaces rows that share an
 * order id and inserts each item tagged with the batch version. Reads turn cursor rows into
 * PlayBackBean by column name. They return either every row of one version or pages that walk _id
 * downward.
 */
package com.dralatro.casuallook.helper;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatro.imagecache.ImageLoader;
import com.dralatro.oneononetutor.bean.PlayBackBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Singleton over the cyvabex_review table. It is unusable until setDataHelper gets a non-null
 * helper, since every query dereferences dbHelper directly.
 */
public class CasuaLDatabaseDealHelper {


    static final String TAG = CasuaLDatabaseDealHelper.class.getSimpleName();

    /**
     * The JVM initialises this nested class, and so builds the single instance, only when
     * getInstance first reads INSTANCE.
     */
    private static final class SingletonHolder{
        private static final CasuaLDatabaseDealHelper INSTANCE = new CasuaLDatabaseDealHelper();
    }

    /**
     * Table and column names shared with the CREATE TABLE statement in CasualDatabaseOpenHelper,
     * so renaming one here changes both the schema and the queries; the version column is instead
     * written as a literal in both files.
     */
    public static final String TABLE_CASUAL_REVIEW = "cyvabex_review";

    public static final String  _ID = "_id";
    public static final String  COVER_URL = "cover_url";
    public static final String  DESCRIPTION = "description";
    public static final String  END_DATETIME = "end_datetime";
    public static final String  FROM_ANYCHAT = "from_anychat";
    public static final String  ORDER_ID = "order_id";
    public static final String  START_TIME = "start_datetime";
    public static final String  SUBJECT_ID = "subject_id";
    public static final String  TEACHER_NAME = "teacher_name";
    public static final String  TITLE = "title";

    /**
     * Null until setDataHelper is called; every query and write dereferences it without a null
     * check.
     */
    private CasualDatabaseOpenHelper dbHelper;

    /**
     * Guards only the close in recycle; queries and writes do not take this lock.
     */
    private final Object mLocker = new Object();

    public static CasuaLDatabaseDealHelper getInstance(){
        return SingletonHolder.INSTANCE;
    }


    /**
     * Replaces the helper without closing the previous one, which is why initMicroHelper calls
     * recycle first; a null helper marks initialisation as failed.
     */
    public void setDataHelper(CasualDatabaseOpenHelper dbHelper){
        this.dbHelper = dbHelper;

        if (null != dbHelper) {
            initFailed = false;
        } else {
            initFailed = true;
        }

    }

    public CasualDatabaseOpenHelper getDataHelper(){
        return this.dbHelper;
    }

    /**
     * Starts true so isInitFailed reports failure until a non-null helper has been set.
     */
    boolean initFailed = true;

    public boolean isInitFailed(){
        return initFailed;
    }

    /**
     * Closes the current helper's database but keeps the reference, so later calls still go
     * through the same helper object.
     */
    public void recycle(){
       if (getDataHelper() != null){
           synchronized (mLocker){
               getDataHelper().close();
           }
       }
    }


    /**
     * Rewrites every row whose cover_url equals old_url, not just one: two rows sharing a cover
     * both get new_url.
     */
    public void updateCasualCoverImageUrL(String old_url,String new_url){
        String sql = "update " + TABLE_CASUAL_REVIEW + " set " + COVER_URL + " = ? where " + COVER_URL + " = ? ";
        dbHelper.getWritableDatabase().execSQL(sql, new Object[]{new_url, old_url});
    }

    /**
     * Returns every row of the given version in no stated order. The version is bound as text,
     * which matches the text stored in the version column. If a row fails, the loop stops and the
     * rows read so far are still returned.
     */
    public ArrayList<PlayBackBean> getCasualReview(int version){
        String sql = "select " +
                COVER_URL+ ", " +
                DESCRIPTION + "," +
                END_DATETIME + ", " +
                FROM_ANYCHAT + ", " +
                ORDER_ID + ", " +
                START_TIME + ", " +
                SUBJECT_ID + ", " +
                TEACHER_NAME + ", " +
                TITLE +
                " from " + TABLE_CASUAL_REVIEW +
                "  where version = ?";

        ArrayList<PlayBackBean> list = new ArrayList<>();

        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(version)});
        try {
            while (cursor.moveToNext()) {
                PlayBackBean playBackBean = getPlayBackBean(cursor);
                list.add(playBackBean);

            }
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Looks up column indexes by name for each row, so the select lists may order their columns
     * freely. A column missing from the cursor gives index -1, and reading it throws; the callers'
     * catch blocks absorb that.
     */
    private PlayBackBean getPlayBackBean(Cursor cursor) {
        PlayBackBean bean = new PlayBackBean();

        HashMap<String,Integer> idxs = new HashMap<>();

        getColumIndex(cursor, idxs, _ID);
        getColumIndex(cursor, idxs, COVER_URL);
        getColumIndex(cursor, idxs, DESCRIPTION);
        getColumIndex(cursor, idxs, END_DATETIME);
        getColumIndex(cursor, idxs, FROM_ANYCHAT);
        getColumIndex(cursor, idxs, ORDER_ID);
        getColumIndex(cursor, idxs, START_TIME);
        getColumIndex(cursor, idxs, SUBJECT_ID);
        getColumIndex(cursor, idxs, TEACHER_NAME);
        getColumIndex(cursor, idxs, TITLE);

        bean.setCoverUrl(cursor.getString(idxs.get(COVER_URL)));
        bean.setOrderId(cursor.getString(idxs.get(ORDER_ID)));
        bean.setDescription(cursor.getString(idxs.get(DESCRIPTION)));
        bean.setEndDateTime(cursor.getString(idxs.get(END_DATETIME)));
        bean.setFormAnyChat(cursor.getInt(idxs.get(FROM_ANYCHAT)));
        bean.setOrderId(cursor.getString(idxs.get(ORDER_ID)));
        bean.setStartDateTime(cursor.getString(idxs.get(START_TIME)));
        bean.setSubjectId(cursor.getInt(idxs.get(SUBJECT_ID)));
        bean.setTeacherName(cursor.getString(idxs.get(TEACHER_NAME)));
        bean.setTitle(cursor.getString(idxs.get(TITLE)));

        return bean;
    }

    /**
     * Records the cursor index of one column name in idxs.
     */
    private void getColumIndex(Cursor cursor, HashMap<String, Integer> idxs, String column) {
        idxs.put(column, cursor.getColumnIndex(column));
    }

    /**
     * A null or empty list only purges the rows and cached covers of other versions. A non-empty
     * list upserts by order id and does not purge older versions.
     */
    public void saveCasualReview(ArrayList<PlayBackBean> list, int version, ImageLoader imageLoader){
        if (null == list || list.isEmpty()) {

            deleteOldCasualLookVersion(imageLoader,version);

            return;
        }

        for (int i = 0; i < list.size(); i++) {
            PlayBackBean bean = list.get(i);

            // A non-empty result means a row with this order id is already stored, so its cover is
            // evicted and the row deleted before the insert, leaving exactly one row for that
            // order id afterwards.
            if (!TextUtils.isEmpty(queryCasualReview(bean.getOrderId()))) {

                ArrayList<String> covers = new ArrayList<>();
                // Evicts the cached image for the stored cover URL before the row is replaced.
                covers.add(queryCoverURLCasual(bean.getOrderId()));

                deleteOldCacheImage(imageLoader, covers);
                deleteCasualReview(bean.getOrderId());
            }

            // The new row gets an autoincremented _id higher than any before it, so a re-saved
            // item moves to the front of the newest-first paged read.
            insertCasualReView(bean, version);
        }
    }

    /**
     * Cover URLs are read and evicted before the delete, because afterwards the rows holding them
     * are gone. The int version is compared against a text column; SQLite gives the bound value
     * the column's text affinity, so version 4 compares as '4'.
     */
    public void deleteOldCasualLookVersion(ImageLoader imageLoader, int version) {

        deleteOldCacheImage(imageLoader, getOldVersionCasualUrl(String.valueOf(version)));

        String sql = "delete from " + TABLE_CASUAL_REVIEW + " where version != ?";
        dbHelper.getWritableDatabase().execSQL(sql, new Object[]{version});

    }

    /**
     * Returns the cover URL of each row whose version differs from the given one, duplicates
     * included, or an empty list when there are none.
     */
    public ArrayList<String> getOldVersionCasualUrl(String version) {

        ArrayList<String> list = new ArrayList<>();

        String sql = "select " + COVER_URL  + " from " + TABLE_CASUAL_REVIEW + " where version != ?";

        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[]{version});

        try {
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return list;

    }

    /**
     * Returns the cover_url of the last matching row the cursor yields, or an empty string when no
     * row matches.
     */
    private String queryCoverURLCasual(String orderId){
        String sql = "select " + COVER_URL  + " from " + TABLE_CASUAL_REVIEW + " where " + ORDER_ID + " = ?";
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[]{orderId});
        String imgUrl = "";

        try {
            while (cursor.moveToNext()) {
                imgUrl = cursor.getString(0);
            }
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return imgUrl;
    }

    /**
     * Column 0 of select * is _id, the first column in the CREATE TABLE, so the value held in
     * orderId is the last matching row's _id as text, or an empty string when the order id is
     * absent; the caller only tests it for emptiness.
     */
    private String queryCasualReview(String id){
        String sql = "select * from " + TABLE_CASUAL_REVIEW + " where " + ORDER_ID + " = ?";
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[]{id});
        String orderId = "";

        try {

            while (cursor.moveToNext()) {
                orderId = cursor.getString(0);

            }
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return orderId;
    }

    /**
     * Deletes every row with this order id, so duplicates are removed together.
     */
    private void deleteCasualReview(String id){
        String sql = "delete from " + TABLE_CASUAL_REVIEW + " where " + ORDER_ID + " = ?";
        dbHelper.getWritableDatabase().execSQL(sql, new Object[]{id});
    }

    /**
     * Ten columns meet ten placeholders, in the same order as the argument array; the int version
     * is stored as text because the version column has text affinity.
     */
    private void insertCasualReView(PlayBackBean bean,int version){

        String sql = "insert into " + TABLE_CASUAL_REVIEW +
                "(" +
                COVER_URL + ", " +
                DESCRIPTION + ", " +
                END_DATETIME + ", " +
                FROM_ANYCHAT + ", " +
                ORDER_ID + ", " +
                START_TIME + ", " +
                SUBJECT_ID + ", " +
                TEACHER_NAME + ", " +
                TITLE + ", " +
                "version" +
                ")" +
                "values (?,?,?,?,?,?,?,?,?,?)";

        dbHelper.getWritableDatabase().execSQL(sql, new Object[]{
                bean.getCoverUrl(),
                bean.getDescription(),
                bean.getEndDateTime(),
                bean.getFormAnyChat(),
                bean.getOrderId(),
                bean.getStartDateTime(),
                bean.getSubjectId(),
                bean.getTeacherName(),
                bean.getTitle(),
                version
        });
    }

    /**
     * Asks the image loader to drop its cached copy for each URL in turn.
     */
    private void deleteOldCacheImage(ImageLoader imageLoader, ArrayList<String> mList){
        Iterator<String>  iter = mList.iterator();

        while(iter.hasNext()){
            String url = iter.next();
            imageLoader.deleteCache(url);
        }
    }

    /**
     * Returning from inside try still runs finally, so the cursor is closed on the true path as
     * well.
     */
    public boolean isHadCasualReviewData(int version) {
        String sql = "select " + _ID + " from " +  TABLE_CASUAL_REVIEW + " where version = ?";

        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(version)});
        if (null != cursor) {
            try {
                if (cursor.moveToNext()) {
                    return true;
                }
            }catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        }

        return false;
    }

    /**
     * Pages through one version, newest first; lastId must not be null. With "0" it returns at
     * most the nine rows with the highest _id. Otherwise it returns every row with _id below
     * lastId, with no limit: lastId "12" over ids 5, 9, 12, 15 yields 9, then 5.
     */
    public ArrayList<PlayBackBean> getCasualReview(String lastId, int version) {

        String sql;

        if (lastId.equals("0")) {
            sql = "select " +
                    COVER_URL+ ", " +
                    DESCRIPTION + "," +
                    END_DATETIME + ", " +
                    FROM_ANYCHAT + ", " +
                    ORDER_ID + ", " +
                    START_TIME + ", " +
                    SUBJECT_ID + ", " +
                    TEACHER_NAME + ", " +
                    TITLE +
                    " from " + TABLE_CASUAL_REVIEW +
                    " where version = ?" +
                    " order by " + _ID + " desc limit 0,9";
        } else {
            sql = "select " +
                    COVER_URL+ ", " +
                    DESCRIPTION + "," +
                    END_DATETIME + ", " +
                    FROM_ANYCHAT + ", " +
                    ORDER_ID + ", " +
                    START_TIME + ", " +
                    SUBJECT_ID + ", " +
                    TEACHER_NAME + ", " +
                    TITLE +
                    "  from " + TABLE_CASUAL_REVIEW +
                    " where version = ?" + " and " + _ID + " < ?" +
                    " order by " + _ID + " desc";
        }

        ArrayList<PlayBackBean> list = new ArrayList<>();

        Cursor cursor;
        // The two queries have different placeholder counts, so this test must stay in step with
        // the one that chose the SQL.
        if (lastId.equals("0")) {
            cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(version)});
        } else {
            // lastId is bound as text, but the integer affinity of _id turns it into a number, so
            // "12" is compared numerically rather than as a string.
            cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(version), lastId});
        }

        try {
            while (cursor.moveToNext()) {
                PlayBackBean bean = getPlayBackBean(cursor);
                list.add(bean);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (null != cursor) {
                cursor.close();
            }
        }


        return list;
    }

    /**
     * Returns the _id of the first row the cursor yields for this cover URL, or 0 when none
     * matches; autoincremented ids start at 1, so 0 is never a real row.
     */
    public int getCasual_Id(String url){
        String sql = "select " + _ID + " from " + TABLE_CASUAL_REVIEW + " where " + COVER_URL + " = ?";

        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[]{url});

        int id = 0;
        try {

            if (cursor.moveToNext()) {
                id = cursor.getInt(0);
            }

        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return id;
    }

    /**
     * Returns the smallest _id greater than id across all versions, or 0 when none is larger: ids
     * 3, 7, 9 with id 7 give 9.
     */
    public int getCasualLastId(int id) {

        String sql = "select " + _ID + " from " + TABLE_CASUAL_REVIEW + " where " + _ID + " > ?" + " order by " + _ID;

        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(id)});

        int last_id = 0;
        try {

            if (cursor.moveToNext()) {
                last_id = cursor.getInt(0);
            }

        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return last_id;
    }

}
