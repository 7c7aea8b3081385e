/*
 * Handles whiteboard forward frames, which arrive as raw bytes starting with 'z'. It strips that
 * byte, takes the next four bytes as a flag, parses trace records from the data, and queues the
 * flag and records as a pair. Consumers poll getFlag and getRecords, and each returns null when
 * its queue is empty.
 */
package com.dralatro.tutor.socket;

import android.text.TextUtils;

import com.github.gallerio.log4android.LogManager;
import com.dralatro.tutor.whiteboard.data.TraceRecord;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 处理白板消息
 */
public class ForwardMsgProcessor extends BaseProcessor {

	final String TAG = "ForwardProcessor";
	/**
	 * Separate from the inherited ReentrantLock of the same name, which code holding a
	 * BaseProcessor reference, such as SimpleProcessListener, still uses.
	 */
	final Object locker = new Object();
	
	private final Queue<String> flagQueue;
	private final Queue<List<TraceRecord>> recordsQueue;
	
	public ForwardMsgProcessor() {
		super.setType(ProcessorType.ForwardMessage);
		flagQueue = new LinkedList<String>();
		recordsQueue = new LinkedList<List<TraceRecord>>();
	}

	/** 转换成字符串时 */
	@Override
	public boolean onProcess(String msg) {
		// processData sends this type through the byte overload, so the string path reports
		// failure.
		return false;
	}
	
	public String getFlag() {
		synchronized (locker) {
			if (flagQueue.isEmpty()) {
				return null;
			} else {
				return flagQueue.poll();
			}
		}
	}
	
	public List<TraceRecord> getRecords() {
		synchronized (locker) {
			if (recordsQueue.isEmpty()) {
				return null;
			} else {
				return recordsQueue.poll();
			}
		}
	}

	/** 字节格式时，格式化一个图层的数据 */
	@Override
	public boolean onProcess(byte[] msg) {
		boolean isSuccess = false;
		if (msg == null || msg.length == 0) {
			return isSuccess;
		}
		byte[] data = new byte[msg.length - 1];
		// 去掉首位的z
		System.arraycopy(msg, 1, data, 0, msg.length - 1);
		// The four bytes right after 'z' are decoded with the platform default charset.
		String flag = new String(data, 0, 4);
		if (TextUtils.isEmpty(flag)) {
			LogManager.e(TAG, "the flag doesn't exist.");
		} else {
			// Both queues are appended under one lock so that the nth flag stays paired with the
			// nth record list. parseTrace receives the data including the flag bytes.
			synchronized (locker) {
				flagQueue.add(flag);
				List<TraceRecord> traces = TraceRecord.parseTrace(data);
				recordsQueue.add(traces);
				isSuccess = true;
			}
		}
		return isSuccess;
	}
}
