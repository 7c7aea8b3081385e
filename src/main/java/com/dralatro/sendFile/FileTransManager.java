/*
 * Front end wrapping one AbsSender. Callers configure it (listener, page, mode, HTTP parameters),
 * then send hands the sender to the executor from MiscUtils.getExecutor, and stop sets the
 * sender's stop flag. sendScreenShot instead compresses a screenshot and calls the sender directly
 * on the caller's thread. isSendScreenShot records which of the two paths was configured last.
 */
package com.dralatro.sendFile;

import com.github.gallerio.libDroid.util.MiscUtils;
import com.dralatro.tutor.helper.BitmapCompressHelper;

import java.util.Map;

/**
 * 发送处理逻辑类。发送文件接口，供外部调用
 *
 *
 */
public class FileTransManager {

    AbsSender sender;
    private boolean isSendScreenShot = false;


    /**
     * @param sender 配置发送信息的类
     */
    public FileTransManager(AbsSender sender) {
        // Rejecting null here lets later methods call sender without checks.
        if (sender == null)
            throw new NullPointerException("sender can't be null.");
        this.sender = sender;
    }

    /**
     * @return 发送类
     */
    public AbsSender getSender() {
        return sender;
    }

    /**
     * @param progress 发送进度回调
     */
    public void setProgressListener(ITransListener progress) {
        sender.setProgressListener(progress);
    }

    /**
     * @param paraPage 点读的页
     */
    public void setParaPage(int paraPage) {
        if (sender != null)
            sender.setParaPage(paraPage);
    }

    /**
     * @param mode 点读的类型
     */
    public void setMode(int mode) {
        if (sender != null)
            sender.setMode(mode);
    }

    /**
     * @param params  要发送的参数
     * @param signKey 签名 key
     */
    public void setHttpInfo(Map<String, String> params, String signKey, String fileName) {
        // Only an HttpSender takes these settings; for any other sender the call does nothing.
        // setParams also clears a previous stop.
        if (sender != null && sender instanceof HttpSender) {
            isSendScreenShot = false;
            HttpSender httpSender = (HttpSender) sender;
            httpSender.setFileName(fileName);
            httpSender.setParams(params);
            httpSender.setHttpSendInfo(signKey, fileName);
        }
    }


    /**
     * 发送
     */
    public void send() {
        MiscUtils.getExecutor().execute(sender);
    }

    /**
     * 结束发送
     */
    public void stop() {
        sender.stop();
    }

    /**
     * 是否在发送截图
     *
     * @return true 当前正在发送截图
     */
    public boolean isSendScreenShot() {
        return isSendScreenShot;
    }

    /**
     * 发送截图
     *
     * @param scrFile  截图路径
     * @param fileName 文件名
     */
    public void sendScreenShot(String scrFile, String fileName) {
        // Clears any earlier stop, then compresses before sending, because the sender is given
        // fileName rather than scrFile.
        sender.resetStatus();
        isSendScreenShot = true;
        BitmapCompressHelper.compressForScreenShot(scrFile, fileName);
        sender.sendScreenShot(fileName);
    }


}
