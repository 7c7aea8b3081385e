/*
 * Implements every ITransListener callback as an empty method, so a subclass can override only the
 * callbacks it needs.
 */
package com.dralatro.tutor2.sendFile;

public class SimpleTransListenerListener implements ITransListener {

    @Override
    public void onBeforeTrans() {}
    @Override
    public void onProgress(AbsSender sender, int progress) {}
    @Override
    public void onTransFinish(AbsSender sender, String result, int paraPage) {}
    @Override
    public void onFinish(AbsSender sender, boolean isFinished) {}

}
