package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the tutoring socket server (port 9988). Frames both ways are "dream", a
 * big-endian 4-byte length and the payload: JSON with a "cmd", or a binary forward frame that
 * starts with 'z'. Students send 'z' + 20-byte teacher id + data; a teacher connection sends
 * 'z' + 20-byte student uid + data. The student gets 'z' + data, the teacher 'z' + sender uid
 * (20 bytes) + data.
 */
class Hub {

    /** One connection: a student (uid/token from its frames) or a teacher (after 201/203). */
    class Conn {
        final Socket socket;
        final OutputStream out;
        volatile String uid;
        volatile String token;
        volatile String teacherId;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        /** Writes one whole frame with a single write, as the client reads it in one piece. */
        synchronized void send(byte[] payload) {
            byte[] f = new byte[9 + payload.length];
            System.arraycopy("dream".getBytes(StandardCharsets.US_ASCII), 0, f, 0, 5);
            int n = payload.length;
            f[5] = (byte) (n >>> 24);
            f[6] = (byte) (n >>> 16);
            f[7] = (byte) (n >>> 8);
            f[8] = (byte) n;
            System.arraycopy(payload, 0, f, 9, n);
            try {
                out.write(f);
                out.flush();
            } catch (IOException e) {
                Backend.log("socket write failed: " + e.getMessage());
            }
        }

        void send(Object json) {
            if (json instanceof byte[]) {
                send((byte[]) json);
                return;
            }
            send((json instanceof String ? (String) json : State.GSON.toJson(json)).getBytes(StandardCharsets.UTF_8));
        }
    }

    final State state;
    final List<Conn> conns = new CopyOnWriteArrayList<>();
    private final ServerSocket server;
    private final ExecutorService pool = Executors.newCachedThreadPool(daemons("standin-socket"));
    final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(daemons("standin-timer"));

    Hub(State state, ServerSocket server) {
        this.state = state;
        this.server = server;
    }

    static ThreadFactory daemons(final String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name);
                t.setDaemon(true);
                return t;
            }
        };
    }

    void start() {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket s = server.accept();
                        s.setTcpNoDelay(true);
                        final Conn c = new Conn(s);
                        conns.add(c);
                        pool.execute(new Runnable() {
                            @Override
                            public void run() {
                                read(c);
                            }
                        });
                    } catch (IOException e) {
                        if (!server.isClosed()) {
                            Backend.log("accept failed: " + e.getMessage());
                        }
                    }
                }
            }
        });
    }

    void close() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (Conn c : conns) {
            try {
                c.socket.close();
            } catch (IOException ignored) {
            }
        }
        pool.shutdownNow();
        timer.shutdownNow();
    }

    private void read(Conn c) {
        try {
            DataInputStream in = new DataInputStream(c.socket.getInputStream());
            byte[] magic = new byte[5];
            while (true) {
                in.readFully(magic);
                if (!"dream".equals(new String(magic, StandardCharsets.US_ASCII))) {
                    Backend.log("socket: bad frame start, closing");
                    break;
                }
                int n = in.readInt();
                if (n < 0 || n > (1 << 24)) {
                    n = Integer.reverseBytes(n);
                }
                byte[] payload = new byte[n];
                in.readFully(payload);
                if (n > 0 && payload[0] == 'z') {
                    state.forward(c, payload);
                    continue;
                }
                JsonObject o;
                try {
                    o = JsonParser.parseString(new String(payload, StandardCharsets.UTF_8)).getAsJsonObject();
                } catch (RuntimeException e) {
                    Backend.log("socket: not JSON: " + new String(payload, StandardCharsets.UTF_8));
                    continue;
                }
                Object reply = state.socket(c, o);
                if (reply != null) {
                    c.send(reply);
                }
            }
        } catch (IOException e) {
            // peer closed
        } finally {
            conns.remove(c);
            try {
                c.socket.close();
            } catch (IOException ignored) {
            }
            state.disconnected(c);
        }
    }

    /** Sends a frame to every connection of a student. */
    void toUser(String uid, Object json) {
        for (Conn c : conns) {
            if (uid != null && uid.equals(c.uid) && c.teacherId == null) {
                c.send(json);
            }
        }
    }

    void later(Runnable r, long seconds) {
        timer.schedule(r, seconds, TimeUnit.SECONDS);
    }
}
