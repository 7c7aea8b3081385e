/*
 * Base for handlers of incoming socket messages. Each instance is identified by its ProcessorType,
 * and it carries a lock and condition so that a sending thread can wait until a reply of that type
 * has been handled.
 */
package com.dralatro.tutor.socket;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 数据处理
 * 
 */
public abstract class BaseProcessor {

	/**
	 * Held by the sender in writeAndWait from before the write until it awaits free, and signalled
	 * by SimpleProcessListener once this processor has handled a reply.
	 */
	public final ReentrantLock locker = new ReentrantLock();
	public final Condition free = locker.newCondition();

	protected static final String PARAM_ERROR = "The parameters are not right.";

	protected String strProcess = "";
	private ProcessorType type = ProcessorType.Unknown;

	protected Object data;

	/** 处理 */
	public abstract boolean onProcess(String msg);

	/** 处理 */
	public boolean onProcess(byte[] msg) {
		return onProcess(BaseProcessor.convertByteToString(msg));
	}

	/**
	 * Returns null for null or empty input, and also if UTF-8 decoding throws, so
	 * onProcess(String) can be handed null.
	 */
	public static String convertByteToString(byte[] msg) {
		String value = null;
		if (msg == null || msg.length == 0) {
			return value;
		}
		try {
			value = new String(msg, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return value;
	}

	public Object getData() {
		return data;
	}

	public String getProcessStr() {
		return strProcess;
	}

	public ProcessorType getType() {
		return type;
	}

	public void setType(ProcessorType type) {
		this.type = type;
	}

	/**
	 * Equality and hash depend only on the type, so two processors of the same type count as
	 * duplicates in processorList.contains.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		} else if (o == this) {
			return true;
		} else if (o instanceof BaseProcessor) {
			BaseProcessor processor = (BaseProcessor) o;
			return getType() == processor.getType();
		}
		return false;
	}

	@Override
	public int hashCode() {
		return getType() == null ? 0 : getType().hashCode();
	}

	@Override
	public String toString() {
		return this.getType() + "-" + super.toString();
	}
}
