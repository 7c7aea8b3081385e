/*
 * Callbacks AbsSender makes during a transfer: start, percent progress, a finished item with title
 * and page, and overall success.
 */
package com.dralatro.sendFile;

/**
 * <p/>
 * 发送开始结束的回调函数，由自定义的实现
 *
 */
public interface ITransListener {
    void onBeforeTrans();

    void onProgress(AbsSender sender, int progress);

    void onTransFinish(AbsSender sender, String title, int page);

    void onFinish(AbsSender sender, boolean success);
}
