/*
 * Extends the profile bean with the session token returned on login, so a single Gson parse yields
 * status, user details and token together.
 */
package com.dralatro.login.bean.response;

import com.google.gson.annotations.SerializedName;

/**
 * 用户登录，返回的token以及用户信息
 */
public class UserLoginResponseBean extends UserInfoResponse{

    @SerializedName("token")
    private String token;

    /**
     * Expiry is kept as the server's raw string; nothing here parses or compares it.
     */
    @SerializedName("tokenExpireDatetime")
    private String tokenExpireDatetime;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTokenExpireDatetime() {
        return tokenExpireDatetime;
    }

    public void setTokenExpireDatetime(String tokenExpireDatetime) {
        this.tokenExpireDatetime = tokenExpireDatetime;
    }
}
