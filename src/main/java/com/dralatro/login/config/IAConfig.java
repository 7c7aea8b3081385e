package com.dralatro.login.config;

import android.content.Context;

/**
 * 用来管理一些常量及版本机型适配定义
 */
public interface IAConfig extends IClickDelay{

    /**
     * Given in milliseconds, because it is compared against SystemClock.elapsedRealtime()
     * differences.
     */
    int CLICK_DELAY_TIME = 180;

    /**
     * #Function 获得背景图片的实际路径
     * @return 背景图片的地址
     */
    String getBackgroundPath();

    /**
     * #Function 退出,(亦可使用)
     */
    void release();

    /**
     * #Function 网络联通性判断
     * @return true 为可用
     */
    boolean isNetAvailable();

    /**
     * #Function 更新网络状态
     * @param c 上下文
     */
    void checkNetStatus(Context c);

}
