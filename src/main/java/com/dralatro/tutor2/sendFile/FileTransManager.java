/*
 * Wraps one AbsSender, passes settings to it and starts transfers. send hands the sender to a
 * shared executor, so run and its listener callbacks happen on a pool thread. sendScreenShot
 * compresses the image and sends it on the caller's thread. setHttpInfo applies only when the
 * sender is an HttpSender and does nothing for other senders.
 */
package com.dralatro.tutor2.sendFile;

import com.github.gallerio.libDroid.util.MiscUtils;
import com.dralatro.tutor2.helper.BitmapCompressHelper;
import com.dralatro.tutor2.sendFile.iml.HttpSender;

import java.util.Map;

public class FileTransManager {

    AbsSender sender;
    private boolean isSendScreenShot;

    public FileTransManager(AbsSender sender) {
        if (null == sender) {
            throw new NullPointerException("sender can't be null.");
        }

        this.sender = sender;
    }

    public AbsSender getSender() {
        return sender;
    }

    public void setProgressListener(ITransListener progress) {
        sender.setProgressListener(progress);
    }

    public void setParaPage(int paraPage) {
        if (null != sender) {
            sender.setParaPage(paraPage);
        }
    }

    public void setMode(int mode) {
        if (null != sender) {
            sender.setMode(mode);
        }
    }

    public void setHttpInfo(Map<String, String> params, String signKey, String filePath) {
        if (null != sender && sender instanceof HttpSender) {
            isSendScreenShot = false;
            HttpSender http = (HttpSender) sender;
            http.setFileName(filePath);
            // setParams also clears the stop flag, so the sender can run again.
            http.setParams(params);
            http.setHttpSendInfo(signKey, filePath);
        }
    }

    public void send() {
        MiscUtils.getExecutor().execute(sender);
    }

    public void stop() {
        sender.stop();
    }

    public boolean isSendScreenShot() {
        return isSendScreenShot;
    }

    public void sendScreenShot(String scrFile, String targetFile) {
        sender.resetStatus();
        // Set before compressing, so isSendScreenShot reports true while the screenshot is
        // handled. setHttpInfo sets it back to false.
        isSendScreenShot = true;
        BitmapCompressHelper.compressForScreenShot(scrFile, targetFile);
        sender.sendScreenShot(targetFile);
    }
}
