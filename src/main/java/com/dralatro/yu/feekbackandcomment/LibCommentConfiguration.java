package com.dralatro.yu.feekbackandcomment;

public class LibCommentConfiguration {

    /**
     * 每页请求item的个数
     */
    public static final int PAGE_NUM = 20;

    public static boolean isPrintLog = false;

    public static boolean isDebug = false;

    public static boolean useTestAccount = false;

    /**
     * 每次请求时间间隔
     */
    public static final long REQUEST_TIME_SPAN = 500;

    /**
     * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
     */
    public static final long UPDATE_TIME_SPAN = 5 * 60 * 1000;
}
