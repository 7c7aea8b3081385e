/*
 * Keeps one TCP connection for tutoring, video and whiteboard traffic. A background reader pulls
 * frames off the socket and hands each one to a registered processor, chosen by command number or
 * by a leading 'z'; every IProcessListener is then told the result. getInstance repairs the
 * connection when the socket is closed or continuousErrorTimes, which read and write failures
 * raise, passes the limit. writeAndWait pairs with SimpleProcessListener so that a sender can
 * block until its reply has been processed.
 */
package com.dralatro.tutor.socket;

import android.text.TextUtils;
import android.util.Log;

import com.github.gallerio.libDroid.util.MiscUtils;
import com.github.gallerio.log4android.LogManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * <b>描述：</b>socket管理器, 连接辅导, 视频及互动板只使用一条连接。
 * <p>
 */
public class BaseSocketManager {
	static final String TAG = "BaseSocketManager";
	/** SO超时时间 */
	protected final static int SO_TIME_OUT = 10 * 1000;

	protected String server;
	protected int port = 0;

	protected static BaseSocketManager instance;

	protected Socket socket;
	protected boolean isRunning;

	protected boolean isLogined = false;

	protected List<BaseProcessor> processorList = new Vector<BaseProcessor>(8);
	protected final List<IProcessListener> listeners = new ArrayList<IProcessListener>();

	/** 连续发生错误的次数（读或写）*/
	protected int continuousErrorTimes = 0;

	/**
	 * Expects instance to be set already; this method only repairs its connection. The steps run
	 * in order: close if errors exceeded the limit, rebind, start a new reader, clear the login
	 * flag, then log in again.
	 */
	public synchronized static BaseSocketManager getInstance() {
		boolean isSocketInit = instance.isInitSuccess();
		boolean isLogin = instance.isLogined;
		boolean reconnect = instance.shouldReconnect();

		if (reconnect) {
			instance.closeSocket();
			isSocketInit = false;
		}
		if (!isSocketInit) {
			instance.bindAddress();
			isSocketInit = instance.isInitSuccess();
			if (isSocketInit) {
				// 只有重连才进行绑定，绑定时启动线程并且重置信息
				instance.startReading();
				instance.isLogined = false;
				isLogin = false;
			}
			LogManager.e(TAG, "re-init socket, isInitSuccess=" + isSocketInit);
		}
		if (reconnect || !isLogin) {
			instance.reLogin();
		}
		return instance;
	}

	/** 是否需要重新创建socket进行连接 */
	private boolean shouldReconnect() {
		// With MAX_ERROR_TIMES at 2, the third consecutive error makes this true.
		return instance.continuousErrorTimes > Configuration.MAX_ERROR_TIMES;
	}

	/** 下一次获取实例时设置为需要重连 */
	public void setReconnectNextTime() {
		// One above the limit, so shouldReconnect is true on the next getInstance call.
		continuousErrorTimes = Configuration.MAX_ERROR_TIMES + 1;
	}

	/** 心跳包 */
	public boolean sendHeartbeat() {
		// TODO 发送心跳包, 如果socket出现了异常时应该返回false
		return true;
	}

	/** 发送完毕断线后或者长时间未操作连接断开后重新设置登陆信息。 */
	protected void reLogin() {
		// TODO 发送登陆信息
	}

	public void addProcessListener(IProcessListener listener) {
		if (listener != null) {
			synchronized (listeners) {
				if (!listeners.contains(listener)) {
					listeners.add(listener);
				}
			}
		}
	}

	public void removeProcessListener(IProcessListener listener) {
		if (listener != null) {
			synchronized (listeners) {
				listeners.remove(listener);
			}
		}
	}

	/**
	 * Because contains uses equals by type, only the first processor of each ProcessorType is
	 * kept.
	 */
	protected void addProcessor(BaseProcessor... processors) {
		if (processors == null || processors.length == 0) {
			return;
		}
		for (BaseProcessor processor : processors) {
			if (!processorList.contains(processor)) {
				processorList.add(processor);
			}
		}
	}

