/*
 * Holds request names, result codes and an avatar upload entry point that takes a path, raw bytes
 * and a callback.
 */
package com.dralatro.helper;

import android.content.Context;

import com.dralatro.IRequestCallBack;
import com.dralatro.SimpleResponseBean;

public class Network {

    public static final String TAG = "Network";

    public static final String PUT_USER_INFO = "putUserInfo";
    public static final String GET_SCHOOLS_BY_KEYWORD = "getSchoolsByKeyword";
    public static final String GET_AVATAR = "getAvatar";
    public static final String PUT_AVATAR = "putAvatar";

    /**
     * Result codes: CODE_SUCCESS is 0 and CODE_SIGNITURE_ERROR is -6.
     */
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_SIGNITURE_ERROR = -6;

    public static void uploadAvatar(Context context,String avatarPath, byte[] avatarData, IRequestCallBack<SimpleResponseBean> listener){}
}
