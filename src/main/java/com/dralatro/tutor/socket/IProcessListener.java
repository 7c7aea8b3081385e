/*
 * Callback run after a processor has handled one incoming message.
 */
package com.dralatro.tutor.socket;

/**
 * <p>
 * <b>描述：</b>消息处理结果监听器。
 * <p>
 */
public interface IProcessListener {
	public void onProcessFinished(BaseProcessor processor, boolean result);
}
