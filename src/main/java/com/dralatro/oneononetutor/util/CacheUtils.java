/*
 * Stores small app and user settings in several private SharedPreferences files, with each getter
 * reading the same file name and key its setter writes and returning a fixed default when the key
 * is absent. Writes go through apply(), which updates the in-memory values at once and writes to
 * disk in the background. Teacher data versioning uses two files: saveMaxTeacherVersion records
 * the newest version, isNeedUpdateTeachers compares it with the current one, and
 * updateTeacherVersion copies max into current. Per-teacher score, teaching count and teaching
 * duration live in three files keyed by teacher id, and each file also holds a boolean that is set
 * whenever a value is saved. clearAll wipes the whole shared_prefs directory through the recursive
 * delete.
 */
package com.dralatro.oneononetutor.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.dralatro.encrypt.PersonalCenterHelper;

import java.io.File;

/**
 * 缓存类
 */

public class CacheUtils {
    /*----------------------------------老师点赞缓存数据---------------------------------*/
    private static final String TEACHER_FLOWER = "teacher_flower";
    /*----------------------------------老师接单次数缓存数据---------------------------------*/
    private static final String TEACHER_TEACHING_TIMES = "teacher_teaching_time";
    /*----------------------------------老师接单时长缓存数据---------------------------------*/
    private static final String TEACHER_TEACHING_DURATION = "teacher_teaching_duration";

    /**
     * Resolves to a subfolder of the app's private internal files directory, not external storage;
     * the folder is not created here, so it may not exist yet when callers first write into it.
     */
    public static File getExternalCacheDir(Context context) {
        return new File(context.getFilesDir(), "/cacheImage");
    }

