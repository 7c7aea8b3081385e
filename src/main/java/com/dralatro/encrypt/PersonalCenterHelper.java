/*
 * Keeps the signed-in user's profile and login state in static fields that the whole process
 * shares, with getters and setters around them. A login response comes in through update(), which
 * copies a LoginInfoBean into the fields. cacheUserInfo() writes account data through
 * UserInfoCacheUtils, and setAccount() reads it back later, falling back to clear() when no
 * password was stored. setLibCommentAccount() copies part of the profile into
 * LibFACPersonalCenterHelper. DiaplayImage() shows the avatar from a local file, or through an
 * ImageLoader that is built on first use.
 */
package com.dralatro.encrypt;

import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ImageView;

import com.github.gallerio.libDroid.util.StringUtils;
import com.dralatro.imagecache.ImageLoader;
import com.dralatro.justalkstudent.R;
import com.dralatro.oneononetutor.MainApplication;
import com.dralatro.oneononetutor.bean.LoginInfoBean;
import com.dralatro.oneononetutor.util.UserInfoCacheUtils;
import com.dralatro.personcenter.LibFACPersonalCenterHelper;

import java.io.File;

public final class PersonalCenterHelper {

    /**
     * States of a login attempt; the same enum drives both loginStatus and JusLoginStatus.
     */
    public enum LoginStatus{
        notLogin,
        logining,
        loginned,
        loginFailed
    }

    final static String TAG = PersonalCenterHelper.class.getSimpleName();

    /**
     * Set only by update() from the login response; clear() does not reset signKey, status or
     * pcUid, so they keep their last values after a sign-out.
     */
    static String signKey;
    static int status;
    static String username = null;
    static String pass = null;
    static String grade = null;
    static String userid = null;
    static String pcUid = null;
    static String school = null;
    static String coin = null;
    static String headImgUrl = null;
    static String headImgPath = null;
    static String realname = null;
    static String nickname = null;
    static String gender = null;
    static String token = null;
    static String tokenExpireDatetime = null;
    static String jusLoginName = null;
    static String JusValidCode = null;
    /**
     * Survives clear() when it is loginned; any other state falls back to notLogin there.
     */
    static PersonalCenterHelper.LoginStatus JusLoginStatus = LoginStatus.notLogin;
    static PersonalCenterHelper.LoginStatus loginStatus = LoginStatus.notLogin;
    /**
     * Only previousUserName has a setter; isUserNameChanged() compares it with username, and
     * clear() nulls all three.
     */
    static String previousUserName = null;
    static String previousPass = null;
    static String previousGrade = null;

    /**
     * Filled by update() and reset by clear() to null, or to 0 for the count.
     */
    static String invitationCode;
    static String invitationStartDate;
    static String invitationEndDate;
    static int invitationTotalCounts;

    /**
     * Created on the first DiaplayImage() call that has no local path, then reused; clear()
     * empties its cache but keeps the instance.
     */
    private static ImageLoader imageLoader;

    public static void clear() {
        username = null;
        pass = null;
        grade = null;
        school = null;
        coin = null;
        userid = null;
        headImgUrl = null;
        headImgPath = null;
        realname = null;
        nickname = null;
        gender = null;
        token = null;
        tokenExpireDatetime = null;
        jusLoginName = null;
        JusValidCode = null;
        previousGrade = null;
        previousUserName = null;
        previousPass = null;
        if(imageLoader != null) {
            imageLoader.clearCache();
        }
        // A loginned Jus session is kept across clear(), while logining or loginFailed goes back
        // to notLogin.
        if(JusLoginStatus != LoginStatus.loginned) {
            JusLoginStatus = LoginStatus.notLogin;
        }
        loginStatus = LoginStatus.notLogin;
        invitationCode = null;
        invitationStartDate = null;
        invitationEndDate = null;
        invitationTotalCounts = 0;
    }

