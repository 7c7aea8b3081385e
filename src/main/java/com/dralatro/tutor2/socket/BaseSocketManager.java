/*
 * Keeps one TCP connection to a server, reads framed messages on a pool thread and dispatches each
 * one by its number to a registered processor. getInstance checks the error counters and recreates
 * the socket through bindAddress when reads fail too often, then restarts the reader and calls
 * reLogin. readText and getHead share the socket and the counters errorTimes, readTimes and
 * continuousErrorTimes, which bindAddress resets. Outgoing frames are built by getBytes and sent
 * with writeData, or with writeAndWait, which blocks until the matching processor's condition is
 * signalled or ten seconds pass.
 */
package com.dralatro.tutor2.socket;

import com.dalravik.socket.ByteArrayReader;
import com.github.gallerio.libDroid.util.MiscUtils;
import com.github.gallerio.libDroid.util.StringUtils;
import com.github.gallerio.log4android.LogManager;
import com.dralatro.tutor2.socket.dataProcess.BaseProcessor;
import com.dralatro.tutor2.socket.dataProcess.IProcessListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

public class BaseSocketManager {

    static final String TAG = "BaseSocketManager";
    /**
     * Added to the payload length in the first length field that getBytes writes.
     */
    protected static final int STATICS_LEN = 5;//定时任务统计long的长度
    /**
     * Used as the socket read timeout and as the longest wait in writeAndWait.
     */
    protected static final int SO_TIME_OUT = 10 * 1000;//10s
    /**
     * Marker bytes that open every frame: getBytes writes them, and getHead scans the input until
     * it finds them in order.
     */
    public static final int[] HEAD = new int[]{0x26, 0x98, 0x14, 0x37};
    /**
     * Header size before the payload in getBytes: 4 marker bytes, 4 length bytes, 1 number byte
     * and 4 more length bytes.
     */
    protected static final int HEAD_LEN = 13;
    /**
     * Separates the processor number from the payload in an incoming message, as in 3|{...}.
     */
    protected static final char SEPARATOR = '|';
    /**
     * Shared object returned by getInstance. No code here assigns it, so it must be set before the
     * first getInstance call, which dereferences it.
     */
    protected static BaseSocketManager instance;

    protected String server;
    protected int port = 0;
    protected Socket socket;
    protected boolean isLogined = false;
    protected boolean isRunning;    // 当前工作状态，主要用于控制socket读取线程的启停
    protected IProcessListener processListener;
    /**
     * A Vector is a synchronized list, which matters here because the reader thread looks up
     * processors while other threads may add them.
     */
    protected List<BaseProcessor> processorList = new Vector<BaseProcessor>(8);

    protected int errorTimes = 0;// socket读数据的出错次数
    protected int readTimes = 0; // socket读数据的次数，仅用来统计供分析日志用
    /**
     * Reset to 0 by a complete read or by bindAddress. A value of two or more makes
     * shouldReconnect true.
     */
    protected int continuousErrorTimes = 0;//连续错误次数
    
    // 用于检测socket是否需要重新创建（出错次数超过20%为不正常）
    public static synchronized BaseSocketManager getInstance() {
        // Order matters: a reconnect destroys the socket first, so the isInitSuccess check below
        // sees no socket and binds a new one. A fresh socket gets a new reader thread and clears
        // isLogined, so reLogin runs. The method is synchronized so two callers cannot bind two
        // sockets at once.
        boolean isReconnected = false;
        if (instance.shouldReconnect()) {
            LogManager.i(TAG, "reconnect socket...");
            instance.destroy();
            isReconnected = true;
        }
        if (!instance.isInitSuccess()) {
            instance.bindAddress();
            LogManager.i(TAG, "socket creating ..." + "isInitSuccess=" + instance.isInitSuccess());
            if (instance.isInitSuccess()) {
                instance.startReading();
                instance.isLogined = false;
            }
        }
        if (isReconnected || !instance.isLogined) {
            instance.reLogin();
        }
        return instance;
    }

    private boolean shouldReconnect() {
        // Example: 2 errors in 10 reads gives 0.2 and forces a reconnect, as do two failures in a
        // row. Before any read, only the consecutive count decides.
        float errPercent = 0.0f;
        if (readTimes != 0) {
            errPercent = errorTimes * 1.0f / readTimes;
        }
        return instance.continuousErrorTimes >= 2 || errPercent >= 0.2f;
    }

