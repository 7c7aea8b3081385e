/*
 * Callback reporting when a processor finished and whether its input was valid.
 */
package com.dralatro.tutor2.socket.dataProcess;

/**
 * 数据处理者的监听
 */
public interface IProcessListener {
	void onProcessFinished(long elapsedRealTime, boolean isValid,
			BaseProcessor processor);
}
