/*
 * Builds request URLs, common headers and request beans for the account endpoints of the login
 * module. Each xxxRequest method fills a bean, signs it with a timestamp and token hash where
 * needed, and passes it with a resource id to RequestHelper.executeRequest. RequestHelper picks
 * the HTTP method and calls back into getApi with that same id to get the URL. The id ties the two
 * classes together, so it needs a branch in both getApi and RequestHelper's dispatch. The class
 * also holds phone and password format checks and reads the device MAC address and current uid.
 */
package com.dralatro.login.helper;

import adapter.leelibs.utils.LibUtils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.dream.common.request.IRequestCallBack;
import com.dralatro.login.R;
import com.dralatro.login.bean.UserPersonalInfo;
import com.dralatro.login.bean.request.ExistsBean;
import com.dralatro.login.bean.request.GetUserInfoBean;
import com.dralatro.login.bean.request.LoginBean;
import com.dralatro.login.bean.request.ModifyPwdBean;
import com.dralatro.login.bean.request.RegisterBean;
import com.dralatro.login.bean.request.RegisterSmsBean;
import com.dralatro.login.bean.request.ResetPwdBean;
import com.dralatro.login.bean.request.VerifySmsBean;
import com.dralatro.login.config.AppConfig;
import com.dralatro.oneononetutor.config.BuildConfig;

import java.util.HashMap;
import java.util.regex.Pattern;


public class ApiHelper {


    /**
     * header parameters
     */
    public static final int VERSION = 1;

    /**
     * request api head
     */

    private static String REGISTER_HEAD = AppConfig.USER_URL_HEAD;

    /**
     * Only the REGISTER branch of getApi uses this head; every other endpoint is built on
     * REGISTER_HEAD.
     */
    private static String REGISTER_HEAD_HQ = AppConfig.STUDENT_URL_HEAD;


    /**
     * user api request
     */
    private static String REGISTER_SMS = "/sms/register/";

    private static String FIND_PWD = "/sms/pwd/";

    private static String RESET_PWD = "/sms/resetpwd/";
    private static String VERIFY_SMS = "/sms/smsvalid/";  //短信验证
    private static String REGISTER = "/consumer/phone-register"; //手机注册
    private static String LOGIN = "/consumer/login/";
    private static String EXISTS = "/consumer/exists/";

    private static String REGISTER_HQ = "/student/register";  //学生注册
    /**
     * The TOKEN path is completed with the token, not the uid.
     */
    private static String TOKEN = "/token/verify/";
    /**
     * RESET, like REGISTER_HQ, is used without any suffix, so the phone number never appears in
     * those URLs.
     */
    private static String RESET = "/consumer/resetpwd/";
    private static String MODIFY = "/consumer/pwd/";
    private static String GETUSER = "/consumer/";
    private static String LOGOUT = "/consumer/logout/";

    /**
     * student api request
     */

    private static String REQUEST_SCHOOL_KEY_WORD = "/school/?name="; //学校关键字
    private static String REQUEST_GRADE = "/school/grades";  //年级
    private static String REQUEST_CLASS = "/class/{schoolId}?gradeId=";  //班级
    private static String REQUEST_MODIFY_CLASS = "/consumer/class/";
    private static String REQUEST_ADD_CLASS = "/class/";

    //地区信息
    private static String REQUEST_GET_PROVINCES = "/area/provinces";
    private static String REQUEST_GET_CITIES = "/area/citys?provinceId=";
    private static String REQUEST_GET_DISTRICTS = "/area/countys?cityId=";

    //头像
    private static String REQUEST_PUT_AVATAR = "/consumer/avatar/";










    /**
     * With empty uid and token, paths ending in a slash are left open; for example, LOGIN yields
     * the user head followed by /consumer/login/ with nothing after it.
     */
    public static String getApi(int id) {
        return getApi(id, "", "");
    }

