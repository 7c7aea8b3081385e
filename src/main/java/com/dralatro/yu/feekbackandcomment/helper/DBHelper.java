/*
 * Keeps a local SQLite cache of comments, user feedback, server messages and per-type sync
 * counters, on top of a DBOpenHelper passed in through setDataHelper. Comment rows go into a table
 * whose name each caller passes in, and are upserted by their server _id. An "info" table keyed by
 * type holds a last update time and a count for each table. Feedback and message methods first
 * return a default while no helper is set, except updateMsgContent, which skips that check. All of
 * them except addFeedBack run under mLocker. setDataHelper must run before any call, and recycle
 * closes the helper.
 */
package com.dralatro.yu.feekbackandcomment.helper;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatro.yu.feekbackandcomment.bean.CommentDetailBean;
import com.dralatro.yu.feekbackandcomment.bean.FeedBack;
import com.dralatro.yu.feekbackandcomment.bean.MsgBean;
import com.dralatro.yu.feekbackandcomment.bean.MsgContentBean;

import java.util.ArrayList;
import java.util.HashMap;

public class DBHelper {
    /**
     * Log tag used by getMsgContentBean and updateMsgContent.
     */
    final static String TAG = DBHelper.class.getSimpleName();
    /**
     * Column names of the feedback table, used by the feedback methods below.
     */
    public static final String FD_ID = "_id";
    public static final String FD_UID = "uid";
    public static final String FD_TIME = "time";
    public static final String FD_CONTENT = "content";
    public static final String FD_REPLY_CONTENT = "reply_content";
    public static final String FD_REPLY_TIME = "reply_time";
    public static final String FD_STATUS = "status";
    public static final String FD_IS_NEW = "is_new";

    /**
     * Column names of the message table, read and written by the message methods below.
     */
    public static final String MSG_ID = "_id";
    public static final String MSG_TIME = "time";
    public static final String MSG_TITLE = "title";
    public static final String MSG_CONTENT = "content";
    public static final String MSG_ARG1 = "arg1";
    public static final String MSG_ARG2 = "arg2";
    public static final String MSG_ARG3 = "arg3";
    public static final String MSG_ARG4 = "arg4";
    public static final String MSG_ARG5 = "arg5";
    public static final String MSG_ARG6 = "arg6";
    public static final String MSG_ISNEW = "is_new";
    public static final String MSG_DELETE = "is_delete";
    public static final String MSG_PKG = "pkg";

    /**
     * Column names shared by the comment and my_comment tables; insertComment, updateComment and
     * getCommentDetailBean all build their SQL from these.
     */
    private static final String _ID = "_id";
    private static final String UID = "uid";
    private static final String CONTENT = "content";
    private static final String CREATED = "created";
    private static final String MC = "mc";
    private static final String VERSION = "version";
    private static final String REALNAME = "realname";
    private static final String AVATAR = "avatar";
    private static final String VERSION_NAME = "version_name";
    /**
     * Table names passed as the comment/type argument of the comment methods; TABLE_COMMENT also
     * switches queryComment(String, String) to return every row regardless of uid.
     */
    public static final String TABLE_COMMENT = "comment";
    public static final String TABLE_MY_COMMENT = "my_comment";
    public static final String TABLE_FEEDBACK = "feedback";
    public static final String TABLE_MESSAGE = "message";

    public static final String TYPE_All = "all";
    public static final String TYPE_MY = "my";

    /**
     * Starts true, so every guarded method returns its default until setDataHelper supplies a
     * non-null helper.
     */
    boolean initFailed = true;
    private DBOpenHelper dbHelper;
    /**
     * One monitor shared by the synchronized sections, including recycle, so closing the helper
     * cannot overlap a locked query or write.
     */
    private final Object mLocker = new Object();

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches SingletonHolder, and the
     * JVM's class initialisation makes that creation happen once.
     */
    private static final class SingletonHolder {
        private static final DBHelper INSTANCE = new DBHelper();
    }

    public static DBHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Passing null sets initFailed back to true, which turns the guarded methods into no-ops
     * again; the comment and info methods have no such guard and use dbHelper directly.
     */
    public void setDataHelper(DBOpenHelper dataHelper) {
        dbHelper = dataHelper;
        if (dataHelper != null) {
            initFailed = false;
        } else {
            initFailed = true;
        }
    }

