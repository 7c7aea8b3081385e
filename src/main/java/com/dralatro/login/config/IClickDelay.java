package com.dralatro.login.config;

/**
 * 点击事件控制接口
 */

public interface IClickDelay {

    /**
     * #Function 获取点击控制
     * @return true 为可以执行点击效果
     */
    boolean isClickAble();
}
