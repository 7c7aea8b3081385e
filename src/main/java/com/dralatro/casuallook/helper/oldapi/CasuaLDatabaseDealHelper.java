/*
 * Process-wide singleton that caches playback records in the SQLite table casual_review, each row
 * stamped with a version number. setDataHelper must install a CasualDatabaseOpenHelper before any
 * query method runs, because those methods use dbHelper directly. saveCasualReview replaces rows
 * by order id under a given version. Given an empty list, it instead purges rows of other versions
 * along with their cached cover images. The getCasualReview overloads read one version back,
 * optionally paged by _id, and getPlayBackBean turns each cursor row into a PlayBackBean.
 */
package com.dralatro.casuallook.helper.oldapi;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatro.imagecache.ImageLoader;
import com.dralatro.oneononetutor.bean.oldapi.PlayBackBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class CasuaLDatabaseDealHelper {
    public final static String TABLE_CASUAL_REVIEW = "casual_review";

    /**
     * These column names are read back by getPlayBackBean and must match both the select lists and
     * the table schema.
     */
    public static final String _ID = "_id";
    public static final String ORDDER_ID = "order_id";
    public static final String START_TIME = "start_time";
    public static final String TIME = "time";
    public static final String REAL_NAME = "real_name";
    public static final String SUBJECT_NAME = "subject_name";
    public static final String COVER_IMG_URL = "cover_img_url";
    public static final String F_EVALUATE_LABEL = "F_evaluate_label";
    public static final String F_EVALUATE_CONTENT = "F_evaluate_content";
    public static final String TUTOR_SUBJECT = "tutor_subject";

    static final String TAG = CasuaLDatabaseDealHelper.class.getSimpleName();
    /**
     * Only recycle takes this lock, around close; the query and update methods run without it.
     */
    private final Object mLocker = new Object();
    /**
     * Starts true and turns false only once a non-null helper has been set.
     */
    boolean initFailed = true;
    private CasualDatabaseOpenHelper dbHelper;

    /**
     * The holder class creates the instance on first use, and JVM class initialization guarantees
     * a single instance.
     */
    public static CasuaLDatabaseDealHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Passing null marks initialization as failed again. The previous helper is replaced as is, so
     * callers close it first through recycle, as initMicroHelper does.
     */
    public void setDataHelper(CasualDatabaseOpenHelper dataHelper) {
        this.dbHelper = dataHelper;
        if (getDataHelper() != null) {
            initFailed = false;
        } else {
            initFailed = true;
        }
    }

    public CasualDatabaseOpenHelper getDataHelper() {
        return dbHelper;
    }

    public boolean isInitFailed() {
        return initFailed;
    }

    /**
     * Closes the database but keeps the helper reference, so isInitFailed stays false afterwards.
     */
    public void recycle() {
        if (getDataHelper() != null) {
            synchronized (mLocker) {
                getDataHelper().close();
            }
        }
    }

    /**
     * Rewrites the cover URL of every row that holds oldUrl. If no row matches, nothing changes.
     */
    public void updateCasualCoverImageUrL(String oldUrl, String newUrl) {
        String upDate = "update casual_review set cover_img_url = ? where cover_img_url = ? ";
        dbHelper.getWritableDatabase().execSQL(upDate, new Object[] {
                newUrl, oldUrl
        });
    }

    /**
     * Returns every row of the given version in no defined order, since the query has no ORDER BY.
     * If reading fails partway, the error is printed and the rows read so far are returned.
     */
    public ArrayList<PlayBackBean> getCasualReview(int version) {

        String sql = "select "
                + "_id, "
                + "order_id, "
                + "user_id,"
                + "teacher_id, "
                + "start_time, "
                + "end_time, "
                + "picture_count, "
                + "time, "
                + " real_name, "
                + "subject_id, "
                + " subject_name, "
                + "cover_img_url, "
                + "F_evaluate_label, "
                + "F_evaluate_content,"
                + " tutor_subject "
                + "from casual_review " + " where version = ?"

        ;
        ArrayList<PlayBackBean> returnList = new ArrayList<PlayBackBean>();
        final Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[] {
                String.valueOf(version)
        });
        try {
            while (cursor.moveToNext()) {
                PlayBackBean mPlayBackBean = getPlayBackBean(cursor);
                returnList.add(mPlayBackBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return returnList;
    }

    /**
     * Column indexes are looked up by name for each row, then each column is copied as a string.
     * Selected columns such as user_id and teacher_id are not copied.
     */
    private PlayBackBean getPlayBackBean(Cursor cursor) {
        PlayBackBean playBackBean = new PlayBackBean();
        HashMap<String, Integer> maps = new HashMap<String, Integer>();
        getColumIndex(cursor, maps, _ID);
        getColumIndex(cursor, maps, ORDDER_ID);
        getColumIndex(cursor, maps, START_TIME);
        getColumIndex(cursor, maps, TIME);
        getColumIndex(cursor, maps, REAL_NAME);
        getColumIndex(cursor, maps, SUBJECT_NAME);
        getColumIndex(cursor, maps, COVER_IMG_URL);
        getColumIndex(cursor, maps, F_EVALUATE_LABEL);
        getColumIndex(cursor, maps, F_EVALUATE_CONTENT);
        getColumIndex(cursor, maps, TUTOR_SUBJECT);

        playBackBean.setId(cursor.getString(maps.get(_ID)));
        playBackBean.setOrder_id(cursor.getString(maps.get(ORDDER_ID)));
        playBackBean.setStart_time(cursor.getString(maps.get(START_TIME)));
        playBackBean.setTime(cursor.getString(maps.get(TIME)));
        playBackBean.setReal_name(cursor.getString(maps.get(REAL_NAME)));
        playBackBean.setSubject_name(cursor.getString(maps.get(SUBJECT_NAME)));
        playBackBean.setCover_img_url(cursor.getString(maps.get(COVER_IMG_URL)));
        playBackBean.setEvaluate_label(cursor.getString(maps.get(F_EVALUATE_LABEL)));
        playBackBean.setEvaluate_content(cursor.getString(maps.get(F_EVALUATE_CONTENT)));
        playBackBean.setTutor_subject(cursor.getString(maps.get(TUTOR_SUBJECT)));
        return playBackBean;
    }

    /**
     * Stores the cursor's index for key, overwriting any earlier entry for that key.
     */
    private void getColumIndex(Cursor cursor, HashMap<String, Integer> maps, String key) {
        maps.put(key, cursor.getColumnIndex(key));
    }

    /**
     * For each bean, any row with the same order id is deleted and a new row is inserted with the
     * given version, so a re-saved order moves to the new version. _id is the table's primary key,
     * so an insert whose id already belongs to another order throws. imageLoader is only used on
     * the empty-list path.
     */
    public void saveCasualReview(ArrayList<PlayBackBean> infos, int version, ImageLoader imageLoader) {
        if (infos != null && !infos.isEmpty()) {
            for (int i = 0; i < infos.size(); i++) {
                PlayBackBean info = infos.get(i);
                String key = queryCasualReview(info.getOrder_id());
                // queryCasualReview returns an empty string when no row has this order id.
                if (!TextUtils.isEmpty(key)) {
                    // 有数据则删除了再insert
                    deleteCasualReview(info.getOrder_id());
                }
                insertCasualReView(info, version);
            }
        } else {
            // A null or empty list means no fresh data, so only rows of other versions are
            // removed.
            this.deleteOldCasualLookVersion(imageLoader, version);
        }
    }

    /**
     * Cover URLs are read and evicted from the image cache before the rows are deleted; the other
     * way round, no rows would remain to read the URLs from.
     */
    public void deleteOldCasualLookVersion(ImageLoader imageLoader, int version) {
        deleteOldCacheImage(imageLoader, getOldVersionCasualUrl(String.valueOf(version)));
        String sql = "delete from casual_review where version != ?";
        dbHelper.getWritableDatabase().execSQL(sql, new Object[] {
            version
        });
    }

    /**
     * The version arrives as a string to match the bind arguments. Duplicate URLs are kept, and
     * the result is empty if no row has another version.
     */
    public ArrayList<String> getOldVersionCasualUrl(String version) {
        ArrayList<String> returnList = new ArrayList<String>();
        String sql = "select "
                + "cover_img_url "
                +
                 "from casual_review "
                +
                 "where version != ?";
        final Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[] {
                version
        });
        try {
            while (cursor.moveToNext()) {
                returnList.add(cursor.getString(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return returnList;
    }

    /**
     * Returns the cover URL of the last matching row, or an empty string if no row has this order
     * id.
     */
    private String queryCoverURLCasual(String orderId) {
        String coverImgUrl = "";
        String sql = "select cover_img_url from casual_review where order_id = ?";
        final Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[] {
            orderId
        });
        try {
            while (cursor.moveToNext()) {
                coverImgUrl = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return coverImgUrl;
    }

    private String queryCasualReview(String orderId) {
        String orderDbId = "";
        // With select *, column 0 is the first table column, which is _id in the schema
        // CasualDatabaseOpenHelper creates; callers only test the result for emptiness.
        String sql = "select * from casual_review where order_id = ?";
        final Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[] {
            orderId
        });
        try {
            while (cursor.moveToNext()) {
                orderDbId = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return orderDbId;
    }

    private void deleteCasualReview(String orderId) {
        String sql = "delete from casual_review where order_id = ?";
        dbHelper.getWritableDatabase().execSQL(sql, new Object[] {
            orderId
        });
    }

    /**
     * Only the listed columns are filled, so user_id, teacher_id, end_time, picture_count and
     * subject_id stay NULL. The bind array must follow the column list order.
     */
    private void insertCasualReView(PlayBackBean info, int version) {
        String insert = "insert into casual_review"
                + "(_id, order_id, start_time, time, real_name, subject_name, cover_img_url, F_evaluate_label, F_evaluate_content, tutor_subject, version)"
                + "values" + " (?,?,?,?,?,?,?,?,?,?,?)";
        dbHelper.getWritableDatabase().execSQL(insert, new Object[] {
                info.getId(), info.getOrder_id(), info.getStart_time(), info.getTime(),
                info.getReal_name(), info.getSubject_name(), info.getCover_img_url(),
                info.getEvaluate_label(), info.getEvaluate_content(),info.getTutor_subject(), version
        });
    }

    /**
     * Asks the loader to drop each URL's cached image one by one, in list order.
     */
    private void deleteOldCacheImage(ImageLoader imageLoader, ArrayList<String> mList) {
        Iterator<String> iter = mList.iterator();
        while (iter.hasNext()) {
            String url = iter.next();
            imageLoader.deleteCache(url);
        }
    }

    /**
     * True as soon as one row carries this version; only the first row is examined.
     */
    public boolean isHadCasualReviewData(int version) {
        String sql = "select _id from " + "casual_review" + " where version = ?";
        boolean flag = false;
        final Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[] {
            String.valueOf(version)
        });
        try {
            if (cursor.moveToNext()) {
                flag = true;
            } else {
                flag = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return flag;
    }

    /**
     * Pages through one version in descending _id order, and orderId must be non-null because
     * equals is called on it. "0" asks for the first page, which limit 0,9 caps at nine rows. Any
     * other value acts as an _id cursor and returns every smaller _id with no limit. Example: with
     * ids 1 to 20, "0" gives 20 down to 12, then "12" gives 11 down to 1.
     */
    public ArrayList<PlayBackBean> getCasualReview(String orderId, int version) {
        String sql = "";
        if (orderId.equals("0")) {
            sql = "select "
                    + "_id, "
                    + "order_id, "
                    + "user_id,"
                    + "teacher_id, "
                    + "start_time, "
                    + "end_time, "
                    + "picture_count, "
                    + "time, "
                    + " real_name, "
                    + "subject_id, "
                    + " subject_name, "
                    + "cover_img_url, "
                    + "F_evaluate_label, "
                    + "F_evaluate_content,"
                    + " tutor_subject "
                    + "from casual_review where version = ? order by _id desc limit 0,9";
        } else {
            sql = "select "
                    + "_id, "
                    + "order_id, "
                    + "user_id,"
                    + "teacher_id, "
                    + "start_time, "
                    + "end_time, "
                    + "picture_count, "
                    + "time, "
                    + " real_name, "
                    + "subject_id, "
                    + " subject_name, "
                    + "cover_img_url, "
                    + "F_evaluate_label, "
                    + "F_evaluate_content,"
                    + " tutor_subject "
                    + " from casual_review where version = ? and _id < ? order by _id desc";
        }
        ArrayList<PlayBackBean> returnList = new ArrayList<PlayBackBean>();
        Cursor cursor;
        // The two queries have different placeholder counts, so the bind array must follow the
        // same branch as the SQL.
        if (orderId.equals("0")) {
            cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[] {
                String.valueOf(version)
            });
        } else {
            cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[] {
                    String.valueOf(version), orderId
            });
        }
        try {
            while (cursor.moveToNext()) {
                PlayBackBean mPlayBackBean = getPlayBackBean(cursor);
                returnList.add(mPlayBackBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return returnList;
    }

    /**
     * Returns the _id of the first row with this cover URL, or 0 if none matches or reading fails.
     */
    public int getCasual_Id(String url) {
        String sql = "select _id from " + TABLE_CASUAL_REVIEW + " where cover_img_url = ?";
        int result = 0;
        final Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[] {
            url
        });
        try {
            if (cursor.moveToNext()) {
                result = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;

    }

    /**
     * Returns the smallest _id above currentId across all versions, or 0 if there is none.
     * Example: ids 3, 7 and 9 with currentId 5 give 7, because the ascending result stops after
     * its first row.
     */
    public int getCasualLastId(int currentId) {
        String sql = "select _id from casual_review where _id > ? order by _id"

        ;
        int result = 0;
        final Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[] {
            String.valueOf(currentId)
        });
        try {
            while (cursor.moveToNext()) {
                result = cursor.getInt(0);
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Holds the single instance, created when this holder class is first loaded.
     */
    private static final class SingletonHolder {
        private static final CasuaLDatabaseDealHelper INSTANCE = new CasuaLDatabaseDealHelper();
    }
}