    /**
     * True if any check hits: empty pass, the literal text "null" as pass or username, or an empty
     * or "0" pcUid. For example, pass "abc", username "Tom" and pcUid "0" give true. A null
     * username alone does not count, because "null".equals(null) is false.
     */
    public static boolean isNotLoginPC() {
        return TextUtils.isEmpty(getPass()) || "null".equals(getPass())
                || "null".equals(getUserName())
                || TextUtils.isEmpty(pcUid) || "0".equals(pcUid);
    }

    /**
     * Copies every profile, token, Jus and invitation field from the bean; username, pass, pcUid
     * and headImgPath are left as they were, so they must be set separately.
     */
    public static void update(LoginInfoBean mLoginInfoBean) {
        setGrade(mLoginInfoBean.getGrade());
        setSchool(mLoginInfoBean.getSchool());
        setCoin(String.valueOf(mLoginInfoBean.getCoin()));
        setUserid(mLoginInfoBean.getUser_id());
        setHeadImgUrl(String.valueOf(mLoginInfoBean.getHeader_img_url()));
        setRealname(mLoginInfoBean.getReal_name());
        setNickname(mLoginInfoBean.getNick_name());
        setGender(mLoginInfoBean.getGender());
        setToken(mLoginInfoBean.getToken());
        setTokenExpireDatetime(mLoginInfoBean.getTokenExpireDatetime());

        setSignKey(mLoginInfoBean.getSign_key());
        setStatus(mLoginInfoBean.getStatus());
        setJusValidCode(mLoginInfoBean.getJusValidCode());
        setJusLoginName(mLoginInfoBean.getJusLoginName());

        setInvitationCode(mLoginInfoBean.getInvitationCode());
        setInvitationStartDate(mLoginInfoBean.getInvitationStartDate());
        setInvitationEndDate(mLoginInfoBean.getInvitationEndDate());
        setInvitationTotalCounts(mLoginInfoBean.getInvitationTotalCounts());
    }

    /**
     * A non-empty headImgPath wins, and imageUri is then ignored. Drawable.createFromPath returns
     * null when the file can't be decoded, which clears the icon.
     */
    public static void DiaplayImage(ImageView icon,String imageUri){
        if(!TextUtils.isEmpty(headImgPath)){
            Drawable drawable = Drawable.createFromPath(headImgPath);
            icon.setImageDrawable(drawable);
        }else {
            if(imageLoader  == null){
                // Built with the application context and the personal_info_icon_width dimension,
                // so it is not tied to the view passed in; default_personal_icon is handed to it
                // as well.
                imageLoader = new ImageLoader(MainApplication.getContext(),
                        MainApplication.getContext().getResources()
                        .getDimensionPixelSize(R.dimen.personal_info_icon_width), 512 * 1024,
                        R.drawable.default_personal_icon);
            }
            imageLoader.DisplayImage(imageUri, icon);
        }
    }

    /**
     * 读取头像
     *
     */
    public static Drawable getUserIcon() {
        // ICON_PATH is read at call time, so a reassignment takes effect on the next call; a
        // missing file gives null.
        final File mFile = new File(ICON_PATH);
        Drawable mDrawable = null;
        if (mFile.exists()){
            mDrawable = Drawable.createFromPath(ICON_PATH);
        }
        return mDrawable;
    }

    public static String getSignKey() {
        return signKey;
    }

    public static void setSignKey(String signKey) {
        PersonalCenterHelper.signKey = signKey;
    }

    public static int getStatus() {
        return status;
    }

    public static void setStatus(int status) {
        PersonalCenterHelper.status = status;
    }

    public static void setUsername(String username) {
        PersonalCenterHelper.username = username;
    }

    public static void setPass(String pass) {
        PersonalCenterHelper.pass = pass;
    }

    public static void setSchool(String school) {
        PersonalCenterHelper.school = school;
    }

    public static void setGrade(String grade) {
        PersonalCenterHelper.grade = grade;
    }

    public static void setRealname(String realname) {
        // Stores the value when it is null or differs from the current one, so the field always
        // ends up equal to the argument.
        if(realname == null  || !realname.equals(PersonalCenterHelper.realname)){
            PersonalCenterHelper.realname = realname;
        }
    }