	public void startReading() {
		isRunning = true;
		MiscUtils.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				if (!BaseSocketManager.this.isInitSuccess()) {
					return;
				}
				InputStream in = null;
				try {
					in = socket.getInputStream();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// Ends when closeSocket clears isRunning or the socket is closed. After the loop
				// the stream is closed.
				while (isRunning && isInitSuccess()
						&& !Thread.currentThread().isInterrupted()) {
					try {
						if (in == null) {
							LogManager.e(TAG, "------ reset inputStream...");
							in = socket.getInputStream();
						}
						// Nothing buffered yet: loop and check again instead of blocking in
						// readText.
						if (in.available() == 0) {
							continue;
						}
						// readText may return null. The frame is processed in another executor
						// task so that this thread goes straight back to reading.
						final byte[] buffer = readText(in);
						MiscUtils.getExecutor().execute(new Runnable() {
							@Override
							public void run() {
								processData(buffer);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/** 是否工作中 */
	public boolean isWorking() {
		return isRunning && isLogined && isInitSuccess();
	}

	/**
	 * A frame is either JSON with a "cmd" field, as in {"cmd":"101"} going to the StudentHeartBeat
	 * processor, or a raw forward message starting with 'z' that is passed on as bytes.
	 */
	private void processData(byte[] buffer) {
		if (buffer == null || buffer.length == 0) {
			LogManager.e(TAG, "buffer is null or empty");
			return;
		}
		String msg = BaseProcessor.convertByteToString(buffer);
		if (TextUtils.isEmpty(msg)) {
			return;
		}

		int type = -1;
		try {
			// A JSON parse error leaves type at -1, so the 'z' check is tried next.
			type = Integer.parseInt(new JSONObject(msg).getString("cmd"));
		} catch (JSONException e) {
		}

		BaseProcessor processor = null;
		boolean result = false;
		if (type != -1) {
			processor = getProcessor(type);
			if (processor != null) {
				result = processor.onProcess(msg);
			}
		} else if (buffer[0] == 'z') {
			// 转发信息
			processor = getProcessor(ProcessorType.ForwardMessage.getValue());
			if (processor != null) {
				result = processor.onProcess(buffer);
			}
		}

		// Listeners hear about every processed frame, whether it succeeded or failed; frames with
		// no matching processor are only logged.
		if (processor != null) {
			synchronized (listeners) {
				for (IProcessListener lis : listeners) {
					lis.onProcessFinished(processor, result);
				}
			}
		} else {
			LogManager.e(TAG, "can't find processor, data=" + msg);
		}
	}

	/**
	 * Linear scan that returns the first processor whose type value matches, or null.
	 */
	protected BaseProcessor getProcessor(int type) {
		BaseProcessor processor = null;
		for (BaseProcessor item : processorList) {
			if (item != null && item.getType() != null
					&& item.getType().getValue() == type) {
				processor = item;
				break;
			}
		}
		return processor;
	}

	/** 初始化当前socket是否成功 */
	public synchronized boolean isInitSuccess() {
		return socket != null && !socket.isClosed();
	}

	/** 关闭socket，非必须调用 */
	protected void closeSocket() {
		// Clearing isRunning stops the reader loop, and nulling socket makes isInitSuccess false
		// until the next bind.
		isRunning = false;
		if (socket != null) {
			try {
				if (!socket.isClosed()) {
					socket.close();
					Log.i("xxx", "close socket");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			socket = null;
		}
	}

	/** 释放资源 */
	public void destroy() {
		LogManager.d(TAG, "call socket destroy...");
		synchronized (listeners) {
			listeners.clear();
		}
		closeSocket();
	}

	/** 发送结束导师消息 */
	public boolean sendCloseChat(String orderId) {
		return true;
	}

	/** 
	 * 获取socket连接ip
	 * @return String socket 
	 * */
	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	/** 
	 * 端口
	 * @return int socket 
	 * */
	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void bindAddress() {
		bindAddress(getServer(), getPort());
	}

	/**
	 * Rejects port 0 and an empty server. Any open socket is closed first. If connecting throws,
	 * socket stays null and the options below are skipped. The 10 s read timeout turns a silent
	 * peer into a SocketTimeoutException that readText counts as an error. The error count is
	 * reset either way.
	 */
	public void bindAddress(String server, int port) {
		if (port == 0 || TextUtils.isEmpty(server)) {
			LogManager.e(TAG, "bind address parameters error.");
			return;
		}
		// 防止多次调用创建过多socket
		if (isInitSuccess()) {
			closeSocket();
		}

		setServer(server);
		setPort(port);

		try {
			socket = new Socket(server, port);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			if (socket != null) {
				socket.setKeepAlive(true);
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		try {
			if (socket != null) {
				socket.setSoTimeout(SO_TIME_OUT);
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		try {
			if (socket != null) {
				socket.setTcpNoDelay(true);
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		// TODO 获取配置信息
		continuousErrorTimes = 0;
	}

	/**
	 * Loops until len bytes have arrived; it returns fewer only when the stream ends.
	 */
	private static int readFully(InputStream input, byte[] buf, int len)
			throws IOException {
		int total = 0;
		while (total < len) {
			int count = input.read(buf, total, len - total);
			if (count < 0) {
				break;
			}
			total += count;
		}
		return total;
	}

	/**
	 * Frame layout: the 5-byte ASCII header "dream", a 4-byte big-endian payload length, then the
	 * payload. A bad header, a negative length or a short payload returns null without touching
	 * the error count. Exceptions add one to it, and a complete frame resets it to 0.
	 */
	private byte[] readText(InputStream input) {
		byte[] b = null;
		if (input == null) {
			continuousErrorTimes++;
			return b;
		}
		try {
			byte[] buf = new byte[5];
			int size = readFully(input, buf, 5);
			if (size != 5) {
				return b;
			}
			if (!"dream".equals(new String(buf, "utf-8"))) {
				return b;
			}
			size = readFully(input, buf, 4);
			if (size != 4) {
				return b;
			}
			// buf is reused, so only its first four bytes hold the length; the fifth still holds a
			// header byte and is ignored.
			size = byteArrayToInt(buf, 0);
			if (size < 0) {
				return b;
			}
			byte[] chunk = new byte[8192];
			// The initial capacity is capped at one chunk, so a large declared length does not
			// preallocate it all.
			ByteArrayOutputStream received = new ByteArrayOutputStream(
					Math.min(size, chunk.length));
			int len = 0;
			while (len < size) {
				int count = input.read(chunk, 0,
						Math.min(chunk.length, size - len));
				if (count < 0) {
					break;
				}
				received.write(chunk, 0, count);
				len += count;
			}
			if (len == size) {
				continuousErrorTimes = 0;
				b = received.toByteArray();
			} else {
				b = null;
			}
		} catch (SocketTimeoutException ste) {
			continuousErrorTimes++;
			LogManager.e(TAG + " readText", ste);
			b = null;
		} catch (SocketException se) {
			continuousErrorTimes++;
			LogManager.e(TAG + " readText", se);
			b = null;
		} catch (IOException ie) {
			continuousErrorTimes++;
			LogManager.e(TAG + " readText", ie);
			b = null;
		} catch (Exception e) {
			continuousErrorTimes++;
			LogManager.e(TAG + " readText", e);
			b = null;
		}
		return b;
	}

	/** 把字节数组转换为整数 */
	public static int byteArrayToInt(byte[] b, int n) {
		int value = 0;
		for (int i = 0; i < 4; i++) {// 由高位到低位
			int shift = (4 - 1 - i) * 8;
			value = value + ((b[i + n] & 0xFF) << shift);// 往高位游
		}
		return value;
	}

	/**
	 * Synchronized so that concurrent senders do not interleave bytes on the output stream. An
	 * IOException adds to continuousErrorTimes.
	 */
	protected synchronized boolean writeData(byte[] buffer) {
		boolean isSuccess = false;
		if (buffer == null || socket == null) {
			return isSuccess;
		}
		try {
			if (isInitSuccess() && !socket.isInputShutdown()) {
				OutputStream out = socket.getOutputStream();
				out.write(buffer);
				out.flush();
				isSuccess = true;
			}
		} catch (IOException e) {
			LogManager.e(TAG + " writeData", e);
			continuousErrorTimes++;
		}
		return isSuccess;
	}

	/**
	 * Returns the processor once its reply has been handled, so the caller can read its data; it
	 * returns null if there is no processor for the type, on interrupt, or after 10 s without a
	 * signal. The lock is held from before the write until await releases it, so the listener
	 * cannot signal in between and the signal is not lost.
	 */
	protected BaseProcessor writeAndWait(byte[] msg, int processorType) {
		if (msg == null) {
			return null;
		}
		BaseProcessor item = getProcessor(processorType);
		if (item == null) {
			return null;
		}
		try {
			item.locker.lockInterruptibly();
		} catch (InterruptedException e) {
			LogManager.e(TAG + " " + processorType, e);
			return null;
		}
		try {
			writeData(msg);
			boolean await = item.free.await(SO_TIME_OUT, TimeUnit.MILLISECONDS);
			if (await) {
				return item;
			} else {
				return null;
			}
		} catch (InterruptedException e) {
			// Passes a wakeup to any other thread waiting on the same processor.
			item.free.signal();
			LogManager.e(TAG + " " + processorType, e);
		} finally {
			item.locker.unlock();
		}
		return null;
	}

}
