/*
 * Base for processors that check an incoming string, keep the parsed value in data, and report the
 * result to an IProcessListener through onProcessFinish, stamped with the elapsed-realtime clock.
 * Equality and hashing look only at the ProcessorType, so any two processors of the same type are
 * equal.
 */
package com.dralatro.tutor2.socket.dataProcess;

import android.os.SystemClock;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public abstract class BaseProcessor {
	protected static final String PARAM_ERROR = "The parameters are not right.";
	protected Object data;
	protected String strProcess = "";
	IProcessListener analysisListener;
	private ProcessorType type = ProcessorType.Unknown;


	/**
	 * Public so that a listener can wake a waiting thread: the waiter awaits free while holding
	 * locker, and SimpleProcessListener takes the same lock to signal free once processing
	 * finishes.
	 */
	public final ReentrantLock locker = new ReentrantLock();
	public final Condition free = locker.newCondition();


	/**
	 * @return the data
	 */
	public Object getData() {
		return data;
	}

	/**
	 * 检查处理字符串是否是合理的.如果是合理的,为data赋值; 反之,则返回false
	 */
	public abstract boolean onProcess(String value);

	public String getProcessStr() {
		return strProcess;
	}

	public IProcessListener getProcessListener() {
		return analysisListener;
	}

	public void setProcessListener(IProcessListener listener) {
		this.analysisListener = listener;
	}

	/**
	 * With no listener set, the result is dropped silently.
	 */
	public void onProcessFinish(boolean isValid) {
		if (getProcessListener() != null) {
			getProcessListener().onProcessFinished(SystemClock.elapsedRealtime(), isValid, this);
		}
	}

	public ProcessorType getType() {
		return type;
	}

	public void setType(ProcessorType type) {
		this.type = type;
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o == null) {
			result = false;
		} else if (o == this) {
			result = true;
		} else if (o instanceof BaseProcessor) {
			BaseProcessor bp = (BaseProcessor) o;

			if (getType() != bp.getType()) {
				result = false;
			} else {
				result = true;
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		return getType() == null ? 0 : getType().hashCode();
	}

	@Override
	public String toString() {
		return getType() + "-" + super.toString();
	}

}
