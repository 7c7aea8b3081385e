/*
 * Supplies server addresses and the application id. getDownloadFileUrl, getUpdateFileUrl and
 * getHttpServer delegate to the ServerAddressFactory builder, with getHttpServer appending a
 * trailing slash. getZSHttpServer returns a fixed string instead.
 */
package com.dralatro.tutor.helper;

import cn.dorvemex.android.fullmark.libserveraddress.ServerAddressFactory;

import com.dralatro.oneononetutor.config.BuildConfig;

public class HttpHelper {
    public static final String STUDENT_PACKAGE_NAME = BuildConfig.APPLICATION_ID;

    public static String getDownloadFileUrl() {
        return ServerAddressFactory.getBuilder().getDownloadFileUrl();
    }

    public static String getUpdateFileUrl() {
        return ServerAddressFactory.getBuilder().getUpdateFileUrl();
    }

    public static String getZSHttpServer() {
        return "http://test.account.example:80/v1/";
    }

    public static String getHttpServer() {
        return ServerAddressFactory.getBuilder().getHttpServer()+"/";
    }
}