    public DBOpenHelper getDataHelper() {
        return dbHelper;
    }

    /**
     * Upserts each bean into the table named by comment: queryComment returns the stored _id or
     * -1, so only a positive match updates and anything else inserts. A null list returns before
     * taking the lock.
     */
    public void addComments(ArrayList<CommentDetailBean> commentDetailBeens, String comment) {
        if (commentDetailBeens == null) {
            return;
        }
        synchronized (mLocker) {
            for (CommentDetailBean cmt : commentDetailBeens) {
                // A bean whose id is 0 or negative never counts as found here, so it always takes
                // the insert path.
                if (queryComment(cmt.getId(), comment) > 0) {
                    updateComment(cmt, comment);
                } else {
                    insertComment(cmt, comment);
                }
                // Runs for inserted and updated beans alike, so after the loop every row of that
                // uid carries the realname and avatar of the last bean seen for it.
                updateAllPersonInfo(cmt, comment);
            }
        }
    }

    /**
     * Rewrites name and avatar on all rows of the given table with the bean's uid, not just the
     * row of this comment; the table name is concatenated and the values are bound.
     */
    public void updateAllPersonInfo(CommentDetailBean cmt, String comment) {
        String sql = "update " + comment + " set " + REALNAME + " = ? , " + AVATAR
                + " = ? where " + UID + " = ?";
        dbHelper.getWritableDatabase().execSQL(sql, new Object[]{cmt.getRealname(), cmt.getAvatar(), cmt.getUid()});
    }

