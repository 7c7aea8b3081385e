/*
 * Wakes a thread blocked in writeAndWait by signalling the processor's condition once that
 * processor has handled a message. The lock is taken first, as Condition.signal requires.
 */
package com.dralatro.tutor.socket;

import com.github.gallerio.log4android.LogManager;

/**
 * <p>
 * <b>描述：</b>用于多线程同步数据处理结果。
 * <p>
 */
public class SimpleProcessListener implements IProcessListener {
	private static final String TAG = "SimpleProcessListener";

	@Override
	public void onProcessFinished(BaseProcessor processor, boolean result) {
		if (processor != null) {
			try {
				processor.locker.lockInterruptibly();
				try {
					processor.free.signal();
				} finally {
					processor.locker.unlock();
				}
			} catch (Exception e) {
				LogManager.e(TAG, e);
			}
		}
	}

}
