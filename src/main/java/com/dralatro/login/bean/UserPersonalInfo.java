package com.dralatro.login.bean;

import com.dralatro.encrypt.PersonalCenterHelper;

/**
 * The signed-in account as the login library's requests read it: the app's session store
 * (PersonalCenterHelper) holds the uid and token.
 */
public class UserPersonalInfo {

    public static UserPersonalInfo newInstance() {
        return new UserPersonalInfo();
    }

    public String getUid() {
        return PersonalCenterHelper.getUserid();
    }

    public String getToken() {
        return PersonalCenterHelper.getToken();
    }
}
