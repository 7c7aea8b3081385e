/*
 * Wakes one thread waiting on the processor's free condition, taking the lock first because only
 * the lock holder may signal.
 */
package com.dralatro.tutor2.socket.dataProcess;

import com.github.gallerio.log4android.LogManager;

public class SimpleProcessListener implements IProcessListener {

    private static final String TAG = "SimpleProcessListener";

    @Override
    public void onProcessFinished(long elapsedRealTime, boolean isValid, BaseProcessor processor) {
        if (processor == null) {
            return;
        }
        try {
            processor.locker.lockInterruptibly();
            try {
                processor.free.signal();
            } finally {
                processor.locker.unlock();
            }
        } catch (Exception ex) {
            // An interruption while taking the lock ends up here, and then no signal is sent.
            LogManager.e(TAG, ex);
        }
    }
}