    /**
     * Joins a base head, a fixed path and, for most ids, the uid. TOKEN appends the token instead,
     * while REGISTER and RESET append nothing. An id with no branch returns an empty string.
     * Values are joined by string concatenation, so a null uid or token becomes the text null in
     * the URL. Example: LOGIN with uid 13812345678 gives USER_URL_HEAD +
     * "/consumer/login/13812345678".
     */
    public static String getApi(int id, String uid, String token) {

        String api = "";
        //注册，登录
        if (id == R.id.REGISTER_SMS) {

            api = REGISTER_HEAD + REGISTER_SMS + uid;

        } else if (id == R.id.FIND_PASSWORD_SMS) {

            api = REGISTER_HEAD + FIND_PWD + uid;

        } else if (id == R.id.RESET_PASSWORD_SMS) {

            api = REGISTER_HEAD + RESET_PWD + uid;

        } else if (id == R.id.VERIFY_SMS) {

            api = REGISTER_HEAD + VERIFY_SMS + uid;

        } else if (id == R.id.REGISTER) {

            api = REGISTER_HEAD_HQ + REGISTER_HQ;

        } else if (id == R.id.LOGIN) {

            api = REGISTER_HEAD + LOGIN + uid;

        } else if (id == R.id.EXISTS) {

            api = REGISTER_HEAD + EXISTS + uid;

        } else if (id == R.id.TOKEN) {

            api = REGISTER_HEAD + TOKEN + token;

        } else if (id == R.id.RESET) {

            api = REGISTER_HEAD + RESET;

        } else if (id == R.id.MODIFY) {

            api = REGISTER_HEAD + MODIFY + uid;
        } else if (id == R.id.GETUSER) {

            api = REGISTER_HEAD + GETUSER + uid;

        } else if (id == R.id.LOGOUT) {

            api = REGISTER_HEAD + LOGOUT + uid;
        } else if (id == R.id.PUT_AVATAR) {

            api = REGISTER_HEAD + REQUEST_PUT_AVATAR + uid;
        }
        return api;
    }

    /**
     * 获取本机Mac地址
     */
    public static String getLocalMacAddress(Context context) {
        // Returns whatever MAC string the platform reports for the current Wi-Fi connection.
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();

    }

    public static String getUid() {
        // Reads the uid held by the UserPersonalInfo instance at call time. getHeader calls this
        // for both the uid and the userName headers.
        UserPersonalInfo info = UserPersonalInfo.newInstance();
        return info.getUid();
    }


    /**
     * 请求使用的User-Agent
     *
     * @return user-agent
     */
    private static String generateUserAgent() {
        // Produces "api-client/" and VERSION, a space, then the application id, "/" and the
        // version name. Next comes the version code in parentheses, then "[" followed by the
        // flavor, joined directly to "Android/" and the SDK level.
        return "api-client/" + VERSION + " " + BuildConfig.APPLICATION_ID + "/" + BuildConfig.VERSION_NAME
                + "(" + BuildConfig.VERSION_CODE + ")[" + BuildConfig.FLAVOR + "Android/" + Build.VERSION.SDK_INT;
    }


    /**
     * 根据服务器需要封装一些请求头，userName
     */
    public static HashMap<String,String> getHeader(){
        // A new map is built on every call, so callers can add or change entries without affecting
        // other requests.
        HashMap<String,String>header = new HashMap<>();
        header.put("User-Agent",generateUserAgent());
        header.put("Content-Type", "text/html; charset=utf-8; text/xml");
        String uid = getUid();
        // The uid header is set even when the uid is empty or null; HashMap accepts null as a
        // value.
        header.put("uid",uid);
        // userName carries the same uid, Base64-encoded. It is added only when non-empty, so an
        // empty uid sends the uid header alone.
        String userName = getUid();

        if(!TextUtils.isEmpty(userName)){
            // getBytes() uses the platform charset. NO_WRAP keeps line breaks out of the header
            // value, which HTTP does not allow.
            String encodedUserName = Base64.encodeToString(userName.getBytes(),Base64.NO_WRAP);
            header.put("userName",encodedUserName);
        }
        // The debug header, with the value "true", is present only in debug builds; it is never
        // set to false.
        if (BuildConfig.DEBUG) {
            header.put("debug", String.valueOf(true));
        }
        return header;
    }