    /**
     * The list argument is not read; the answer comes only from the table lookup, true when the
     * stored _id is above 0.
     */
    public boolean hasComment(ArrayList<CommentDetailBean> commentDetailBeens, String comment, int id) {
        if (queryComment(id, comment) > 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns the matching _id, or -1 when no row matches or the read fails; the cursor is closed
     * in finally on both paths.
     */
    private int queryComment(int id, String comment) {
        int res = -1;
        String sql = "select " + _ID + " from " + comment + " where " + _ID + " = ?";
        Cursor c = dbHelper.getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(id)});
        try {
            while (c.moveToNext()) {
                res = c.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return res;
    }

    /**
     * Upsert of the info row for this type: a new row gets last_update_time 0, while an existing
     * row keeps its time and only its count changes.
     */
    public void updateInfoCount(int count, String comment) {
        if (queryInfoExist(comment) == false) {
            // The type string is the key of the info table; updateInfoLastTime writes the same
            // key, so the two methods together fill one row per table.
            String sql = "insert into info(last_update_time, count, type) values (?,?,?)";
            dbHelper.getWritableDatabase().execSQL(sql, new Object[]{0, count, comment});
        } else {
            String sql = "update info set count = ? where type = ?";
            dbHelper.getWritableDatabase().execSQL(sql, new Object[]{count, comment});
        }
    }

    /**
     * Stops at the first row; the return inside try still runs finally, so the cursor is closed.
     */
    private boolean queryInfoExist(String comment) {
        boolean res = false;
        String sql = "select _id from info where type = ?";
        Cursor c = dbHelper.getReadableDatabase().rawQuery(sql, new String[]{comment});
        try {
            while (c.moveToNext()) {
                res = true;
                return res;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return res;
    }

    /**
     * Empties the named table entirely; its info row, with count and last update time, is left as
     * it was.
     */
    public void deleteAllComment(String comment) {
        String sql = "delete from " + comment;
        dbHelper.getWritableDatabase().execSQL(sql);
    }

    /**
     * The stored value is read as text and parsed. With no info row, or a value that fails to
     * parse, the caught exception leaves the result at 0.
     */
    public long queryLastUpdateTime(String comment) {
        long res = 0;
        String sql = "select last_update_time from info where type = ?";
        Cursor c = dbHelper.getReadableDatabase().rawQuery(sql, new String[]{comment});
        try {
            while (c.moveToNext()) {
                res = Long.parseLong(c.getString(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return res;
    }

    /**
     * Mirror of updateInfoCount: a new info row gets count 0, an existing one keeps its count and
     * only its time changes.
     */
    public void updateInfoLastTime(long time, String comment) {
        if (queryInfoExist(comment) == false) {
            String sql = "insert into info(last_update_time, count, type) values (?,?,?)";
            dbHelper.getWritableDatabase().execSQL(sql, new Object[]{time, 0, comment});
        } else {
            String sql = "update info set last_update_time = ? where type = ?";
            dbHelper.getWritableDatabase().execSQL(sql, new Object[]{time, comment});
        }
    }

    /**
     * Returns the count stored in the info row by updateInfoCount, not the number of rows in the
     * table; 0 when no info row exists or parsing fails.
     */
    public int queryCount(String comment) {
        int res = 0;
        String sql = "select count from info where type = ?";
        Cursor c = dbHelper.getReadableDatabase().rawQuery(sql, new String[]{comment});
        try {
            while (c.moveToNext()) {
                res = Integer.parseInt(c.getString(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return res;
    }

    /**
     * count(*) returns a single row, so the result is the table's real row count; -1 remains only
     * if reading that row throws.
     */
    public int queryDataCount(String comment) {
        int res = -1;
        String sql = "select count(*) from " + comment;
        Cursor c = dbHelper.getReadableDatabase().rawQuery(sql, new String[]{});
        try {
            while (c.moveToNext()) {
                res = c.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return res;
    }

    /**
     * Largest _id in the comment table only (my_comment is not read), returned as text: a max of
     * 57 gives "57", and the result starts from "0" when no value is read.
     */
    public String queryCommentLastId() {
        int res = 0;
        String sql = "select max(" + _ID + ") AS maxId from " + TABLE_COMMENT;
        Cursor c = dbHelper.getReadableDatabase().rawQuery(sql, new String[]{});
        try {
            while (c.moveToNext()) {
                res = c.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return String.valueOf(res);
    }

    /**
     * Same as queryCommentLastId but over the message table's _id.
     */
    public String queryMsgLastId() {
        int res = 0;
        String sql = "select max(" + MSG_ID + ") AS maxId from " + TABLE_MESSAGE;
        Cursor c = dbHelper.getReadableDatabase().rawQuery(sql, new String[]{});
        try {
            while (c.moveToNext()) {
                res = c.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return String.valueOf(res);
    }

    public boolean isInitFailed() {
        return initFailed;
    }

    /**
     * Closes the helper under the lock but keeps the reference and initFailed unchanged, so
     * guarded methods still pass their check afterwards.
     */
    public void recycle() {
        if (getDataHelper() != null) {
            synchronized (mLocker) {
                getDataHelper().close();
            }
        }
    }

    /**
     * The bean's own id goes into _id, so stored comments keep their server ids; the nine
     * placeholders follow the column list order, and the values array must stay in that order.
     */
    public void insertComment(CommentDetailBean commentDetailBean, String type) {
        String sql = "insert into " + type + " (" + _ID + ", " + UID + ", " + CONTENT + ", "
                + CREATED + ", " + MC + ", " + VERSION + ", " + REALNAME + ", " + AVATAR + ", "
                + VERSION_NAME + ")values (?,?,?,?,?,?,?,?,?)";
        dbHelper.getWritableDatabase().execSQL(sql, new Object[]{commentDetailBean.getId(), commentDetailBean.getUid(),
                commentDetailBean.getContent(), commentDetailBean.getCreated(), commentDetailBean.getMc(),
                commentDetailBean.getVersion(), commentDetailBean.getRealname(), commentDetailBean.getAvatar(),
                commentDetailBean.getVersion_name()});
    }

    /**
     * _id is set to the same id it is matched on, so the key never changes; the final getId in the
     * values array binds the where clause.
     */
    public void updateComment(CommentDetailBean commentDetailBean, String type) {
        String sql = "update " + type + " set " + _ID + " = ?, " + UID + " = ?, " + CONTENT + " = ?, " + CREATED
                + " = ?, " + MC + " = ?, " + VERSION + " =?, " + REALNAME + "=?, " + AVATAR + " = ?,"
                + VERSION_NAME + " = ? where " + _ID + " = ?";
        dbHelper.getWritableDatabase().execSQL(sql, new Object[]{commentDetailBean.getId(), commentDetailBean.getUid(),
                commentDetailBean.getContent(), commentDetailBean.getCreated(), commentDetailBean.getMc(),
                commentDetailBean.getVersion(), commentDetailBean.getRealname(), commentDetailBean.getAvatar(),
                commentDetailBean.getVersion_name(), commentDetailBean.getId()});
    }

    /**
     * Rows come sorted by created ascending; for any other table than TABLE_COMMENT only rows of
     * the given uid are returned. An empty list means no rows, or that the loop stopped on an
     * exception; rows read before the exception are kept.
     */
    public ArrayList<CommentDetailBean> queryComment(String type, String uid) {
        String sql = "select * from " + type + " where " + UID + " = ? " + " order by " + CREATED + " asc";
        String[] selectionArgs = new String[]{uid};
        // For the shared comment table the uid filter is dropped and the bound arguments are
        // emptied to match the placeholder-free SQL.
        if (TABLE_COMMENT.equals(type)) {
            sql = "select * from " + type + " order by " + CREATED + " asc";
            selectionArgs = new String[]{};
        }
        ArrayList<CommentDetailBean> resBeens = new ArrayList<>();
        Cursor c = dbHelper.getReadableDatabase().rawQuery(sql, selectionArgs);
        try {
            while (c.moveToNext()) {
                CommentDetailBean commentDetailBean = getCommentDetailBean(c);
                resBeens.add(commentDetailBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return resBeens;
    }

    /**
     * Looks up each column index by name for every row, so the mapping does not depend on the
     * column order of select *.
     */
    private CommentDetailBean getCommentDetailBean(Cursor c) {
        CommentDetailBean bean = new CommentDetailBean();
        HashMap<String, Integer> index = new HashMap<>();
        getColumIndex(c, index, _ID);
        getColumIndex(c, index, UID);
        getColumIndex(c, index, CONTENT);
        getColumIndex(c, index, CREATED);
        getColumIndex(c, index, MC);
        getColumIndex(c, index, VERSION);
        getColumIndex(c, index, REALNAME);
        getColumIndex(c, index, AVATAR);
        getColumIndex(c, index, VERSION_NAME);
        bean.setId(c.getInt(index.get(_ID)));
        bean.setUid(c.getString(index.get(UID)));
        bean.setContent(c.getString(index.get(CONTENT)));
        bean.setCreated(c.getString(index.get(CREATED)));
        bean.setMc(c.getString(index.get(MC)));
        bean.setVersion(c.getString(index.get(VERSION)));
        bean.setRealname(c.getString(index.get(REALNAME)));
        bean.setAvatar(c.getString(index.get(AVATAR)));
        bean.setVersion_name(c.getString(index.get(VERSION_NAME)));
        return bean;
    }

    /**
     * Stores the cursor's index for the column name under that same name, for the getters that
     * follow.
     */
    private void getColumIndex(Cursor c, HashMap<String, Integer> index, String key) {
        index.put(key, c.getColumnIndex(key));
    }

    /**
     * 用户id 取意见反馈
     *
     * @param userId
     * @return
     */
    public Cursor queryFeedBack(String userId) {
        Cursor ret = null;
        // Any exception while building or running the query is caught, so null also means the
        // query failed.
        if ((dbHelper == null) || (initFailed)) {
            return null;
        }
        synchronized (mLocker) {
            try {
                StringBuffer buffer = new StringBuffer(64);
                buffer.append("select * from ").append(TABLE_FEEDBACK);
                buffer.append(" where ").append(UID).append("=? order by ").
                        append(FD_TIME).append(" desc");
                // The cursor is returned open and outlives the lock; the caller must close it.
                // Rows are this user's feedback, newest time first.
                ret = dbHelper.getWritableDatabase().rawQuery(buffer.toString(),
                        new String[]{userId});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * 删除某个用户的所有意见反馈
     *
     * @param id
     */
    public void deleteFeedBack(String id) {
        if ((dbHelper == null) || (initFailed)) {
            return;
        }
        synchronized (mLocker) {
            try {
                StringBuilder builder = new StringBuilder(256);
                builder.append("delete from ").append(TABLE_FEEDBACK);
                // The argument is matched against the uid column, so every feedback row of that
                // user is removed in one statement.
                builder.append(" where ").append(UID).append(" = ?");
                dbHelper.getWritableDatabase().execSQL(builder.toString(),
                        new Object[]{id});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 缓存拍照反馈到本地
     *
     * @param userId
     * @param fbs
     * @return
     */
    public boolean insertFeedBack(String userId, FeedBack... fbs) {
        boolean ret = false;
        // A missing helper, a null array or an empty array returns false before any transaction is
        // opened.
        if ((dbHelper == null) || (initFailed) || (fbs == null)
                || (fbs.length == 0)) {
            return ret;
        }
        synchronized (mLocker) {
            // All deletes and inserts in the loop commit together. If anything throws,
            // setTransactionSuccessful is skipped and endTransaction rolls the whole batch back.
            dbHelper.getWritableDatabase().beginTransaction();
            Cursor c = null;
            try {
                ret = true;
                StringBuffer buffer = new StringBuffer();
                int isNew;
                boolean hasData = false;
                buffer.delete(0, buffer.length());
                buffer.append("select *").append(" from ")
                        .append(TABLE_FEEDBACK).append(" where ").append(UID)
                        .append(" = ?");
                // This query, queryFeedbackIsNew and queryFeedbackReply are all made from inside
                // this transaction on the same thread. Java monitors are re-entrant, so the nested
                // synchronized blocks on mLocker do not block.
                c = dbHelper.getReadableDatabase().rawQuery(buffer.toString(),
                        new String[]{userId});
                // 判断指定用户的记录是否已经在库中存在
                if (c.moveToNext()) {
                    // hasData records whether this user had any cached feedback before this sync;
                    // one row is enough to decide it.
                    hasData = true;
                }

                for (FeedBack fb : fbs) {
                    // Null entries and entries with empty content are skipped and never stored.
                    if ((fb == null) || (TextUtils.isEmpty(fb.getContent()))) {
                        continue;
                    }

                    // 需要插入数据库的拍照，用户之前已经存在的，需要保持isnew值不改变。
                    buffer.delete(0, buffer.length());
                    // Choosing is_new: a stored row keeps its flag unless it had no reply and the
                    // server now sends one. For example, stored 0 with an empty local reply and
                    // server reply "ok" gives 1, and stored 1 stays 1. A row not yet stored is
                    // marked 1 only if it has a reply and the user already had cached feedback.
                    isNew = 0;
                    // -1 means no stored row; any other value is that row's is_new.
                    int index = queryFeedbackIsNew(fb.getId());
                    if (index != -1) {
                        isNew = index;
                        String reply = queryFeedbackReply(fb.getId());
                        // 如果本地数据没有内容，但是服务器的有回复规则该条回复为新回复
                        if (TextUtils.isEmpty(reply)
                                && !TextUtils.isEmpty(fb.getReply_content())) {
                            isNew = 1;
                        }
                        // 删除该条拍照
                        buffer.append("delete from ").append(TABLE_FEEDBACK);
                        buffer.append(" where ").append(FD_ID).append(" = ")
                                .append(fb.getId());
                        // The stored row is deleted and then inserted again, not updated, so every
                        // column takes the server's values except is_new, which takes the value
                        // chosen above.
                        dbHelper.getWritableDatabase().execSQL(buffer.toString());
                    } else if ((!TextUtils.isEmpty(fb.getReply_content()))
                            && (hasData)) {
                        // 服务器返回有回复内容需要标记为isnew，但是如果本地没有存在用户，
                        // 判定为刚登陆同样的账号，则不需要标注为isnew
                        isNew = 1;
                    }

                    buffer.delete(0, buffer.length());
                    // The status column is not in this list, so this insert does not set it.
                    buffer.append("insert into ").append(TABLE_FEEDBACK)
                            .append(" (");
                    buffer.append(FD_ID).append(",");
                    buffer.append(FD_UID).append(",").append(FD_TIME)
                            .append(",").append(FD_CONTENT).append(",")
                            .append(FD_REPLY_CONTENT).append(",")
                            .append(FD_REPLY_TIME).append(",")
                            .append(FD_IS_NEW);
                    buffer.append(" ) values(?,?,?,?,?,?,?)");
                    dbHelper.getWritableDatabase().execSQL(buffer.toString(),
                            new Object[]{fb.getId(), fb.getUid(), fb.getCreated(),
                                    fb.getContent(), fb.getReply_content(),
                                    fb.getReply_time(), isNew});
                }
                // Reached only when the whole loop finishes without an exception; it marks the
                // transaction to commit.
                dbHelper.getWritableDatabase().setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
                // Always runs, committing when marked successful and rolling back otherwise, so
                // the transaction opened above is always ended.
                dbHelper.getWritableDatabase().endTransaction();
            }
        }
        return ret;
    }

    /**
     * 在本地数据库中寻找这个拍照反馈item，如果存在寻找他的是否为新数据
     *
     * @param id 需要寻找的拍照id
     * @return 返回-1，代码本地库中没有这个拍照，其他值代表此拍照的status
     */
    public int queryFeedbackIsNew(int id) {
        // Returns the row's is_new, or -1 when no row has this id or the read fails;
        // insertFeedBack relies on that -1 to tell "absent" from a stored flag.
        int ret = -1;
        if ((dbHelper == null) || (initFailed)) {
            return ret;
        }

        synchronized (mLocker) {
            Cursor c = null;
            try {
                StringBuilder builder = new StringBuilder(256);
                // 寻找指定id的拍照是否在数据库中存在
                builder.append("select ").append(FD_IS_NEW);
                builder.append(" from ").append(TABLE_FEEDBACK);
                builder.append(" where ").append(FD_ID).append(" = ")
                        .append("?");

                c = dbHelper.getReadableDatabase().rawQuery(builder.toString(),
                        new String[]{String.valueOf(id)});
                while (c.moveToNext()) {
                    ret = c.getInt(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return ret;
    }

    /**
     * 查询指定的拍照的内容是否存在，用于查询用户是否回复过此拍照信息
     *
     * @param id
     * @return
     */
    public String queryFeedbackReply(int id) {
        // Returns the stored reply_content, or "" when no row matches or the read fails;
        // insertFeedBack passes the result to TextUtils.isEmpty.
        String ret = "";
        if ((dbHelper == null) || (initFailed)) {
            return ret;
        }

        synchronized (mLocker) {
            Cursor c = null;
            try {
                StringBuilder builder = new StringBuilder(256);
                builder.append("select ").append(FD_REPLY_CONTENT);
                builder.append(" from ").append(TABLE_FEEDBACK);
                builder.append(" where ").append(FD_ID).append(" = ")
                        .append("?");

                c = dbHelper.getReadableDatabase().rawQuery(builder.toString(),
                        new String[]{String.valueOf(id)});
                while (c.moveToNext()) {
                    ret = c.getString(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return ret;
    }

    /**
     * 把本地数据库中拍照反馈消息的新状态更新为已读
     *
     * @param value
     */
    public void updateFeedbackNewStatus(int value) {
        if ((dbHelper == null) || (initFailed)) {
            return;
        }
        synchronized (mLocker) {
            try {
                StringBuilder builder = new StringBuilder(256);
                // The update has no where clause, so is_new becomes value on every feedback row of
                // every user; value is written into the SQL as a number literal.
                builder.append("update ").append(TABLE_FEEDBACK);
                builder.append(" set ").append(FD_IS_NEW);
                builder.append(" = ").append(value);
                dbHelper.getWritableDatabase().execSQL(builder.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 添加单条意见到数据库
     */
    public void addFeedBack(String userId, String time, String content, int id) {
        // Inserts one row with id, uid, time and content only; the reply columns and is_new are
        // not set by this insert. It runs without taking mLocker.
        if ((dbHelper == null) || (initFailed)) {
            return;
        }

        try {
            // An id of 0 returns without inserting anything.
            if (id == 0) {
                return;
            }
            StringBuffer buffer = new StringBuffer();
            buffer.append("insert into ").append(TABLE_FEEDBACK).append(" (");
            buffer.append(FD_ID).append(",").append(FD_UID).append(",")
                    .append(FD_TIME).append(",").append(FD_CONTENT);
            buffer.append(" ) values(?,?,?,?)");
            dbHelper.getWritableDatabase().execSQL(buffer.toString(),
                    new Object[]{id, userId, time, content});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the list bean's id, title, time, delete flag and new flag; content is not set here,
     * and getMsgContentBean reads it for a single id.
     */
    private MsgBean getMsgBean(Cursor c) {
        MsgBean bean = new MsgBean();
        HashMap<String, Integer> index = new HashMap<>();
        getColumIndex(c, index, MSG_ID);
        getColumIndex(c, index, MSG_CONTENT);
        getColumIndex(c, index, MSG_TIME);
        getColumIndex(c, index, MSG_TITLE);
        getColumIndex(c, index, MSG_ISNEW);
        getColumIndex(c, index, MSG_DELETE);
        bean.setId(c.getInt(index.get(MSG_ID)));
        bean.setTitle(c.getString(index.get(MSG_TITLE)));
        bean.setTime(c.getString(index.get(MSG_TIME)));
        bean.setDelete(c.getInt(index.get(MSG_DELETE)));
        bean.setIsNew(c.getInt(index.get(MSG_ISNEW)));
        return bean;
    }

    /**
     * Returns null when no helper is set; otherwise a list, possibly empty, of messages whose
     * is_delete is 0, highest _id first.
     */
    public ArrayList<MsgBean> queryMessage() {
        ArrayList<MsgBean> msgBeens = null;
        if ((dbHelper == null) || (initFailed)) {
            return msgBeens;
        }
        msgBeens = new ArrayList<>();
        synchronized (mLocker) {
            try {
                StringBuffer buffer = new StringBuffer(64);
                buffer.append("select * from ").append(TABLE_MESSAGE);
                buffer.append(" where ").append(MSG_DELETE).append(" = '0' ");
                buffer.append(" order by ").append(MSG_ID).append(" desc");
                Cursor c = dbHelper.getWritableDatabase().rawQuery(buffer.toString(),
                        new String[]{});
                while (c.moveToNext()) {
                    MsgBean msgBean = getMsgBean(c);
                    msgBeens.add(msgBean);
                }
                // The cursor is closed only when the loop ends normally.
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return msgBeens;
    }

    /**
     * Counts rows whose is_new is 1; is_delete is not part of the filter.
     */
    public int queryMessageNewNum() {
        int res = 0;
        if ((dbHelper == null) || (initFailed)) {
            return res;
        }
        ArrayList<MsgBean> msgBeens = new ArrayList<>();
        synchronized (mLocker) {
            try {
                StringBuffer buffer = new StringBuffer(64);
                buffer.append("select count(*) from ").append(TABLE_MESSAGE);
                buffer.append(" where ").append(MSG_ISNEW).append(" = '1' ");
                Cursor c = dbHelper.getReadableDatabase().rawQuery(buffer.toString(),
                        new String[]{});
                while (c.moveToNext()) {
                    res = c.getInt(0);
                }
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Inserts only messages whose id is not stored yet, so a message already in the table keeps
     * its is_new, is_delete and content across syncs. Each bean has its own try, so one failure
     * does not stop the rest.
     */
    public void insertMessages(ArrayList<MsgBean> msgBeens) {
        if ((dbHelper == null) || (initFailed)) {
            return;
        }

        synchronized (mLocker) {
            StringBuffer buffer = new StringBuffer(128);
            for (MsgBean bean : msgBeens) {
                Cursor c = null;
                try {
                    int hasMsg = 0;
                    // 寻找指定id的消息是否在数据库中存在
                    buffer.delete(0, buffer.length());
                    buffer.append("select ").append(MSG_ID);
                    buffer.append(" from ").append(TABLE_MESSAGE);
                    buffer.append(" where ").append(MSG_ID).append(" = ")
                            .append("?");
                    c = dbHelper.getReadableDatabase().rawQuery(buffer.toString(),
                            new String[]{String.valueOf(bean.getId())});
                    while (c.moveToNext()) {
                        hasMsg = c.getInt(0);
                    }
                    // hasMsg starts at 0, so a bean whose id is 0 matches it even with no row
                    // found and is skipped.
                    if (hasMsg == bean.getId()) {
                        continue;
                    }
                    // 新插入的消息需要标注为new
                    int isnew = 1;
                    // Newly stored messages are always marked new (1); their delete flag comes
                    // from the bean.
                    buffer.delete(0, buffer.length());
                    buffer.append("insert into ").append(TABLE_MESSAGE)
                            .append(" (");
                    buffer.append(MSG_ID).append(",").append(MSG_TITLE)
                            .append(",").append(MSG_TIME).append(",")
                            .append(MSG_CONTENT)
                            .append(",").append(MSG_ISNEW)
                            .append(",").append(MSG_DELETE);
                    buffer.append(" ) values(?,?,?,?,?,?)");
                    dbHelper.getWritableDatabase().execSQL(buffer.toString(),
                            new Object[]{bean.getId(),
                                    bean.getTitle(), bean.getTime(), bean.getContent(), isnew, bean.getDelete()});
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }
        }
    }

    /**
     * 更新数据库中的消息为已读状态
     */
    public void updateMsgNew(String id, int value) {
        if ((dbHelper == null) || (initFailed)) {
            return;
        }

        synchronized (mLocker) {
            try {
                StringBuilder builder = new StringBuilder(256);
                builder.append("update ").append(TABLE_MESSAGE);
                builder.append(" set ").append(MSG_ISNEW);
                builder.append(" = ? ");
                builder.append("where ").append(MSG_ID).append(" = ?");
                // value and id are bound as arguments; the id is passed as a String and matched
                // against _id.
                dbHelper.getWritableDatabase().execSQL(builder.toString(),
                        new Object[]{value, id});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新数据库中的消息为删除状态
     */
    public void updateMsgDeleteStatus(String id, int value) {
        if ((dbHelper == null) || (initFailed)) {
            return;
        }

        synchronized (mLocker) {
            try {
                StringBuilder builder = new StringBuilder(256);
                builder.append("update ").append(TABLE_MESSAGE);
                builder.append(" set ").append(MSG_DELETE);
                builder.append(" = ? ");
                builder.append("where ").append(MSG_ID).append(" = ?");
                // Marks the row as deleted without removing it: queryMessage hides it, and because
                // the row still exists insertMessages will not add it again.
                dbHelper.getWritableDatabase().execSQL(builder.toString(),
                        new Object[]{value, id});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获得单条消息详情
     *
     * @param id 消息的id
     * @return 消息的详情
     */
    public MsgContentBean getMsgContentBean(String id) {
        // Returns null when no helper is set, when no row has this id, or when reading fails;
        // otherwise the bean from the last matching row.
        MsgContentBean msgContentBean = null;
        if ((dbHelper == null) || (initFailed)) {
            return null;
        }

        synchronized (mLocker) {
            Cursor c = null;
            try {
                StringBuffer buffer = new StringBuffer(64);
                buffer.append("select * from ").append(TABLE_MESSAGE);
                buffer.append(" where ").append(MSG_ID).append(" = ?");
                LogHelper.i(TAG, "xxx getMsgContentBean " + buffer.toString());
                c = dbHelper.getReadableDatabase().rawQuery(buffer.toString(),
                        new String[]{id});
                while (c.moveToNext()) {
                    msgContentBean = new MsgContentBean();
                    // _id is read as an int and turned back into text for the bean.
                    msgContentBean.setId(String.valueOf(c.getInt(c.getColumnIndex(MSG_ID))));
                    msgContentBean.setContent(c.getString(c
                            .getColumnIndex(MSG_CONTENT)));
                    msgContentBean.setCreatedtime(c.getString(c
                            .getColumnIndex(MSG_TIME)));
                    msgContentBean.setTitle(c.getString(c
                            .getColumnIndex(MSG_TITLE)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return msgContentBean;
    }

    // 将数据库里某个id下的消息content更新成传入的content；
    public void updateMsgContent(String id, String value) {
        // This method has no helper or initFailed check; it only takes the lock before writing
        // content for the given _id.
        synchronized (mLocker) {
            try {
                StringBuilder builder = new StringBuilder(256);
                builder.append("update ").append(TABLE_MESSAGE);
                builder.append(" set ").append(MSG_CONTENT);
                builder.append(" = ? ");
                builder.append("where ").append(MSG_ID).append(" = ?");
                LogHelper.d(TAG, "xxx updateFeedbackNewStatus:" + builder);
                dbHelper.getWritableDatabase().execSQL(builder.toString(),
                        new Object[]{value, id});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes the row entirely, unlike updateMsgDeleteStatus; a later insertMessages containing
     * this id will store it again as new.
     */
    public void deleteMsg(String id) {
        if ((dbHelper == null) || (initFailed)) {
            return;
        }
        synchronized (mLocker) {
            try {
                StringBuilder builder = new StringBuilder(256);
                builder.append("delete from ").append(TABLE_MESSAGE);
                builder.append(" where ").append(MSG_ID).append(" = ?");
                dbHelper.getWritableDatabase().execSQL(builder.toString(), new Object[]{id});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