    public static void setNickname(String nickname) {
        if (nickname == null || !nickname.equals(PersonalCenterHelper.nickname)) {
            PersonalCenterHelper.nickname = nickname;
        }
    }

    public static void setCoin(String coin) {
        PersonalCenterHelper.coin = coin;
    }

    public static void setHeadImgUrl(String headImgUrl) {
        PersonalCenterHelper.headImgUrl = headImgUrl;
    }

    /**
     * Maps 1 to "男" and 2 to "女"; any other code, such as 0 or 3, stores an empty string rather
     * than null.
     */
    public static void setGender(int gender) {
        if(gender==1){
            PersonalCenterHelper.gender = "男";
        }else if (gender==2){
            PersonalCenterHelper.gender = "女";
        }else{
            PersonalCenterHelper.gender = "";
        }
    }

    public static void setGender(String gender) {
        // Same store-if-different check as setRealname, for callers that already hold the text.
        if (gender == null || !gender.equals(PersonalCenterHelper.gender)) {
            PersonalCenterHelper.gender = gender;
        }
    }

    public static void setHeadImgPath(String headImgPath) {
        PersonalCenterHelper.headImgPath = headImgPath;
    }

    public static void setTokenExpireDatetime(String tokenExpireDatetime) {
        PersonalCenterHelper.tokenExpireDatetime = tokenExpireDatetime;
    }

    public static void setToken(String token) {
        PersonalCenterHelper.token = token;
    }

    public static void setUserid(String userid) {
        PersonalCenterHelper.userid = userid;
    }

    public static boolean isUserNameChanged(){
        boolean result = false;
        // True only when a non-empty previousUserName differs from username. Previous "amy" with
        // username "bob" or null gives true; a null or empty previous always gives false.
        if(!StringUtils.isNullOrEmpty(previousUserName) &&
                !previousUserName.equals(username)){
            result = true;
        }
        return  result;
    }

    public static String getUserid() {
        return userid;
    }

    /** The signed-in user's id, as the recharge screens name it. */
    public static String getUID() {
        return userid;
    }

    public static String getGrade() {
        return grade;
    }

    public static String getUserName() {
        return username;
    }

    public static String getHeadImgUrl() {
        return headImgUrl;
    }

    public static String getCoin() {
        return coin;
    }

    public static String getSchool() {
        return school;
    }

    public static String getPass() {
        return pass;
    }

    public static String getToken() {
        return token;
    }

    public static String getRealName() {
        return realname;
    }

    public static String getTokenExpireDatetime() {
        return tokenExpireDatetime;
    }

    public static String getNickname() {
        return nickname;
    }

    public static String getGender() {
        return gender;
    }

    public static String getPcUid() {
        return pcUid;
    }

    public static void setPcUid(String pcUid) {
        PersonalCenterHelper.pcUid = pcUid;
    }

    public static String getPreviousUserName() {
        return previousUserName;
    }

    public static void setPreviousUserName(String userName) {
        previousUserName = userName;
    }

    public static String getJusValidCode() {
        return JusValidCode;
    }

    public static void setJusValidCode(String jusValidCode) {
        JusValidCode = jusValidCode;
    }

    public static String getJusLoginName() {
        return jusLoginName;
    }

    public static void setJusLoginName(String jusLoginName) {
        PersonalCenterHelper.jusLoginName = jusLoginName;
    }

    public static void setJusLoginStatus(PersonalCenterHelper.LoginStatus jusLoginStatus) {
        JusLoginStatus = jusLoginStatus;
    }

    public static PersonalCenterHelper.LoginStatus getJusLoginStatus() {
        return JusLoginStatus;
    }

    public static PersonalCenterHelper.LoginStatus getLoginStatus() {
        return loginStatus;
    }

    public static void setLoginStatus(PersonalCenterHelper.LoginStatus loginStatus) {
        PersonalCenterHelper.loginStatus = loginStatus;
    }

    public static String getHeadImgPath() {
        return headImgPath;
    }

