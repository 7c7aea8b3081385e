/*
 * Holds the signed-in user's profile in static state. readPCFile decrypts a GBK-encoded properties
 * file through EncryptReader and copies every entry into the shared pcInfo map. It then replaces
 * the grade entry with a readable label from parseGradeCode and adds subject entries under Chinese
 * keys. isLoggedIn reads pcInfo, so it reflects the file only after readPCFile has run. Separate
 * static fields such as uid, username, token and realname are filled through setters, and several
 * getters call reReadGrade first when their value is empty; getUserIcon loads the avatar from a
 * fixed storage path.
 */
package com.dralatro.personcenter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.github.gallerio.libDroid.util.StringUtils;
import com.dralatro.encrypt.EncryptReader;
import com.dralatro.yu.feekbackandcomment.helper.LogHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

public final class LibFACPersonalCenterHelper {
    final static String TAG = LibFACPersonalCenterHelper.class.getSimpleName();
    public static final String ICON_PATH = "/mnt/sdcard/.dralatro/profile/img.jpg";
    private static final String USERINFO_PATH = "mnt/sdcard/.dralatro/profile/userInfo.txt";
    /**
     * The user info stream is decoded as GBK, so any non-ASCII text in the file must be written in
     * that charset to be read correctly.
     */
    private static final String USERINFO_ENCODING = "gbk";

    public static final String PC_KEY_NIANJI = "grade";
    public static final String PC_KEY_UID = "uid";
    public static final String PC_KEY_USERNAME = "username";
    /**
     * Unlike the other keys this one is Chinese text, so it matches only a file whose key is
     * written in Chinese and decoded through GBK.
     */
    public static final String PC_KEY_SCHOOL = "学校";
    public static final String PC_KEY_REGISTER = "register";
    public static final String PC_KEY_REALNAME = "realname";
    public static final String PC_KEY_IMGPATH = "imagePath";

    /**
     * Each pair maps a property key in the file (first element) to the key stored in pcInfo
     * (second element); for example a "math" property is also stored under "数学". The register pair
     * maps to itself.
     */
    private final static String[][] PC_KEMU = {
            {"register", "register"}, {"chinese", "语文"}, {"physics", "物理"}, {"math", "数学"}, {"chemistry", "化学"}
            , {"english", "英语"}, {"geography", "地理"}, {"history", "历史"}, {"biology", "生物"}, {"politics", "政治"}
            , {"science", "科学"}
    };

    /**
     * Eagerly created singleton; the class has no instance fields, so all shared state lives in
     * the static fields below.
     */
    private static LibFACPersonalCenterHelper _instance = new LibFACPersonalCenterHelper();

    public static LibFACPersonalCenterHelper getInstance() {
        return _instance;
    }

    private LibFACPersonalCenterHelper() {
    }

    /**
     * Filled by readPCFile and cleared at the start of every read, so a failed read leaves only
     * the entries copied before the error.
     */
    public static HashMap<String, String> pcInfo = new HashMap<String, String>();
    static String grade = null;
    static String uid = null;
    static String username = null;
    /**
     * Last grade seen; isGradeChanged compares it with grade.
     */
    static String previousGrade = null;
    static String token;
    static String realname;
    static String userIconUri;
    static String userIconLocUri;
    static String nickname;

    @SuppressWarnings("ConstantConditions")
    public static final String parseGradeCode(int nianji) {
        String gradeStr = "";
        if (nianji <= 259 && nianji >= 257) {
            // 幼儿
            gradeStr = "幼儿";
        } else {
            // Checked before the switch, so 772 or 1000 yields the whole-senior-high label without
            // reaching any case.
            if (nianji > 771) {
                gradeStr = "高中全年级";
            } else {
                switch (nianji) {
                    case 769:
                        gradeStr = "高一";
                        break;
                    case 770:
                        gradeStr = "高二";
                        break;
                    case 771:
                        gradeStr = "高三";
                        break;
                    case 513:
                        gradeStr = "一年级";
                        break;
                    case 514:
                        gradeStr = "二年级";
                        break;
                    case 515:
                        gradeStr = "三年级";
                        break;
                    case 516:
                        gradeStr = "四年级";
                        break;
                    case 517:
                        gradeStr = "五年级";
                        break;
                    case 518:
                        gradeStr = "六年级";
                        break;
                    case 519:
                        gradeStr = "七年级";
                        break;
                    case 520:
                        gradeStr = "八年级";
                        break;
                    case 521:
                        gradeStr = "九年级";
                        break;
                }
            }
        }

        return gradeStr;
    }

    public static String getUserIconLocUri() {
        return userIconLocUri;
    }

    public static void setUserIconLocUri(String userIconLocUri) {
        LibFACPersonalCenterHelper.userIconLocUri = userIconLocUri;
    }

    public static void setUsername(String username) {
        LibFACPersonalCenterHelper.username = username;
    }

    public static void setToken(String token) {
        LibFACPersonalCenterHelper.token = token;
    }

    public static void setUid(String uid) {
        LibFACPersonalCenterHelper.uid = uid;
    }

    public static void setRealname(String realname) {
        LibFACPersonalCenterHelper.realname = realname;
    }

