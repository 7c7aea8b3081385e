package standin;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for the teacher's client: a second connection to the socket stand-in that acts as
 * one teacher (online, free, tutoring, offline, ending a call) and trades 901 'z' frames with a
 * student. Frames that arrive are queued: JSON text, or the raw bytes of a 'z' frame.
 */
public class TeacherClient implements Closeable {

    private final String teacherId;
    private final Socket socket;
    private final OutputStream out;
    private final LinkedBlockingQueue<byte[]> inbox = new LinkedBlockingQueue<>();

    public TeacherClient(String teacherId) throws IOException {
        this.teacherId = teacherId;
        socket = new Socket(InetAddress.getLoopbackAddress(), Backend.SOCKET_PORT);
        out = socket.getOutputStream();
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    byte[] magic = new byte[5];
                    while (true) {
                        in.readFully(magic);
                        byte[] payload = new byte[in.readInt()];
                        in.readFully(payload);
                        inbox.add(payload);
                    }
                } catch (IOException e) {
                    // closed
                }
            }
        }, "standin-teacher-" + teacherId);
        reader.setDaemon(true);
        reader.start();
    }

    /** 203: online and free; students who reserved get 402 and the first in line gets 403. */
    public void online() throws IOException {
        command("203", "");
    }

    /** 208: free again; ends the running order (charging the student if it was tutoring). */
    public void free() throws IOException {
        command("208", "");
    }

    /** 207: the current call is connected and tutoring starts. */
    public void tutoring() throws IOException {
        command("207", "");
    }

    /** 401: ends the current call before it connected; the student gets 401 with the order number. */
    public void endCall() throws IOException {
        command("401", "");
    }

    /** 202: offline; every reservation is cancelled (405 and 407 to the students). */
    public void offline() throws IOException {
        command("202", "");
    }

    /** Sends a teacher command with extra JSON fields (e.g. "\"orderNum\":\"...\""). */
    public void command(String cmd, String extraFields) throws IOException {
        send(("{\"cmd\":\"" + cmd + "\",\"teacherId\":\"" + teacherId + "\""
                + (extraFields.isEmpty() ? "" : "," + extraFields) + "}").getBytes(StandardCharsets.UTF_8));
    }

    /** Sends 901 data to a student: 'z' + uid (20 bytes) + data ('z' frame body from the flag on). */
    public void forward(String studentUid, byte[] data) throws IOException {
        byte[] p = new byte[21 + data.length];
        p[0] = 'z';
        byte[] id = studentUid.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(id, 0, p, 1, Math.min(20, id.length));
        System.arraycopy(data, 0, p, 21, data.length);
        send(p);
    }

    /** The next JSON frame whose cmd is given (others are skipped), or null after the timeout. */
    public String next(String cmd, long millis) throws InterruptedException {
        long end = Instant.now().toEpochMilli() + millis;
        byte[] p;
        while ((p = inbox.poll(Math.max(0, end - Instant.now().toEpochMilli()), TimeUnit.MILLISECONDS)) != null) {
            String s = new String(p, StandardCharsets.UTF_8);
            if (p.length > 0 && p[0] != 'z' && s.contains("\"cmd\":\"" + cmd + "\"")) {
                return s;
            }
        }
        return null;
    }

    /** The next 'z' frame from a student ('z' + sender uid (20 bytes) + data), or null after the timeout. */
    public byte[] nextForward(long millis) throws InterruptedException {
        long end = Instant.now().toEpochMilli() + millis;
        byte[] p;
        while ((p = inbox.poll(Math.max(0, end - Instant.now().toEpochMilli()), TimeUnit.MILLISECONDS)) != null) {
            if (p.length > 0 && p[0] == 'z') {
                return p;
            }
        }
        return null;
    }

    private synchronized void send(byte[] payload) throws IOException {
        byte[] f = new byte[9 + payload.length];
        System.arraycopy("dream".getBytes(StandardCharsets.US_ASCII), 0, f, 0, 5);
        int n = payload.length;
        f[5] = (byte) (n >>> 24);
        f[6] = (byte) (n >>> 16);
        f[7] = (byte) (n >>> 8);
        f[8] = (byte) n;
        System.arraycopy(payload, 0, f, 9, n);
        out.write(f);
        out.flush();
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