    public void setReconnectNextTime() {
        // 3 is above the limit of 2 in shouldReconnect, so the next getInstance call rebuilds the
        // socket.
        continuousErrorTimes = 3;
    }
    /**
     * 触发保持连接(即 socket 连接发送消息给Server)
     */
    public boolean sendHeartbeat() {
        return true;
    }

    /**
     * 重新登录
     */
    protected void reLogin() {

    }
    
    public IProcessListener getProcessListener() {
        return processListener;
    }

    public void setProcessListener(IProcessListener processListener) {
        // Only processors already in the list get the listener. addProcessor does not pass it to
        // processors added later.
        this.processListener = processListener;
        for(BaseProcessor processor : processorList) {
            if (processor != null) {
                processor.setProcessListener(processListener);
            }
        }
    }

    public void addProcessor(BaseProcessor... processors) {
        if (null == processors || processors.length == 0) {
            return;
        }

        for (BaseProcessor p : processors) {
            // contains uses equals, so adding the same processor twice keeps one entry. A null
            // element is stored once and skipped by getProcessor.
            if (!processorList.contains(p)) {
                processorList.add(p);
            }
        }
    }
    
    /**
     * start a new thread to start reading the server data, look out the thread pool capacity.
     */
    public void startReading() {
        // Set before the task is submitted, so the loop condition holds when the pool thread
        // starts. destroy clears it to end the loop.
        isRunning = true;
        MiscUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                LogManager.d(TAG, "-------------------start reading");
                while(isRunning && isInitSuccess() && !Thread.currentThread().isInterrupted()) {
                    try {
                        // The 10 ms pause keeps the loop from spinning while no bytes are waiting.
                        // An interrupt is restored so that the loop condition ends the thread.
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Thread.currentThread().interrupt();
                    }
                    try {
                        // readText is called only when bytes are waiting, or when the socket is
                        // gone, in which case it records an error and returns null.
                        if (socket == null || socket.isClosed() || socket.getInputStream().available() != 0) {
                            //无可供读取数据，则继续。如果信号中断为false,则视为获取数据失败继续循环读取
                            processData(readText());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                LogManager.d(TAG, "-------------------end reading");
            }
        });
    }

    // 用于发送数据时判断socket工作是否正常
    public boolean isWorking() {
        // All three must hold: the reader is running, a login is recorded and the socket is open.
        return isRunning && isLogined && isInitSuccess();
    }
    