    public static void setUserIconUri(String userIconUri) {
        LibFACPersonalCenterHelper.userIconUri = userIconUri;
    }

    public static void setNickname(String nickname) {
        LibFACPersonalCenterHelper.nickname = nickname;
    }

    public static void reReadGrade() {
    }

    /**
     * 如果上次保存的年级为空，亦或是两次读取的年级不同，视为年级已经改变
     */
    public static boolean isGradeChanged() {
        boolean isChanged = false;
        // An empty previous grade counts as a change even when the current grade is also empty.
        if (TextUtils.isEmpty(previousGrade)) {
            if (TextUtils.isEmpty(grade)) {
                reReadGrade();
            }
            isChanged = true;
        } else {
            // previousGrade is non-empty here, so calling equals on it is safe; a null or empty
            // current grade is reported as changed.
            if (previousGrade.equals(grade)) {
                isChanged = false;
            } else {
                isChanged = true;
            }
        }

        return isChanged;
    }

    public static String getGrade() {
        if (TextUtils.isEmpty(grade)) {
            reReadGrade();
        }
        return grade;
    }

    public static String getUID() {
        if (TextUtils.isEmpty(uid)) {
            reReadGrade();
        }
        return uid;
    }

    public static String getUserName() {
        if (TextUtils.isEmpty(username)) {
            reReadGrade();
        }
        return username;
    }

    public static String getUserIconUri() {
        return userIconUri;
    }

    public static String getRealName() {
        if (StringUtils.isNullOrEmpty(realname)) {
            reReadGrade();
        }
        return realname;
    }

    public static String getToken() {
        return token;
    }

    public static String getNickname() {
        return nickname;
    }

    public static boolean isLoggedIn() {
        // Logged in only when the register value read from the file is exactly "1"; a missing key,
        // "0" or " 1" count as logged out, as does a map that readPCFile has not filled yet.
        return pcInfo.containsKey("register") && "1".equals(pcInfo.get("register"));
    }

    public static Drawable getUserIcon() {
        Drawable dra = null;
        File file = new File(ICON_PATH);
        // Both checks keep createFromPath from being called on a missing path or a directory; in
        // those cases null is returned.
        if (file.exists() && file.isFile()) {
            dra = Drawable.createFromPath(ICON_PATH);
        }
        return dra;
    }

    public static void readPCFile() {
        String tmp;
        InputStreamReader reader = null;
        try {
            // Cleared first so entries from an earlier read never survive into this one.
            pcInfo.clear();
            Properties prop = new Properties();
            // The file is decrypted through EncryptReader and decoded as GBK before Properties
            // parses it.
            reader = new InputStreamReader(new EncryptReader(USERINFO_PATH), USERINFO_ENCODING);
            prop.load(reader);
            Iterator<Object> ite = prop.keySet().iterator();
            while (ite.hasNext()) {
                Object key = ite.next();
                Object obj = prop.get(key);
                // Every raw property is copied here, so the puts that follow override some of
                // them, for example the numeric grade code with its label.
                if (key != null) {
                    pcInfo.put(key.toString(), obj == null ? "" : obj.toString());
                }
            }

            tmp = prop.getProperty(PC_KEY_NIANJI);
            if (tmp != null && !tmp.isEmpty()) {
                // Integer.parseInt throws on a non-numeric grade such as "abc"; the catch below
                // then only logs it, and the subject entries under Chinese keys are never added.
                tmp = parseGradeCode(Integer.parseInt(tmp));
                pcInfo.put(PC_KEY_NIANJI, tmp);
            }
            // Guarantees uid and username keys exist in pcInfo, as empty strings when the file
            // lacks them.
            Object uid = prop.get(PC_KEY_UID);
            pcInfo.put(PC_KEY_UID, uid == null ? "" : uid.toString());
            Object username = prop.get(PC_KEY_USERNAME);
            pcInfo.put(PC_KEY_USERNAME, username == null ? "" : username.toString());


            // tmp holds the grade label here, or the raw null or empty value when the file has no
            // grade.
            LogHelper.i(TAG, "readPC Result:grade:" + (TextUtils.isEmpty(tmp) ? " empty" : tmp)
                    + " uid:" + pcInfo.get(PC_KEY_UID) + " userName:" + pcInfo.get(PC_KEY_USERNAME));

            // Subject values are stored under their Chinese key in addition to the English key
            // already copied above; missing or empty values are skipped.
            for (String[] kemu : PC_KEMU) {
                tmp = prop.getProperty(kemu[0]);
                if (tmp != null && !tmp.isEmpty() && getInstance() != null) {
                    if (kemu[0].equalsIgnoreCase(PC_KEY_REGISTER)) {
                        pcInfo.put(kemu[1], tmp);

                    } else {
                        pcInfo.put(kemu[1], tmp);
                    }
                }
            }

        } catch (Exception e) {
            // Any failure, including a missing file, is only logged; callers can tell only from
            // the contents of pcInfo.
            LogHelper.e(TAG, e.toString());
        } finally {
            // reader stays null when opening the file failed, so there is nothing to close.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    LogHelper.e(TAG, e.toString());
                }
            }
        }
    }


    @Override
    public String toString() {
        return super.toString();
    }
}