    /**
     * 判断手机号码是否符合要求
     *
     * @param str 待检测的字符串
     */
    public static boolean isPhoneValid(String str) {

        // Accepts exactly 11 digits: a 1, then a digit from 3 to 8, then nine more. The ^ and $
        // anchors make find() act as a full match. For example, 13812345678 passes, 12812345678
        // fails on its second digit and a 12-digit string fails on length. A null str throws
        // NullPointerException from matcher.
        Pattern pattern = Pattern.compile("^1[3-8][0-9]{9}$");
        return pattern.matcher(str).find();
    }

    /**
     * 判断密码是否合法
     *
     * @param str
     */
    public static boolean isPasswordValid(String str) {
        //密码：6~40位字母或数字
        Pattern pattern = Pattern.compile("^[0-9A-Za-z]{6,40}$");
        // Because of the anchors, a single character outside letters and digits, such as a space
        // or underscore, rejects the whole string. abc12 fails at five characters, while abc123
        // passes.
        return pattern.matcher(str).find();
    }

    // ================================== 用户相关API ===============================================

    /**
     * 请求用户信息接口
     *
     * @param mobilePhoneNumber 手机 ===> uid
     * @param token             验证用户身份
     */
    public static void getUserInfoRequest(Context context, String mobilePhoneNumber, String token, IRequestCallBack callBack) {

        GetUserInfoBean getUserInfoBean = new GetUserInfoBean(mobilePhoneNumber);
        //签名
        String time = AppHelper.getDate();
        // The sign is the 14-digit timestamp from AppHelper.getDate followed by the MD5 of the
        // token with that same timestamp appended, so the token itself is not placed in the bean.
        // Both parts must use one time value, which is why it is read once into time.
        String sign = time + LibUtils.stringToMD5(token + time);

        getUserInfoBean.setSign(sign);
        // RequestHelper sends GETUSER as a GET and parses the reply as UserInfoResponse.
        RequestHelper.executeRequest(context, R.id.GETUSER, mobilePhoneNumber, getUserInfoBean, callBack);
    }

    /**
     * 短信验证
     *
     * @param mobilePhoneNumber 手机 ===> uid
     * @param smsCode           验证码
     * @param callBack          验证回调
     */
    public static void verifySmsRequest(Context context, String mobilePhoneNumber, String smsCode, IRequestCallBack callBack) {

        VerifySmsBean bean = new VerifySmsBean(mobilePhoneNumber);
        bean.setNum(smsCode);

        // Sent as a POST, with the phone number appended to the verify path.
        RequestHelper.executeRequest(context, R.id.VERIFY_SMS, mobilePhoneNumber, bean, callBack);
    }

    /**
     * 请求短信-注册、找回密码、重置密码都可以调用这个接口
     *
     * @param mobilePhoneNumber 手机
     * @param id                短信验证码类型REGISTER_SMS、FIND_PASSWORD_SMS、RESET_PASSWORD_SMS
     */
    public static void getSmsRequest(Context context, String mobilePhoneNumber, int id, IRequestCallBack callBack) {

        // Only the three SMS ids are accepted. Any other id is dropped without calling callBack,
        // so the caller gets no reply at all.
        if (id == R.id.REGISTER_SMS || id == R.id.FIND_PASSWORD_SMS || id == R.id.RESET_PASSWORD_SMS) {
            RequestHelper.executeRequest(context, id, mobilePhoneNumber, new RegisterSmsBean(mobilePhoneNumber), callBack);
        }
    }