    private void processData(String data) {
        if (StringUtils.isNullOrEmpty(data)) {
            return;
        }
        
        // Example: for 3|{"k":1} the number is 3 and the payload is {"k":1}. A message whose first
        // '|' comes after its first '{', such as one with the separator only inside the JSON, is
        // rejected.
        int pos = data.indexOf(SEPARATOR);
        int jsonStart = data.indexOf('{');
        if (pos == -1 || (pos > jsonStart && jsonStart != -1)) {
            LogManager.e(TAG, "invalid data format, data=" + data);
            return;
        }
        
        int no = -1;
        try {
            String strNo = data.substring(0, pos);
            // A non-numeric prefix, as in abc|..., is logged and dropped.
            no = Integer.parseInt(strNo);
        } catch (Exception e) {
            LogManager.e(TAG, "invalid data format, data=" + data);
            return;
        }
        
        final String result = data.substring(pos + 1);
        final BaseProcessor processor = getProcessor(no);
        if (processor != null) {
            // Processing runs on a pool thread so the reader loop can return to the socket. The
            // result of onProcess is passed to onProcessFinish.
            MiscUtils.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    processor.onProcessFinish(processor.onProcess(result));
                }
            });
        } else {
            LogManager.e(TAG, "can't find processor, data=" + data);
        }
    }
    
    // 找到对应的处理器，进行解析
    protected BaseProcessor getProcessor(int type) {
        // Returns the first processor whose type value equals the number, or null when none
        // matches or the list is empty.
        for(BaseProcessor processor : processorList) {
            if (processor != null && processor.getType() != null) {
                if (processor.getType().getValue() == type) {
                    return processor;
                }
            }
        }
        return null;
    }

    public boolean isInitSuccess() {
        return socket != null && !socket.isClosed();
    }

    public void destroy() {
        LogManager.d(TAG, "call socket destroy...");
        // Cleared first so the reader loop stops at its next check. The socket is then closed and
        // dropped, which makes isInitSuccess false.
        isRunning = false;

        if (socket != null) {
            try {
                if (!socket.isClosed()) {
                    socket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            socket = null;
        }
    }

    /**
     * 挂断电话请求
     */
    public boolean sendCloseChat(String orderId) {
        return true;
    }

    /**
     * A negative length gives null. For length 20 the array is 33 bytes, with bytes[4]=25 and
     * bytes[12]=20. The caller writes the payload from index 13. Both lengths take all four of
     * their bytes: the first low byte first from bytes[4], the second high byte first up to
     * bytes[12], where their low bytes have always stood.
     */
    protected synchronized byte[] getBytes(int length, byte no) {
        if (length < 0) {
            return null;
        }

        byte[] bytes = new byte[length + HEAD_LEN];
        bytes[0] = (byte) HEAD[0];
        bytes[1] = (byte) HEAD[1];
        bytes[2] = (byte) HEAD[2];
        bytes[3] = (byte) HEAD[3];

        bytes[4] = (byte) (length + STATICS_LEN);
        bytes[5] = (byte) ((length + STATICS_LEN) >> 8);
        bytes[6] = (byte) ((length + STATICS_LEN) >> 16);
        bytes[7] = (byte) ((length + STATICS_LEN) >> 24);
        bytes[8] = no;
        bytes[9] = (byte) (length >> 24);
        bytes[10] = (byte) (length >> 16);
        bytes[11] = (byte) (length >> 8);
        bytes[12] = (byte) length;

        return bytes;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void bindAddress() {// the main bindAddress method
        bindAddress(getServer(), getPort());
    }

    public void bindAddress(String server, int port) {
        // A port of 0 or an empty server name leaves the current socket untouched.
        if (port == 0 || StringUtils.isNullOrEmpty(server)) {
            LogManager.e(TAG, "bind address parameters error.");
            return;
        }
        // A socket is already connected, so the old socket is closed before the new one is
        // created.
        if (isInitSuccess()) {
            // 当socket不需重连的时候，工作状态也必须是正常的，关闭socket，否则重新创建
            destroy();
        }

        setServer(server);
        setPort(port);
        try {
            // If connecting fails, socket keeps its earlier value, null or closed. isInitSuccess
            // then stays false and getInstance starts no reader.
            socket = new Socket(server, port);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            if (socket != null)
                socket.setKeepAlive(true);
        } catch (SocketException e) {
            e.printStackTrace();
        }
        try {
            if (socket != null)
                socket.setSoTimeout(SO_TIME_OUT);
        } catch (SocketException e) {
            e.printStackTrace();
        }
        // The counters restart with each new connection so that old failures do not trigger
        // another reconnect.
        errorTimes = 0;
        continuousErrorTimes = 0;
        readTimes = 0;
    }

    private String readText() {
        // Counted on every call. This is the divisor of the error ratio in shouldReconnect.
        readTimes++;
        if (socket == null || socket.isClosed()) {
            errorTimes++;
            continuousErrorTimes++;
            return null;// means need to reload
        }
        // An empty string marks a frame dropped without an exception. It is not counted as an
        // error, and processData ignores it. null marks a failure that was counted.
        String result = "";
        InputStream input;
        try {
            socket.setSoTimeout(SO_TIME_OUT);
            input = socket.getInputStream();
            // getHead consumes bytes until the markers are found. false means the stream ended or
            // a read failed.
            boolean bout = getHead();
            if (!bout) {
                return result;
            }
            byte[] lenbytes = new byte[4];
            int len = input.read(lenbytes);
            checkError(len);
            // The 4 length bytes may arrive over several reads.
            while (len > 0 && len < lenbytes.length) {
                int more = input.read(lenbytes, len, lenbytes.length - len);
                if (more <= 0) {
                    break;
                }
                len += more;
            }
            if (len != lenbytes.length) {
                return result;
            }
            ByteArrayReader bar = new ByteArrayReader(lenbytes);
            // The four bytes after the markers give the payload length, read by
            // readIntLowByteFirst. A negative value drops the frame.
            int lenOfJson = bar.readIntLowByteFirst();
            if (lenOfJson < 0) {
                return result;
            }
            // 各个平台字节序不一样
            byte[] chunk = new byte[1024];
            // The buffer starts no larger than one chunk, and each read asks for at most the bytes
            // still owed, so bytes of the next frame are not consumed. Example: a 2500-byte
            // payload is requested in reads of at most 1024, 1024 and 452.
            ByteArrayOutputStream jsonOut = new ByteArrayOutputStream(Math.min(lenOfJson, chunk.length));
            int remaining = lenOfJson;
            while (remaining > 0) {
                len = input.read(chunk, 0, Math.min(chunk.length, remaining));
                checkError(len);
                if (len <= 0) {
                    break;
                }
                jsonOut.write(chunk, 0, len);
                remaining -= len;
            }
            // The stream ended before the whole payload arrived, so the partial frame is dropped.
            if (remaining != 0) {
                return result;
            }
            byte[] jsonbytes = jsonOut.toByteArray();

            // Only a complete frame clears the consecutive error count.
            continuousErrorTimes = 0;
            result = new String(jsonbytes, "UTF-8");
            return result;
        } catch (SocketTimeoutException e) {
            continuousErrorTimes++;
            errorTimes++;
            LogManager.e(TAG + " readText", e);
            return null;
        } catch (IOException e) {
            continuousErrorTimes++;
            errorTimes++;
            LogManager.e(TAG + " readText", e);
            return null;
        } catch (Exception e) {
            continuousErrorTimes++;
            errorTimes++;
            LogManager.e(TAG + " readText", e);
            return null;
        }
    }

    private boolean getHead() {
        boolean bout = false;
        try {
            socket.setSoTimeout(SO_TIME_OUT);
            InputStream input = socket.getInputStream();
            byte[] buffer = new byte[1];
            int len = input.read(buffer);
            checkError(len);
            int index = 0;
            // A read of -1 at the end of the stream ends the loop with false.
            while (len == 1) {
                int currentByte = HEAD[index];
                // Each byte must equal HEAD[index]. On a mismatch the match restarts at 1 if the
                // byte equals the first marker, else at 0. Example: hex 26 26 98 14 37 is found,
                // because the second 26 fails against 98 but restarts the match at 1.
                if (currentByte == (buffer[0] & 0x00FF)) {
                    index++ ;
                } else {
                    index = (HEAD[0] == (buffer[0] & 0x00FF)) ? 1 : 0;
                }

                if (index >= HEAD.length) {
                    bout = true;
                    break;
                } else {
                    len = input.read(buffer);
                    checkError(len);
                }
            }
            // len is number of bytes,it should be one,else is -1;
        } catch (SocketTimeoutException e) {
            continuousErrorTimes++;
            errorTimes++;
            LogManager.e(TAG + " getHead", e);
            return false;
        } catch (IOException e) {
            continuousErrorTimes++;
            errorTimes++;
            LogManager.e(TAG + " getHead", e);
            return false;
        } catch (Exception e) {
            continuousErrorTimes++;
            errorTimes++;
            LogManager.e(TAG + " getHead", e);
            return false;
        }
        return bout;
    }

    private boolean checkError(int a) {
        return a == 0 || a == -1;
    }
    
    protected boolean writeData(byte[] bytes) {
        // Returns false without writing when there are no bytes or no socket. A failed write adds
        // to both error counters, so the next getInstance may reconnect.
        if (bytes == null) {
            return false;
        }
        if (null == socket) {
            return false;
        }
        boolean bwrite = false;
        try {
            OutputStream output = socket.getOutputStream();
            output.write(bytes);
            output.flush();
            bwrite = true;
        } catch (IOException e) {
            LogManager.e(TAG + " writeData", e);
            errorTimes++;
            continuousErrorTimes++;
        }
        return bwrite;
    }
    
    protected BaseProcessor writeAndWait(byte[] bytes, int no) {
        if (bytes == null) {
            return null;
        }
        BaseProcessor processor = null;
        boolean timeout = false;
        processor = getProcessor(no);
        // Returns null at once when no processor is registered for no, so nothing is written.
        if (processor == null) {
            return null;
        }
        writeData(bytes);

        try {
            // The lock must be held to await processor.free. The await returns true when another
            // thread signals within SO_TIME_OUT, and false when the wait runs out.
            processor.locker.lockInterruptibly();
            try {
                timeout = !processor.free.await(SO_TIME_OUT, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e1) {
                // On interruption the condition is signalled for another waiter and timeout stays
                // false, so the processor is still returned.
                processor.free.signal();
                LogManager.e(TAG + " " + no, e1);
            } finally {
                processor.locker.unlock();
            }
        } catch (InterruptedException e1) {
            LogManager.e(TAG + " " + no, e1);
        }
        // A timed-out wait gives null, the same result as an unknown processor number.
        if (timeout) {
            processor = null;
        }
        return processor;
    }

}