    /**
     * Only loginned counts; logining has its own check below, and notLogin and loginFailed both
     * give false.
     */
    public static boolean isLogin() {
        return loginStatus == LoginStatus.loginned;
    }

    public static boolean isLogining() {
        return loginStatus == LoginStatus.logining;
    }

    public static String getInvitationCode() {
        return invitationCode;
    }

    public static void setInvitationCode(String invitationCode) {
        PersonalCenterHelper.invitationCode = invitationCode;
    }

    public static String getInvitationStartDate() {
        return invitationStartDate;
    }

    public static void setInvitationStartDate(String invitationStartDate) {
        PersonalCenterHelper.invitationStartDate = invitationStartDate;
    }

    public static String getInvitationEndDate() {
        return invitationEndDate;
    }

    public static void setInvitationEndDate(String invitationEndDate) {
        PersonalCenterHelper.invitationEndDate = invitationEndDate;
    }

    public static int getInvitationTotalCounts() {
        return invitationTotalCounts;
    }

    public static void setInvitationTotalCounts(int invitationTotalCounts) {
        PersonalCenterHelper.invitationTotalCounts = invitationTotalCounts;
    }

    public static void setLibCommentAccount() {
        // Pushes a snapshot; later changes here reach the library only when this is called again.
        LibFACPersonalCenterHelper.setUsername(getUserName());
        LibFACPersonalCenterHelper.setRealname(getRealName());
        LibFACPersonalCenterHelper.setUid(getUserid());
        LibFACPersonalCenterHelper.setToken(getToken());
        LibFACPersonalCenterHelper.setNickname(getNickname());
        LibFACPersonalCenterHelper.setUserIconUri(getHeadImgUrl());
        LibFACPersonalCenterHelper.setUserIconLocUri(getHeadImgPath());
    }

    public static void cacheUserInfo(LoginInfoBean loginInfoBean) {
        // Username and password come from this class's fields and everything else from the bean,
        // so set them before calling.
        UserInfoCacheUtils.saveUserName(MainApplication.getContext(), getUserName());
        UserInfoCacheUtils.saveUserPass(MainApplication.getContext(), getPass());

        UserInfoCacheUtils.saveAll(MainApplication.getContext(), loginInfoBean);
    }

    public static void setAccount() {
        // The stored password decides the branch: with one, the cached profile is restored;
        // without one, clear() also nulls the pass just set.
        setPass(UserInfoCacheUtils.getUserPass(MainApplication.getContext()));
        if (!TextUtils.isEmpty(getPass())) {
            // pcUid, token and headImgPath are not restored from the cache here.
            setUsername(UserInfoCacheUtils.getUserName(MainApplication.getContext()));
            setGrade(UserInfoCacheUtils.getGrade(MainApplication.getContext()));
            setSchool(UserInfoCacheUtils.getSchool(MainApplication.getContext()));
            setRealname(UserInfoCacheUtils.getRealName(MainApplication.getContext()));
            setNickname(UserInfoCacheUtils.getNickname(MainApplication.getContext()));
            setCoin(UserInfoCacheUtils.getCoin(MainApplication.getContext()));
            setUserid(UserInfoCacheUtils.getUserid(MainApplication.getContext()));
            setHeadImgUrl(UserInfoCacheUtils.getAvatar(MainApplication.getContext()));
            setGender(UserInfoCacheUtils.getGender(MainApplication.getContext()));
        } else {
            clear();
        }

        setCoin(getCoin());
    }

    public static final int TYPE_DRALATRO = 1;
    /**
     * Equals 2, one past TYPE_DRALATRO.
     */
    public static final int TYPE_DREAM = TYPE_DRALATRO + 1;
    /**
     * Defaults to TYPE_DRALATRO until reassigned.
     */
    public static int type_accout = TYPE_DRALATRO;

    /**
     * Computed once when the class loads, from the external storage root; it is public and not
     * final, so other code can reassign it.
     */
    public static String ICON_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/.dralatro/profile/img.jpg";
}
