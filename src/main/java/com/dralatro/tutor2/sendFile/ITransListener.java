/*
 * Callbacks a sender reports through: start, percent progress, a per-page result and final
 * success.
 */
package com.dralatro.tutor2.sendFile;

/**
 * 文件发送进度回调接口
 */
public interface ITransListener {
    void onBeforeTrans();
    void onProgress(AbsSender sender, int progress);
    void onTransFinish(AbsSender sender, String result, int paraPage);
    void onFinish(AbsSender sender, boolean isFinished);
}
