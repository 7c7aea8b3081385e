/*
 * Caches the signed-in user's profile in SharedPreferences, split across two files. The "User"
 * file holds only the login name. Every other value lives in a file named after that login name,
 * which each call looks up through getUserName. saveUserName must therefore run before any other
 * save, and a changed name makes the other getters read from a different file. saveAll copies a
 * LoginInfoBean in one pass, and clear wipes both files.
 */
package com.dralatro.oneononetutor.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dralatro.oneononetutor.bean.LoginInfoBean;

public class UserInfoCacheUtils {

    /**
     * apply writes to disk asynchronously, but the in-memory value is visible at once, so per-user
     * saves that follow already use the new name.
     */
    public static void saveUserName(Context context, String userName){
        SharedPreferences preferences = context.getSharedPreferences("User", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("name", userName);
        editor.apply();
    }

    public static String getUserName(Context context){
        SharedPreferences preferences = context.getSharedPreferences("User", Context.MODE_PRIVATE);
        // Returns an empty string when no name has been saved.
        return preferences.getString("name", "");
    }

    public static void saveUserPass(Context context, String userPass){
        // The password goes into the per-user file named after the current login name, not into
        // the "User" file.
        SharedPreferences preferences = context.getSharedPreferences(getUserName(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("pass", userPass);
        editor.apply();
    }

    public static String getUserPass(Context context){
        SharedPreferences preferences = context.getSharedPreferences(getUserName(context), Context.MODE_PRIVATE);
        // Every getter here returns an empty string when its key is absent. putString with a null
        // value removes the key, so a null saved earlier also reads back as an empty string.
        return preferences.getString("pass", "");
    }

    public static void saveUid(Context context, String uid){
        // uid and userId are separate keys; saveAll fills both from the same getUser_id value.
        SharedPreferences preferences = context.getSharedPreferences(getUserName(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("uid", uid);
        editor.apply();
    }

    public static String getUid(Context context){
        SharedPreferences preferences = context.getSharedPreferences(getUserName(context), Context.MODE_PRIVATE);
        return preferences.getString("uid", "");
    }

    public static void saveRealName(Context context, String realName){
        SharedPreferences preferences = context.getSharedPreferences(getUserName(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("realName", realName);
        editor.apply();
    }

    public static String getRealName(Context context){
        SharedPreferences preferences = context.getSharedPreferences(getUserName(context), Context.MODE_PRIVATE);
        return preferences.getString("realName", "");
    }

    public static void saveGrade(Context context, String grade){
        SharedPreferences preferences = context.getSharedPreferences(getUserName(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("grade", grade);
        editor.apply();
    }

    public static String getGrade(Context context){
        SharedPreferences preferences = context.getSharedPreferences(getUserName(context), Context.MODE_PRIVATE);
        return preferences.getString("grade", "");
    }

    public static void saveSchool(Context context, String school){
        SharedPreferences preferences = context.getSharedPreferences(getUserName(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("school", school);
        editor.apply();
    }

    public static String getSchool(Context context){
        SharedPreferences preferences = context.getSharedPreferences(getUserName(context), Context.MODE_PRIVATE);
        return preferences.getString("school", "");
    }

    public static void saveAvatar(Context context, String string){
        SharedPreferences preferences = context.getSharedPreferences(getUserName(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("avatar", string);
        editor.apply();
    }

    /**
     * Reads whatever saveAll stored from getHeader_img_url.
     */
    public static String getAvatar(Context context){
        SharedPreferences preferences = context.getSharedPreferences(getUserName(context), Context.MODE_PRIVATE);
        return preferences.getString("avatar", "");
    }

    public static void saveNickname(Context context, String nickName){
        SharedPreferences preferences = context.getSharedPreferences(getUserName(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("nickName", nickName);
        editor.apply();
    }

    public static String getNickname(Context context){
        SharedPreferences preferences = context.getSharedPreferences(getUserName(context), Context.MODE_PRIVATE);
        return preferences.getString("nickName", "");
    }

    public static void saveCoin(Context context, String coin){
        SharedPreferences preferences = context.getSharedPreferences(getUserName(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("coin", coin);
        editor.apply();
    }

    public static String getCoin(Context context){
        SharedPreferences preferences = context.getSharedPreferences(getUserName(context), Context.MODE_PRIVATE);
        return preferences.getString("coin", "");
    }

    public static void saveUserid(Context context, String userId){
        SharedPreferences preferences = context.getSharedPreferences(getUserName(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("userId", userId);
        editor.apply();
    }

    public static String getUserid(Context context){
        SharedPreferences preferences = context.getSharedPreferences(getUserName(context), Context.MODE_PRIVATE);
        return preferences.getString("userId", "");
    }

    public static void saveGender(Context context, String gender){
        SharedPreferences preferences = context.getSharedPreferences(getUserName(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("gender", gender);
        editor.apply();
    }

    public static String getGender(Context context){
        SharedPreferences preferences = context.getSharedPreferences(getUserName(context), Context.MODE_PRIVATE);
        return preferences.getString("gender", "");
    }

    /**
     * Each field goes through its own edit and apply and looks up the user name again. The login
     * name itself is not set here, so saveUserName must already have run for these values to land
     * in the right file.
     */
    public static void saveAll(Context context, LoginInfoBean infoBean){
        saveGrade(context, infoBean.getGrade());
        saveUid(context, infoBean.getUser_id());
        saveSchool(context, infoBean.getSchool());
        saveRealName(context, infoBean.getReal_name());
        saveNickname(context, infoBean.getNick_name());
        // Converted with String.valueOf because every value in these files is stored as a string.
        saveCoin(context, String.valueOf(infoBean.getCoin()));
        saveUserid(context, infoBean.getUser_id());
        saveAvatar(context, infoBean.getHeader_img_url());
        // Code 1 stores the character for male and code 2 the character for female; any other code
        // stores an empty string.
        String gender = "";
        if (infoBean.getGender() == 1){
            gender = "男";
        }else if (infoBean.getGender() == 2){
            gender = "女";
        }
        saveGender(context, gender);
    }

    /**
     * Order matters: the per-user file is found through the name stored in "User", so it is
     * cleared first. Clearing "User" first would make getUserName return an empty string and leave
     * the per-user data behind.
     */
    public static void clear(Context context){
        SharedPreferences preferences = context.getSharedPreferences(getUserName(context), Context.MODE_PRIVATE);
        preferences.edit().clear().apply();
        SharedPreferences preferences2 = context.getSharedPreferences("User", Context.MODE_PRIVATE);
        preferences2.edit().clear().apply();
    }
}