    /**
     * 判断账号是否已存在
     *
     * @param mobilePhoneNumber 手机
     */
    public static void isExistRequest(Context context, String mobilePhoneNumber, IRequestCallBack callBack) {

        ExistsBean existsBean = new ExistsBean(mobilePhoneNumber);
        // Sent as a GET with the phone number appended to the exists path; the reply is parsed as
        // BaseResponseBean.
        RequestHelper.executeRequest(context, R.id.EXISTS, mobilePhoneNumber, existsBean, callBack);
    }

    /**
     * 注册
     *
     * @param mobilePhoneNumber 手机
     * @param passWord          密码
     * @param smsCode           短信验证码
     * @param invitationCode    邀请码，可传空值
     */
    public static void registerRequest(Context context, String mobilePhoneNumber, String passWord, String smsCode, String invitationCode, IRequestCallBack callBack) {
        RegisterBean registerBean = new RegisterBean(mobilePhoneNumber);
        registerBean.setNum(smsCode);
        registerBean.setPwd(passWord);
        registerBean.setInvitationCode(invitationCode);

        // REGISTER posts to the student head with no phone number in the URL; the number travels
        // only inside the bean.
        RequestHelper.executeRequest(context, R.id.REGISTER, mobilePhoneNumber, registerBean, callBack);
    }


    /**
     * 登录
     *
     * @param mobilePhoneNumber
     * @param passWord
     * @param callBack
     */
    public static void loginRequest(Context context, String mobilePhoneNumber, String passWord, IRequestCallBack callBack) {

        LoginBean loginBean = new LoginBean(mobilePhoneNumber);
        loginBean.setPwd(passWord);

        // Login is a GET with the phone number in the path, and the reply is parsed as
        // UserLoginResponseBean rather than the base bean.
        RequestHelper.executeRequest(context, R.id.LOGIN, mobilePhoneNumber, loginBean, callBack);
    }

    /**
     * 重置密码
     *
     * @param mobilePhoneNumber
     * @param passWord
     * @param smsCode
     * @param callBack
     */
    public static void resetPwdRequest(Context context, String mobilePhoneNumber, String passWord, String smsCode, IRequestCallBack callBack) {
        ResetPwdBean resetPwdBean = new ResetPwdBean(mobilePhoneNumber);
        resetPwdBean.setPwd(passWord);
        resetPwdBean.setNum(smsCode);

        // Sent as a PUT to the reset path, which takes no uid suffix.
        RequestHelper.executeRequest(context, R.id.RESET, mobilePhoneNumber, resetPwdBean, callBack);
    }

    /**
     * 修改密码
     *
     * @param mobilePhoneNumber 手机号（uid）
     * @param oldPwd            原密码
     * @param newPwd            新密码
     * @param huid              huid
     * @param token             token信息
     * @param callBack          修改密码网络请求回调
     */
    public static void modifyRequest(Context context, String mobilePhoneNumber, String oldPwd, String newPwd, String huid, String token, IRequestCallBack callBack) {
        ModifyPwdBean modifyPwdBean = new ModifyPwdBean(mobilePhoneNumber);
        modifyPwdBean.setOldPwd(oldPwd);
        modifyPwdBean.setNewPwd(newPwd);
        modifyPwdBean.setHuid(huid);
        //签名
        String time = AppHelper.getDate();
        // Same signing scheme as getUserInfoRequest: the timestamp followed by MD5(token +
        // timestamp).
        String sign = time + LibUtils.stringToMD5(token + time);

        modifyPwdBean.setSign(sign);
        RequestHelper.executeRequest(context, R.id.MODIFY, mobilePhoneNumber, modifyPwdBean, callBack);
    }


    public static void logoutRequest(Context context, String uid, String token, IRequestCallBack callBack) {
        // Logout reuses GetUserInfoBean as its payload, so it carries the uid and the sign like
        // the user info request; it is sent as a DELETE.
        GetUserInfoBean logoutBean = new GetUserInfoBean(uid);

        String time = AppHelper.getDate();
        String sign = time + LibUtils.stringToMD5(token + time);
        logoutBean.setSign(sign);
        RequestHelper.executeRequest(context, R.id.LOGOUT, uid, logoutBean, callBack);
    }



}
