/*
 * Caches teacher records in a local SQLite table and keeps the image cache in step with them. One
 * shared instance is given a DatabaseOpenHelper through setDataHelper, and every query after that
 * goes through it, so that call must come first. saveTeachers is the main write path. It first
 * picks each teacher's header image URL from the stored row and the image cache, then replaces
 * rows by version and teacher id, then purges rows and cached images of any other version. Reads
 * map cursor rows to TeacherBean through getTeacherBean, and the account_type column is added on
 * demand to tables created without it.
 */
package com.dralatro.oneononetutor.helper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.github.gallerio.libDroid.util.StringUtils;
import com.github.gallerio.log4android.LogManager;
import com.dralatro.imagecache.ImageLoader;
import com.dralatro.oneononetutor.bean.TeacherBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class DatabaseDealHelper {

	final static String TAG = DatabaseDealHelper.class.getSimpleName();
	private DatabaseOpenHelper dbHelper;
	private String mDataPath;
	/**
	 * The only use of this lock is around closing the helper in recycle; the queries and writes
	 * below do not take it.
	 */
	private final Object mLocker = new Object();
	public static final int CASUAL = 1;
	public static final int MY_HISTORY = 0;
	public static final String SECTION_FEEDBACKSERVER = "FDAddress";
	public static final String TABLE_FEEDBACK = "feedback";
	public static final String FD_ID = "_id";
	public static final String FD_STATUS = "status";
	public static final String FD_UID = "uid";
	public static final String FD_CONTENT = "content";
	public static final String FD_TIME = "time";
	private static final String _ID = "_id";
	private static final String TEACHER_ID = "teacher_id";
	private static final String REAL_NAME = "real_name";
	private static final String GRADE = "grade";
	private static final String DESCRIPTION = "description";
	private static final String SUBJECT_ID = "subject_id";
	private static final String TEACHING_EXPERIENCE = "teaching_experience";
	private static final String HEADER_UPDATE_TIME = "header_update_time";
	private static final String SUBJECT_IDS = "subject_ids";
	private static final String GENDER = "gender";
	private static final String COIN = "coin";
	private static final String CREATE_TIME = "create_time";
	private static final String UPDATE_TIME = "update_time";
	private static final String GENDER_NAME = "gender_name";
	private static final String GRADE_NAME = "grade_name";
	private static final String SUBJECT_NAME = "subject_name";
	private static final String SUBJECTS_NAME = "subjects_name";
	private static final String HEADER_IMG_URL = "header_img_url";
	private static final String TEACHER_ACCOUNT_TYPE = "account_type";
	private static final String START_TIME = "start_time";
	private static final String END_TIME = "end_time";
	private static final String TIME = "time";
	private static final String VERSION = "version";
	private static final String PICTURE_COUNT = "picture_count";
	private static final String COVER_IMG_URL = "cover_img_url";
	private static final String ORDDER_ID = "order_id";
	private static final String USER_ID = "user_id";
	/**
	 * Name of the table created by DatabaseOpenHelper; the column-name constants above refer to
	 * its columns.
	 */
	private static final String TABLE_TEACHER = "cyvabex_teacher";

	/**
	 * Stays true until setDataHelper receives a non-null helper, and goes back to true if it is
	 * later given null.
	 */
	boolean initFailed = true;

    /**
     * Holder idiom: INSTANCE is built when getInstance first loads this class, and JVM class
     * initialization makes that happen once even across threads.
     */
    private static final class SingletonHolder {
        private static final DatabaseDealHelper INSTANCE = new DatabaseDealHelper();
    }

    public static DatabaseDealHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Must run before any database method below, since they use dbHelper without a null check;
     * only getHeaderImageUpdateTime and recycle check it first.
     */
    public void setDataHelper(DatabaseOpenHelper dbHelper) {
		this.dbHelper = dbHelper;
		if (this.dbHelper != null) {
			initFailed = false;
		} else {
			initFailed = true;
		}
	}

	public DatabaseOpenHelper getDataHelper() {
		return dbHelper;
	}

	public boolean isInitFailed() {
		return initFailed;
	}

	public String getDataPath() {
		return mDataPath;
	}

	/**
	 * Does nothing when no helper has been set.
	 */
	public void recycle() {
		if (getDataHelper() != null) {
			synchronized (mLocker) {
				getDataHelper().close();
			}
		}
	}

	// ********************************************************************************
	// teacher information
	// ********************************************************************************

	public void saveTeachers(ArrayList<TeacherBean> mTeachers, String version, ImageLoader imageLoader) {
        // Makes sure account_type exists before the insert below binds a value to it, so tables
        // created without that column still accept the rows.
        addTeacherAccountTypeCalumn(dbHelper.getWritableDatabase());
		// With no teachers, only the cleanup runs: rows of any other version are dropped along
		// with their cached header images, and rows already stored under this version stay.
		if(mTeachers == null || mTeachers.isEmpty()){
			deleteOldCacheImage(imageLoader, getOldVersionTeachers(version));
			deleteOldTeachersVersion(version);
			return;
		}
		// Twelve placeholders, bound in the same order as the column list; keep both in step when
		// adding a column.
		String sql = "insert into "
				+ TABLE_TEACHER
				+ "(" // 需要的老师的属性
				+ "teacher_id, real_name," + "grade, description, teaching_experience, " + "header_update_time,grade_name,subject_name,subjects_name,header_img_url,account_type, version" + ") values(" // 相应的值
				+ "?,?,?,?,?,?,?,?,?,?,?,?" + ")";
		TeacherBean bean;
		// This first pass reads each teacher's stored row before any delete and chooses which
		// header image URL to keep; it must run before the deletes below, or the stored values
		// would already be gone.
		for (int i = 0; i < mTeachers.size(); i++) {
			String headerImageUrl = null;
			bean = mTeachers.get(i);
			String lastHeadUpdateTime = getHeaderImageUpdateTime(bean.getTeacher_id());
			String lastHeadImgUrl = getHeaderImageUrL(bean.getTeacher_id());
			// A changed update time takes the incoming URL; otherwise the stored URL is kept if
			// the image cache still has it, else the incoming one is used. For example, stored
			// time "t1" and incoming "t2" take the new URL, while equal times with a cached old
			// URL keep the old one. With no stored row the time is an empty string, so the choice
			// rests on isCacheExist for the empty stored URL.
			if (lastHeadUpdateTime != null && !lastHeadUpdateTime.equals(bean.getHeader_update_time())) {
				headerImageUrl = bean.getHeader_img_url();
			} else if(TextUtils.isEmpty(lastHeadUpdateTime) && imageLoader.isCacheExist(lastHeadImgUrl)){
				headerImageUrl = lastHeadImgUrl;
			} else if(imageLoader.isCacheExist(lastHeadImgUrl)){
				headerImageUrl = lastHeadImgUrl;
			} else{
				headerImageUrl = bean.getHeader_img_url();
			}
			bean.setHeader_img_url(headerImageUrl);
		}
		String newVerstion = version;
		// Clears rows already saved under this version, so saving the same version twice does not
		// leave duplicates.
		deleteTeachersByVersion(newVerstion);
		for (int i = 0; i < mTeachers.size(); i++) {
			bean = mTeachers.get(i);
			// Removes this teacher's row from every version before inserting, so each teacher_id
			// ends with one row. It also keeps that row's image URL out of the old-version list
			// read below, so its cached image is not purged.
			deleteTeacher(bean.getTeacher_id());
			dbHelper.getWritableDatabase().execSQL(
					sql,
					new Object[] { bean.getTeacher_id(),
							bean.getReal_name(), bean.getGrade(),
							bean.getDescription(),
                            bean.getTeaching_experience(),
							bean.getHeader_update_time(),
							bean.getGradeName(),
                            bean.getSubjectName(),
							bean.getSubjectsName(),
                            bean.getHeader_img_url(),
							bean.getAccountType(),
                            newVerstion});
		}
		// Old-version URLs are read before their rows are deleted; swapping these two calls would
		// leave nothing to purge. For example, with rows of versions "3" and "4" and a save of
		// "4", the images of the "3" rows are dropped and then those rows are dropped.
		deleteOldCacheImage(imageLoader, getOldVersionTeachers(version));
		deleteOldTeachersVersion(version);
	}

	/**
	 * Asks the image loader to drop each listed URL from its cache; an empty list does nothing.
	 */
	private void deleteOldCacheImage(ImageLoader imageLoader, ArrayList<String> mList) {
		Iterator<String> iter = mList.iterator();
		while (iter.hasNext()) { 
			String url = iter.next();
			imageLoader.deleteCache(url);
		}
	}

	/**
	 * Keeps only the rows whose version equals newVersion.
	 */
	public void deleteOldTeachersVersion(String newVersion) {
		String sql = " delete from " + TABLE_TEACHER + " where " + VERSION + " != ?";
		dbHelper.getWritableDatabase().execSQL(sql, new Object[] { newVersion });
	}

	/**
	 * Drops the rows whose version equals the given one, which is the complement of
	 * deleteOldTeachersVersion.
	 */
	public void deleteTeachersByVersion(String newVerstion) {
		String sql = " delete from " + TABLE_TEACHER + " where " + VERSION + " = ?";
		dbHelper.getWritableDatabase().execSQL(sql, new Object[] { newVerstion });
	}

	public void deleteAllTeachers() {
		String sql = " delete from " + TABLE_TEACHER;
		dbHelper.getWritableDatabase().execSQL(sql, new Object[] {});
	}

	/**
	 * Returns the _id of the last matching row the cursor yields, or -1 when none matches or
	 * reading fails. String.valueOf turns a null URL into the text "null", so a null argument
	 * matches only rows holding that literal text.
	 */
	public int getTeacher_Id(String headerImageUrl) {
		int teacherId = -1;
		String sql = "select " + _ID + " from " + TABLE_TEACHER + " where " + HEADER_IMG_URL + " = ?";
		Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[] { String.valueOf(headerImageUrl) });
		try {
			while (cursor.moveToNext()) {
				teacherId = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(cursor != null){
			cursor.close();
			}
		}
		return teacherId;
	}

	/**
	 * Returns the _id of the last row the cursor yields among those with _id greater than lastId,
	 * or 0 when none qualifies or reading fails.
	 */
	public int getTeacherLastId(int lastId) {
		int teacherId = 0;
		String sql = "select " + _ID + " from " + TABLE_TEACHER + " where " + _ID + " > ?";
		Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[] { String.valueOf(lastId) });
		try {
			while (cursor.moveToNext()) {
				teacherId = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(cursor != null){
			cursor.close();
			}
		}
		return teacherId;
	}

	/**
	 * Returns the URL from the last row for this teacher, an empty string when there is no row,
	 * and null when the column itself holds null.
	 */
	public String getHeaderImageUrL(String teacherId) {
		String headerImageUrl = "";
		String sql = "select " + HEADER_IMG_URL + " from " + TABLE_TEACHER + " where " + TEACHER_ID + " = ?";
		Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[] { teacherId });
		try {
			while (cursor.moveToNext()) {
				headerImageUrl = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(cursor != null){
			cursor.close();
			}
		}
		return headerImageUrl;
	}

	/**
	 * True as soon as one row with this teacher_id exists; query errors are logged and read as
	 * false.
	 */
	public boolean isExistTeacherId(String teacherId) {
		boolean isExist = false;
		String sql = "select " + TEACHER_ID + " from " + TABLE_TEACHER + " where " + TEACHER_ID + " = ?";
		Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[] { teacherId });
		try {
			if (cursor.moveToNext()) {
				isExist = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(cursor != null){
			cursor.close();
			}
		}
		return isExist;
	}

	/**
	 * Returns null only when no helper is set, and an empty string when the teacher has no row;
	 * saveTeachers checks for both cases separately when it chooses a URL.
	 */
	public String getHeaderImageUpdateTime(String teacherId) {
		if(dbHelper == null){
			return null;
		}
		String headerImageUpdateTime = "";
		String sql = "select " + HEADER_UPDATE_TIME + " from " + TABLE_TEACHER + " where " + TEACHER_ID + " = ?";
		Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[] { teacherId });
		try {
			while (cursor.moveToNext()) {
				headerImageUpdateTime = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(cursor != null){
			cursor.close();
			}
		}
		return headerImageUpdateTime;
	}

	/**
	 * Only updates an existing row; an empty id, or an id with no row, leaves the table unchanged.
	 */
	public void saveHeaderImageUrL(String teacherId, String headImgUrl, String version) {
		if(!TextUtils.isEmpty(teacherId) && isExistTeacherId(teacherId)) {
			updateHeaderImageUrL(teacherId, headImgUrl, version);
		} 
	}

	/**
	 * The first argument is the URL to find and the second its replacement; they are bound in
	 * reverse order to match the SQL, and every row holding the old URL changes.
	 */
	public void updateHeaderImageUrL(String headerImageUrL, String newHeaderImageUrl) {
		String sql = "update " + TABLE_TEACHER + " set " + HEADER_IMG_URL + " = ? where " + HEADER_IMG_URL + " = ? ";
		dbHelper.getWritableDatabase().execSQL(sql, new Object[] { newHeaderImageUrl, headerImageUrL });
	}

	@SuppressWarnings("unused")
	private void insertHeaderImageUrL(String teacherId, String headImgUrl, String version) {
		String sql = "insert into " + TABLE_TEACHER + " (" + TEACHER_ID + ", " + HEADER_IMG_URL + ", "
				+ VERSION + ") values (?,?,?)";
		dbHelper.getWritableDatabase().execSQL(sql, new Object[] { teacherId, headImgUrl, version });
	}

	/**
	 * Sets URL and version on every row with this teacher_id, and changes nothing if there is
	 * none.
	 */
	public void updateHeaderImageUrL(String teacherId, String headImgUrl, String version) {
		String sql = "update " + TABLE_TEACHER + " set " + HEADER_IMG_URL + " = ?, " + VERSION + " = ? "
				+ " where " + TEACHER_ID + " = ?";
		dbHelper.getWritableDatabase().execSQL(sql, new Object[] { headImgUrl, version, teacherId });
	}

	private void deleteTeacher(String teacher_id) {
		String deleteSql = "delete from " + TABLE_TEACHER + " where  " + TEACHER_ID + " = ?";
		dbHelper.getWritableDatabase().execSQL(deleteSql, new Object[] { teacher_id });
	}

	/**
	 * Returns null when no row matches; if several rows share the id, the last one the cursor
	 * yields wins.
	 */
	public TeacherBean getTeacherById(String teacherId) {
		String sql = "select " + _ID + ", " + TEACHER_ID + ", " + REAL_NAME + ","
				+ GRADE + ", " + SUBJECT_ID + ", " + DESCRIPTION
				+ ", " + TEACHING_EXPERIENCE + ", " + HEADER_UPDATE_TIME
				+ ", " + SUBJECT_IDS + ", " + GENDER + "," + COIN + ","
				+ CREATE_TIME + ", " + UPDATE_TIME + "," + GENDER_NAME + ","
				+ GRADE_NAME + "," + SUBJECT_NAME + "," + SUBJECTS_NAME
				+ "," + HEADER_IMG_URL + "," + TEACHER_ACCOUNT_TYPE + ", "
				+ VERSION + " from " + TABLE_TEACHER + " where " + TEACHER_ID
				+ " = ?";
		Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql,
				new String[] { teacherId });
		TeacherBean teacherBean = null;
		try {
			while (cursor.moveToNext()) {
				teacherBean = getTeacherBean(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return teacherBean;
	}
		

	/**
	 * Adds account_type first because the select below names it, and the query would fail on a
	 * table without it. Returns an empty list when no row has this version or reading fails.
	 */
	public ArrayList<TeacherBean> getTeachers(String version) {
        addTeacherAccountTypeCalumn(dbHelper.getWritableDatabase());
		ArrayList<TeacherBean> list = new ArrayList<TeacherBean>();
		String sql = "select " + _ID 
				+ ", " + TEACHER_ID 
				+ ", " + REAL_NAME 
				+ "," + GRADE 
				+ ", " + SUBJECT_ID 
				+ ", " + DESCRIPTION
				+ ", " + TEACHING_EXPERIENCE 
				+ ", " + HEADER_UPDATE_TIME
				+ ", " + SUBJECT_IDS 
				+ ", " + GENDER 
				+ "," + COIN 
				+ ","
				+ CREATE_TIME 
				+ ", " + UPDATE_TIME 
				+ "," + GENDER_NAME 
				+ ","
				+ GRADE_NAME 
				+ "," + SUBJECT_NAME 
				+ "," + SUBJECTS_NAME
				+ "," + HEADER_IMG_URL 
				+ "," + TEACHER_ACCOUNT_TYPE 
				+ "," + VERSION 
				+ " from " + TABLE_TEACHER 
				+ " where " +VERSION + " = ?";
		Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[]{ version });
		try {
			while (cursor.moveToNext()) {
				TeacherBean teacherBean = getTeacherBean(cursor);
				list.add(teacherBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null){
				cursor.close();
			}
		}
		return list;
	}

    /**
     * Returns the teachers of the given version whose grade name matches.
     */
	public ArrayList<TeacherBean> getTeachers(int version, String grade) {
		ArrayList<TeacherBean> list = new ArrayList<TeacherBean>();
		String sql = "select " + _ID + ", " + TEACHER_ID + ", " + REAL_NAME + ","
				+ GRADE + ", " + SUBJECT_ID + ", " + DESCRIPTION
				+ ", " + TEACHING_EXPERIENCE + ", " + HEADER_UPDATE_TIME
				+ ", " + SUBJECT_IDS + ", " + GENDER + "," + COIN + ","
				+ CREATE_TIME + ", " + UPDATE_TIME + "," + GENDER_NAME + ","
				+ GRADE_NAME + "," + SUBJECT_NAME + "," + SUBJECTS_NAME
				+ "," + HEADER_IMG_URL + "," + TEACHER_ACCOUNT_TYPE + ", "
				+ VERSION + " from " + TABLE_TEACHER
				+ " where " +VERSION + " = ? and " + GRADE_NAME + " = ?";
		// The int version is bound as its decimal text, so 3 becomes "3" and matches rows saved
		// with version "3".
		Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[]{ String.valueOf(version), grade });
		try {
			while (cursor.moveToNext()) {
				TeacherBean teacherBean = getTeacherBean(cursor);
				list.add(teacherBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null){
			cursor.close();
			}
		}
		return list;
	}

	/**
	 * Collects the header image URLs of every row whose version differs, so saveTeachers can purge
	 * them from the image cache before deleting those rows; entries are null where the column is
	 * null.
	 */
	public ArrayList<String> getOldVersionTeachers(String version) {
		ArrayList<String> list = new ArrayList<String>();
		String sql = "select " + HEADER_IMG_URL + " from " + TABLE_TEACHER + " where " + VERSION + " != ?";
		Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[] {version});
		try {
			while (cursor.moveToNext()) {
				list.add(cursor.getString(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(cursor != null){
			cursor.close();
			}
		}
		return list;
	}

	/**
	 * Columns are looked up by name rather than by position, so the selects may list them in any
	 * order; a column absent from the cursor gets index -1. Only some of the looked-up columns are
	 * copied onto the bean.
	 */
	private TeacherBean getTeacherBean(Cursor cursor) {
		TeacherBean teacherBean = new TeacherBean();
		HashMap<String, Integer> HashMap = new HashMap<String, Integer>();
		getColumIndex(cursor, HashMap, _ID);
		getColumIndex(cursor, HashMap, TEACHER_ID);
		getColumIndex(cursor, HashMap, REAL_NAME);
		getColumIndex(cursor, HashMap, GRADE);
		getColumIndex(cursor, HashMap, SUBJECT_ID);
		getColumIndex(cursor, HashMap, DESCRIPTION);
		getColumIndex(cursor, HashMap, TEACHING_EXPERIENCE);
		getColumIndex(cursor, HashMap, HEADER_UPDATE_TIME);
		getColumIndex(cursor, HashMap, SUBJECT_IDS);
		getColumIndex(cursor, HashMap, GENDER);
		getColumIndex(cursor, HashMap, COIN);
		getColumIndex(cursor, HashMap, CREATE_TIME);
		getColumIndex(cursor, HashMap, UPDATE_TIME);
		getColumIndex(cursor, HashMap, GENDER_NAME);
		getColumIndex(cursor, HashMap, GRADE_NAME);
		getColumIndex(cursor, HashMap, SUBJECT_NAME);
		getColumIndex(cursor, HashMap, SUBJECTS_NAME);
		getColumIndex(cursor, HashMap, HEADER_IMG_URL);
		getColumIndex(cursor, HashMap, TEACHER_ACCOUNT_TYPE);
		getColumIndex(cursor, HashMap, VERSION);
		teacherBean.setId(cursor.getInt(HashMap.get(_ID)));
		teacherBean.setTeacher_id(cursor.getString(HashMap.get(TEACHER_ID)));
		teacherBean.setReal_name(cursor.getString(HashMap.get(REAL_NAME)));
		try {
			// grade is stored as text. Null or non-numeric text throws NumberFormatException,
			// which is logged and leaves the bean's grade unset: "7" gives 7, while "seven" is
			// skipped.
			teacherBean.setGrade(Integer.parseInt(cursor.getString(HashMap.get(GRADE))));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		teacherBean.setDescription(cursor.getString(HashMap.get(DESCRIPTION)));
		teacherBean.setTeaching_experience(cursor.getInt(HashMap.get(TEACHING_EXPERIENCE)));
		teacherBean.setHeader_update_time(cursor.getString(HashMap.get(HEADER_UPDATE_TIME)));
		teacherBean.setGradeName(cursor.getString(HashMap.get(GRADE_NAME)));
		teacherBean.setSubjectName(cursor.getString(HashMap.get(SUBJECT_NAME)));
		teacherBean.setSubjectsName(cursor.getString(HashMap.get(SUBJECTS_NAME)));
		teacherBean.setHeader_img_url(cursor.getString(HashMap.get(HEADER_IMG_URL)));
		teacherBean.setAccountType(cursor.getInt(HashMap.get(TEACHER_ACCOUNT_TYPE)));
		return teacherBean;
	}

	/**
	 * Records the column's index under its name, replacing any earlier entry for that name.
	 */
	private void getColumIndex(Cursor cursor, HashMap<String, Integer> HashMap, String column) {
		HashMap.put(column, cursor.getColumnIndex(column));
	}


    /**
     * Adds the account type column to the teacher table if it is missing.
     * @return true if the column already exists in the table; else false.
     */
    public static boolean addTeacherAccountTypeCalumn(SQLiteDatabase db){
        boolean result = false;
        Cursor cursor = null;
        try {
            HashMap<String, String> need2Add = new HashMap<String, String>();
            // Maps each column to add to its SQL type, with a leading space; columns found already
            // present are removed from this map below.
            need2Add.put("account_type", " int");
            final String sql = "select sql from sqlite_master where type='table' and name=?";
            cursor = db.rawQuery(sql, new String[]{TABLE_TEACHER});
            // Reads the table's CREATE statement; if the table is missing, no row comes back and
            // the map keeps every entry.
            if(cursor != null && cursor.moveToFirst()){
                String createSql = cursor.getString(0);
                if(!StringUtils.isNullOrEmpty(createSql)){
                    Iterator<String> keys = need2Add.keySet().iterator();
                    String key;
                    while(keys.hasNext()){
                        key = keys.next();
                        // A plain substring test on the whole statement, so any text containing
                        // "account_type" counts as the column being present.
                        if(createSql.contains(key)){
                            keys.remove();
                        }
                    }
                }
            }

            // result reflects the state before any ALTER, so it is true only when the column was
            // already there.
            if(!need2Add.keySet().contains(TEACHER_ACCOUNT_TYPE)){
                result = true;
            }

            // Adds whatever is left. If the table does not exist, the ALTER throws, which is
            // caught and logged below, and false is returned.
            for(String key : need2Add.keySet()){
                addCol(db, TABLE_TEACHER, key, need2Add.get(key));
            }
        }catch (Exception e){
            LogManager.e("addTeacherAccountTypeCalumn", e);
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * For example, builds "alter table cyvabex_teacher add column account_type  int"; the doubled
     * space comes from the type's leading space, and SQLite ignores it. Does nothing when db is
     * null.
     */
    static void addCol(SQLiteDatabase db, String table, String key, String value){
        if(db != null)
            db.execSQL(new StringBuffer().append("alter table ").append(table).append(" add column ")
                    .append(key).append(" ").append(value).toString());
    }
}