    /**
     * True on any device whose API level is 8 or higher.
     */
    public static boolean hasExternalCacheDir() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    /**
     * 存储用户的uid和登录标识
     *
     * @param context context
     * @param user_id 用户ID
     * @param sign_key 登录标识
     */
    public static void saveLoginInfo(Context context, String user_id, String sign_key) {
        // When context is null or sign_key is null or empty, nothing is written and earlier login
        // values stay; user_id is not checked and may be stored as null.
        if (context != null && !TextUtils.isEmpty(sign_key)) {
            SharedPreferences mySharedPreferences = context.getSharedPreferences("user",
                    Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            editor.putString("user_id", user_id);
            editor.putString("sign_key", sign_key);
            // The user name is not a parameter but is fetched from PersonalCenterHelper at save
            // time and written into the same "user" file as the id and key.
            String userName = PersonalCenterHelper.getUserName();
            editor.putString("user_name",userName);
            editor.apply();
        }
    }

    /**
     * 记录当前老师的数据版本
     *
     * @param context context
     * @param version version
     */
    public static void saveCurrentTeacherVersion(Context context, int version) {
        // Current and max versions share the key "cyvabex_version" but sit in different files
        // ("TeacherVersion" and "MaxTeacherVersion"), so they never overwrite each other.
        if (context != null) {
            SharedPreferences mysharedpreferences = context.getSharedPreferences("TeacherVersion",
                    Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = mysharedpreferences.edit();
            editor.putInt("cyvabex_version", version);
            editor.apply();
        }
    }

    /**
     * 获取当前老师数据版本号
     *
     * @param context context
     * @return 版本号
     */
    public static int getCurrentTeacherVersion(Context context) {
        // Unlike the saver, there is no null check, so a null context fails here; -1 is returned
        // when no version has been saved yet.
        return context.getSharedPreferences("TeacherVersion", Activity.MODE_PRIVATE).getInt
                ("cyvabex_version", -1);
    }

    /**
     * 记录当前数据库中老师数据的version值
     * @param context context
     * @param version version
     */
    public static void saveMaxTeacherVersion(Context context, int version) {
        if (context != null) {
            SharedPreferences mysharedpreferences = context.getSharedPreferences("MaxTeacherVersion",
                    Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = mysharedpreferences.edit();
            editor.putInt("cyvabex_version", version);
            editor.apply();
        }
    }

    /**
     * 获取数据库中老师数据的version值
     * @param context context
     * @return 返回当前老师数据库的version 值
     */
    public static int getMaxTeacherVersion(Context context) {
        // Defaults to 0, deliberately different from the current version's default of -1.
        return context.getSharedPreferences("MaxTeacherVersion", Activity.MODE_PRIVATE).getInt
                ("cyvabex_version", 0);
    }

    /**
     * 判断是否需要更新
     * @param context context
     * @return true->需要更新
     */
    public static boolean isNeedUpdateTeachers(Context context) {
        // Because the defaults differ, a fresh install reads current -1 and max 0, so this returns
        // true and an update is requested; after saveMaxTeacherVersion(5) and updateTeacherVersion
        // both read 5 and this returns false.
        return getCurrentTeacherVersion(context) != getMaxTeacherVersion(context);
    }

    /**
     * 更新当前老师数据版本号
     * @param context context
     */
    public static void updateTeacherVersion(Context context) {
        if (context != null) {
            // Copying max into current makes isNeedUpdateTeachers return false until
            // saveMaxTeacherVersion stores a different value.
            int maxTeacherVersion = getMaxTeacherVersion(context);
            saveCurrentTeacherVersion(context, maxTeacherVersion);
        }
    }

    /**
     * 当前一次性充值的学习币
     * @param context context
     * @param value value
     */
    public static void savePayCoin(Context context, int value) {
        if (context != null) {
            SharedPreferences mysharedpreferences = context.getSharedPreferences("PayCoin",
                    Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = mysharedpreferences.edit();
            editor.putInt("value", value);
            editor.apply();
        }
    }

    /**
     * 获取一次性支付学习币的数量
     * @param context context
     * @return 返回价格
     */
    public static int getPayCoin(Context context) {
        // Returns 10 when no amount has been saved.
        return context.getSharedPreferences("PayCoin", Activity.MODE_PRIVATE).getInt("value", 10);
    }

    /**
     * 清除所有的缓存
     * @param context context
     */
    public static void clearAll(Context context) {
        try {
            // The parent of the files directory is the app's data directory, and its shared_prefs
            // folder holds the XML behind every preference file, so this removes the stored values
            // of this class and of PersonalCacheUtil, not only caches; any exception is printed
            // and swallowed, so the caller gets no signal.
            String packagename = context.getFilesDir().getParent();
            File file = new File(packagename, "/shared_prefs");
            //递归删除所有的缓存文件夹
            delete(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 递归删除所有的缓存文件夹
    public static void delete(File file) {
        // Plain files are removed directly; the boolean result of delete is ignored here and
        // below.
        if (file.isFile()) {
            file.delete();
            return;
        }
        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            // listFiles returns null when the directory cannot be read, so an unreadable or empty
            // directory is simply deleted.
            if (childFiles == null || childFiles.length == 0) {
                file.delete();
                return;
            }
            // Children are removed depth-first so the directory is empty when its own delete runs;
            // a path that is neither a file nor a directory, such as one that does not exist, is
            // left untouched.
            for (int i = 0; i < childFiles.length; i++) {
                delete(childFiles[i]);
            }
            file.delete();
        }
    }

    /**
     * The preference file is named after the current user name from PersonalCenterHelper, so the
     * count belongs to whichever user is logged in, and the getter only sees it under that same
     * user.
     */
    public static void setUpdateCountMyReview(Context context, int updateCount) {
        SharedPreferences prefs = context.getSharedPreferences(PersonalCenterHelper.getUserName(),
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("UpdateCountMyReview", updateCount);
        editor.apply();
    }

    public static int getUpdateCountMyReview(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PersonalCenterHelper.getUserName(),
                Activity.MODE_PRIVATE);
        // Returns 0 when the current user has no stored count.
        return prefs.getInt("UpdateCountMyReview", 0);
    }

    /**
     * 是否是第一次进入app
     * @param context context
     * @param isFirstEnterApp true or false
     */
    public static void saveIsFirstEnterApp(Context context, boolean isFirstEnterApp) {
        // "AppInfo" is shared by many unrelated keys below, so each key name must stay unique
        // within it.
        SharedPreferences prefs = context.getSharedPreferences("AppInfo", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("first_enter_app", isFirstEnterApp);
        editor.apply();
    }

    public static boolean getIsFirstEnterApp(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("AppInfo", Activity.MODE_PRIVATE);
        // Defaults to true, so a fresh install counts as a first entry until false is saved.
        return prefs.getBoolean("first_enter_app", true);
    }

    public static void saveIsHadSetAudioMode(Context context, boolean value){
        SharedPreferences prefs = context.getSharedPreferences("AppInfo", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_had_set_audio_mode", value);
        editor.apply();
    }

    public static boolean getIsHadSetAudioMode(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("AppInfo", Activity.MODE_PRIVATE);
        // Returns false until true has been saved.
        return prefs.getBoolean("is_had_set_audio_mode", false);
    }

    public static void saveCurTeacherDataUid(Context context, String uid) {
        if (context != null) {
            SharedPreferences mysharedpreferences = context.getSharedPreferences("AppInfo", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = mysharedpreferences.edit();
            editor.putString("current_teacher_data_uid",uid);
            editor.apply();
        }
    }

    public static String getCurTeacherDataUid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("AppInfo", Activity.MODE_PRIVATE);
        // Returns an empty string when no uid has been saved.
        return prefs.getString("current_teacher_data_uid", "");
    }

    /**
     * 记录每个老师分数，已数据库返回的uid为key
     * @param context context
     * @param teacherId teacherId
     * @param score score
     */
    public static void saveTeacherScoreData(Context context, String teacherId, int score) {
        if (context != null) {
            // The teacher id itself is the key, so each teacher's score replaces the previous one
            // for the same id.
            SharedPreferences mysharedpreferences = context.getSharedPreferences(TEACHER_FLOWER, Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = mysharedpreferences.edit();
            editor.putInt(teacherId, score);
            editor.apply();

            // Setting the flag on every save lets getIsHadFlowerData report whether any score is
            // cached without knowing any teacher id.
            saveIsHadFlowerData(context, true);
        }
    }

    public static int getTeacherFlowerData(Context context, String teacherId) {
        // A null context returns 0, the same as a teacher id with no saved score.
        int score = 0;
        if (context != null) {
            SharedPreferences mysharedpreferences = context.getSharedPreferences(TEACHER_FLOWER, Activity.MODE_PRIVATE);
            score = mysharedpreferences.getInt(teacherId, 0);
        }
        return score;
    }

    public static void saveIsHadFlowerData(Context context, boolean value) {
        // No null check here, unlike saveTeacherScoreData, so a null context fails.
        SharedPreferences prefs = context.getSharedPreferences(TEACHER_FLOWER, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_had_flower_data", value);
        editor.apply();
    }

    public static boolean getIsHadFlowerData(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(TEACHER_FLOWER, Activity.MODE_PRIVATE);
        // Returns false until at least one score has been saved.
        return prefs.getBoolean("is_had_flower_data", false);
    }

    public static void saveTeachingTimeData(Context context, String teacherId, int data) {
        if (context != null) {
            // Same pattern as the score file: the teacher id is the key and the stored int
            // replaces any earlier value.
            SharedPreferences mysharedpreferences = context.getSharedPreferences(TEACHER_TEACHING_TIMES, Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = mysharedpreferences.edit();
            editor.putInt(teacherId, data);
            editor.apply();

            // Marks that the teaching-count file holds data, which getIsHadTeachingTimeData reads
            // back.
            saveIsHadTeachingTimeData(context, true);
        }
    }

    public static int getTeachingTimeData(Context context, String teacherId) {
        int times = 0;
        if (context != null) {
            // Missing teacher ids and a null context both give 0.
            SharedPreferences mysharedpreferences = context.getSharedPreferences(TEACHER_TEACHING_TIMES, Activity.MODE_PRIVATE);
            times = mysharedpreferences.getInt(teacherId, 0);
        }
        return times;
    }

    public static void saveIsHadTeachingTimeData(Context context, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(TEACHER_TEACHING_TIMES, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_had_teaching_time_data", value);
        editor.apply();
    }

    public static boolean getIsHadTeachingTimeData(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(TEACHER_TEACHING_TIMES, Activity.MODE_PRIVATE);
        // Returns false until a teaching count has been saved.
        return prefs.getBoolean("is_had_teaching_time_data", false);
    }

    public static void saveTeachingDurationData(Context context, String teacherId, int data) {
        if (context != null) {
            // Durations go to their own file keyed by teacher id, so they never collide with
            // counts or scores for the same id.
            SharedPreferences mysharedpreferences = context.getSharedPreferences(TEACHER_TEACHING_DURATION, Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = mysharedpreferences.edit();
            editor.putInt(teacherId, data);
            editor.apply();

            // Marks that the duration file holds data, which getIsHadTeachingDurationData reads
            // back.
            saveIsHadTeachingDurationData(context, true);
        }
    }

    public static int getTeachingDurationData(Context context, String teacherId) {
        int times = 0;
        if (context != null) {
            // Missing teacher ids and a null context both give 0.
            SharedPreferences mysharedpreferences = context.getSharedPreferences(TEACHER_TEACHING_DURATION, Activity.MODE_PRIVATE);
            times = mysharedpreferences.getInt(teacherId, 0);
        }
        return times;
    }

    public static void saveIsHadTeachingDurationData(Context context, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(TEACHER_TEACHING_DURATION, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_had_teaching_duration_data", value);
        editor.apply();
    }

    public static boolean getIsHadTeachingDurationData(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(TEACHER_TEACHING_DURATION, Activity.MODE_PRIVATE);
        return prefs.getBoolean("is_had_teaching_duration_data", false);
    }

    public static void saveLastLoginUserName(Context context, String userName) {
        SharedPreferences mysharedpreferences = context.getSharedPreferences("AppInfo", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mysharedpreferences.edit();
        // Stored in "AppInfo", so it is not tied to any single user's preference file.
        editor.putString("last_login_user_name",userName);
        editor.apply();
    }

    public static String getLastLoginUserName(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("AppInfo", Activity.MODE_PRIVATE);
        // Returns an empty string when no user name has been saved.
        return prefs.getString("last_login_user_name", "");
    }

    public static void saveReservationRemind(Context context, int value) {
        SharedPreferences mysharedpreferences = context.getSharedPreferences("AppInfo", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mysharedpreferences.edit();
        editor.putInt("reservation_remind", value);
        editor.apply();
    }

    public static int getReservationRemind(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("AppInfo", Activity.MODE_PRIVATE);
        // Returns 0 when nothing has been saved.
        return prefs.getInt("reservation_remind", 0);
    }

    public static void saveHadShowReservationGuide(Context context, boolean value) {
        SharedPreferences mysharedpreferences = context.getSharedPreferences("AppInfo", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mysharedpreferences.edit();
        // The key is spelled "had_show_reservation_guild" in both the writer and the reader;
        // changing only one loses the stored value.
        editor.putBoolean("had_show_reservation_guild", value);
        editor.apply();
    }

    public static boolean getHadShowReservationGuide(Context context) {
        // Without a context the guide is reported as already shown.
        if (context == null) {
            return true;
        }
        SharedPreferences prefs = context.getSharedPreferences("AppInfo", Activity.MODE_PRIVATE);
        return prefs.getBoolean("had_show_reservation_guild", false);
    }

    public static void saveIsHadAppUpdate(Context context, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences("AppInfo", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("IsHadAppUpdate", value);
        editor.apply();
    }

    public static boolean getIsHadAppUpdate(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("AppInfo", Activity.MODE_PRIVATE);
        // Returns false until true has been saved.
        return prefs.getBoolean("IsHadAppUpdate", false);
    }

}
