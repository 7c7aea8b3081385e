/*
 * Runs DownloadPool downloads against a local HTTP server. The server answers the lesson path with
 * 503 on its first request and with the 100 KiB file after that, and gives 404 for any other path.
 * Recorder is registered on the pool in setUp and removed in tearDown. It collects starts, states,
 * progress and finished feeds, and its latch lets each test wait for the end. feed() builds the
 * TaskFeed that both tests add.
 */
package com.github.gallerio.easydownload.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.github.gallerio.easydownload.feeds.BaseFeed;
import com.github.gallerio.easydownload.feeds.TaskFeed;
import com.github.gallerio.easydownload.listeners.SimpleDownloadListener;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** The recorded-lesson download: a file over HTTP to saveDir/fileName, with retry, and the failure state. */
@RunWith(RobolectricTestRunner.class)
public class DownloadPoolTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    /**
     * 100 * 1024 = 102400 bytes, served on every request after the first.
     */
    private final byte[] zip = new byte[100 * 1024];
    /**
     * Counts requests for the lesson path only, because the && in the handler stops other paths
     * before the increment.
     */
    private final AtomicInteger zipRequests = new AtomicInteger();
    private Recorder recorder;

    @Before
    public void setUp() throws IOException {
        for (int i = 0; i < zip.length; i++) {
            zip[i] = (byte) (i * 31);
        }
        // Port 0 lets the system choose a free port, which feed() reads back into the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The lesson's first request fails with 503, as a busy server would.
                if (exchange.getRequestURI().getPath().equals("/lesson-1234_5.zip")
                        && zipRequests.incrementAndGet() > 1) {
                    // The count is above 1 only on the second and later lesson requests, so
                    // exactly one retry is needed to get the file.
                    exchange.sendResponseHeaders(200, zip.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(zip);
                    out.close();
                } else {
                    // Other /lesson paths get 503 and everything else gets 404. A length of -1
                    // sends no body.
                    exchange.sendResponseHeaders(exchange.getRequestURI().getPath().startsWith("/lesson") ? 503 : 404, -1);
                }
                exchange.close();
            }
        });
        server.start();
        recorder = new Recorder();
        // The pool is a shared instance, so the listener must be removed in tearDown or recorders
        // from earlier tests would keep receiving events.
        DownloadPool.getInstance().addDownloadListener(recorder);
    }

    @After
    public void tearDown() {
        DownloadPool.getInstance().removeDownloadListener(recorder);
        server.stop(0);
    }

    /**
     * The saved name is fixed as 1234_5.zip whatever the URL path is. Up to 3 retries are allowed,
     * nothing goes to the database, and an existing file is to be deleted.
     */
    private TaskFeed feed(String path, File dir) {
        TaskFeed feed = new TaskFeed();
        feed.setDownloadUrl("http://127.0.0.1:" + server.getAddress().getPort() + path);
        feed.setMaxRetryTimes(3);
        feed.setWriteToDb(false);
        feed.setLastTime(600 * 1000L);
        feed.setSaveDir(dir.getPath());
        feed.setFileName("1234_5.zip");
        feed.setDeleteExistFile(true);
        feed.setUserData("zip");
        return feed;
    }

    @Test
    public void downloadsTheLessonToSaveDirAfterARetry() throws Exception {
        File dir = new File(folder.getRoot(), "orderId/1234");
        dir.mkdirs();
        Files.write(new File(dir, "1234_5.zip").toPath(), new byte[]{1, 2, 3}); // a stale file is replaced

        DownloadPool.getInstance().add(feed("/lesson-1234_5.zip", dir));

        // Waits at most 20 seconds for either a failure state or a finished task.
        assertTrue(recorder.done.await(20, TimeUnit.SECONDS));
        assertEquals(1, recorder.finished.size());
        assertEquals(dir.getPath(), recorder.finished.get(0).getSaveDir());
        // Two requests: the 503 and then the successful retry.
        assertEquals(2, zipRequests.get());
        assertArrayEquals(zip, Files.readAllBytes(new File(dir, "1234_5.zip").toPath()));
        assertFalse(new File(dir, "1234_5.zip.tmp").exists());
        // The last progress call reports both the downloaded and the total size as 102400.
        assertEquals(Long.valueOf(zip.length), recorder.lastProgress.get(1));
        assertEquals(Long.valueOf(zip.length), recorder.lastProgress.get(0));
        assertEquals(BaseFeed.STATE_FINISHED, (int) recorder.states.get(recorder.states.size() - 1));
        // onStart fires once even though two requests were made.
        assertEquals(1, recorder.started.get());
    }

    @Test
    public void aMissingFileEndsInTheFailureState() throws Exception {
        File dir = new File(folder.getRoot(), "orderId/9");

        // This path gets 404, so every attempt fails and the task must end in a failure state.
        DownloadPool.getInstance().add(feed("/gone.zip", dir));

        assertTrue(recorder.done.await(20, TimeUnit.SECONDS));
        int last = recorder.states.get(recorder.states.size() - 1);
        assertEquals(0xff00, last & 0xff00); // what TracesManager tests for
        assertTrue(recorder.finished.isEmpty());
        // Nothing is left at the target name after a failure.
        assertFalse(new File(dir, "1234_5.zip").exists());
    }

    private static class Recorder extends SimpleDownloadListener {
        /**
         * Released by whichever comes first: a state whose high byte is 0xff, or a finished task.
         * Its count of 1 lets a single event end the wait.
         */
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicInteger started = new AtomicInteger();
        final List<Integer> states = new CopyOnWriteArrayList<Integer>();
        final List<BaseFeed> finished = new CopyOnWriteArrayList<BaseFeed>();
        final List<Long> lastProgress = new CopyOnWriteArrayList<Long>();

        @Override
        public boolean onStart(BaseFeed feed) {
            started.incrementAndGet();
            // Returns super's answer, so recording the start leaves the pool's decision unchanged.
            return super.onStart(feed);
        }

        @Override
        public void onProgress(BaseFeed feed, long downloadedSize, long totalSize) {
            // Keeps only the newest pair: index 0 is the downloaded size and index 1 the total.
            lastProgress.clear();
            lastProgress.add(downloadedSize);
            lastProgress.add(totalSize);
        }

        @Override
        public void onStateChanged(BaseFeed feed, int state) {
            states.add(state);
            // The state counts as a failure when all bits of 0xff00 are set, for example 0xff01 &
            // 0xff00 = 0xff00, while 0x0100 does not match.
            if ((state & 0xff00) == 0xff00) {
                done.countDown();
            }
        }

        @Override
        public void onTaskFinish(BaseFeed feed) {
            finished.add(feed);
            done.countDown();
        }
    }
}
