/*
 * Empty implementations of every ITransListener callback, so a listener can extend this class and
 * override only the callbacks it needs.
 */
package com.dralatro.sendFile;

public class SimpleTransListenerListener implements ITransListener {

    @Override
    public void onBeforeTrans() {

    }

    @Override
    public void onProgress(AbsSender sender, int progress) {

    }

    @Override
    public void onTransFinish(AbsSender sender, String title, int page) {

    }

    @Override
    public void onFinish(AbsSender sender, boolean success) {

    }
}
