/*
 * Exercises the shared Downloader against a local HTTP server that serves a fixed 100 KiB body. It
 * checks the file written, callback order, progress, failure, cancellation and sharing of a
 * running download per URL. Each test builds a Model naming the remote and local paths plus an
 * Events recorder, calls download and waits on the returned FutureTask. It then idles the main
 * looper so callbacks posted there have run before the assertions. Requests that carry a query
 * string block on the release latch, which lets a test hold a download open.
 */
package im.yixin.qiye.common.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    /**
     * Filled with the pattern i*31 truncated to a byte rather than zeros, so a byte-for-byte
     * compare catches missing or misplaced chunks.
     */
    private final byte[] body = new byte[100 * 1024];
    private final CountDownLatch release = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) (i * 31);
        }
        // Port 0 lets the OS choose a free port; url() reads the real port back from the bound
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file", exchange -> {
            // Only URLs with a query wait on release, for at most five seconds; plain /file is
            // answered at once.
            if (exchange.getRequestURI().getQuery() != null) {
                try {
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            }
            // The declared length equals the body, so the client sees a fixed length of 102400
            // bytes.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        // A cached pool lets one handler block on the latch while other requests are still
        // answered.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
    }

    @After
    public void tearDown() {
        // Counting down first frees any handler still waiting on the latch, so stopping the server
        // is not left with a blocked thread.
        release.countDown();
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * The expected size is the value the downloader reports as the progress total, whatever the
     * server sends.
     */
    static final class Model implements DownloadModel {
        final String remote;
        final String local;
        final long size;

        Model(String remote, String local, long size) {
            this.remote = remote;
            this.local = local;
            this.size = size;
        }

        @Override
        public String getRemoteUrl() {
            return remote;
        }

        @Override
        public String getLocalUrl() {
            return local;
        }

        @Override
        public long getSize() {
            return size;
        }
    }

    /**
     * Records lifecycle callbacks by name, in order. It keeps only the latest progress pair; -1
     * means no progress arrived.
     */
    static final class Events implements DownloadListener2<Model>, ProgressListener<DownloadModel> {
        final List<String> events = new ArrayList<>();
        long lastLoaded = -1;
        long lastTotal = -1;

        @Override
        public void onStart(Model m) {
            events.add("start");
        }

        @Override
        public void onCancel() {
            events.add("cancel");
        }

        @Override
        public void onSuccess(Model m) {
            events.add("success");
        }

        @Override
        public void onFailed(String msg) {
            events.add("failed");
        }

        @Override
        public void onProgressUpdate(DownloadModel model, long loaded, long total) {
            lastLoaded = loaded;
            lastTotal = total;
        }
    }

    /**
     * Waits at most ten seconds for the download and treats cancellation as a normal end. It then
     * runs everything queued on the main looper, so the listener's callbacks are delivered before
     * anything is asserted.
     */
    private static void finish(FutureTask task) throws Exception {
        try {
            task.get(10, TimeUnit.SECONDS);
        } catch (java.util.concurrent.CancellationException ignored) {
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void invalidModelIsRejectedBeforeAnyCallback() {
        Events events = new Events();
        try {
            Downloader.getInstance().download(new Model(url("/file"), "", 0), events, events);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        assertTrue(events.events.isEmpty());
    }

    @Test
    public void downloadWritesTheFileAndReportsSuccessAndProgress() throws Exception {
        // The sub folder does not exist yet, so a successful result also shows that the download
        // creates missing parent directories.
        File target = new File(tmp.getRoot(), "sub/a.bin");
        Events events = new Events();
        finish(Downloader.getInstance().download(new Model(url("/file"), target.getPath(), 4096), events, events));

        assertArrayEquals(body, Files.readAllBytes(target.toPath()));
        // No file with .tmp appended to the target path may remain beside it after success.
        assertFalse(new File(target.getPath() + ".tmp").exists());
        assertEquals(List.of("start", "success"), events.events);
        // Loaded ends at the full 102400 bytes, while total stays the model's declared 4096 rather
        // than the length the server sent.
        assertEquals(body.length, events.lastLoaded);
        assertEquals(4096, events.lastTotal);
    }

    @Test
    public void unreachableServerReportsFailureAndWritesNothing() throws Exception {
        // Binding port 0 and closing the socket at once yields a port with nothing listening, so
        // the connection is refused.
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        String remote = "http://127.0.0.1:" + port + "/file";
        File target = new File(tmp.getRoot(), "b.bin");
        Events events = new Events();
        // This call uses the overload that takes no progress listener.
        FutureTask first = Downloader.getInstance().download(new Model(remote, target.getPath(), 0), events);
        finish(first);
        assertEquals(List.of("start", "failed"), events.events);
        assertFalse(target.exists());
    }

    @Test
    public void anErrorStatusReportsFailureAndWritesNothing() throws Exception {
        // The 404 still carries a full body, so only the status can be what makes the download
        // fail and leaves no file behind.
        server.createContext("/missing", exchange -> {
            exchange.sendResponseHeaders(404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        File target = new File(tmp.getRoot(), "m.bin");
        Events events = new Events();
        finish(Downloader.getInstance().download(new Model(url("/missing"), target.getPath(), 0), events));
        assertEquals(List.of("start", "failed"), events.events);
        assertFalse(target.exists());
    }

    @Test
    public void cancelStopsTheRunningDownloadAndReportsCancel() throws Exception {
        // The query makes the server hold its response until release, so the download is still
        // running when cancel arrives.
        String remote = url("/file?cancel");
        Events events = new Events();
        FutureTask task = Downloader.getInstance().download(new Model(remote, new File(tmp.getRoot(), "d").getPath(), 0), events);
        // Gives the worker time to connect and report start before the cancel.
        Thread.sleep(200);
        // Cancel is keyed by the remote URL and must mark the FutureTask cancelled immediately.
        Downloader.getInstance().cancel(remote);
        assertTrue(task.isCancelled());
        // Releasing the latch lets the held handler finish, so the worker thread can unwind.
        release.countDown();
        long end = System.currentTimeMillis() + 5000;
        // The cancel callback is posted asynchronously, so the loop pumps the main looper for up
        // to five seconds until two events are recorded.
        while (events.events.size() < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(List.of("start", "cancel"), events.events);
        // After a cancel the URL is no longer registered, so a new download of it gets a fresh
        // task, here with a null listener.
        assertNotSame(task, Downloader.getInstance().download(new Model(remote, new File(tmp.getRoot(), "e").getPath(), 0), null));
    }

    @Test
    public void aRunningDownloadOfTheSameUrlIsShared() throws Exception {
        String remote = url("/file?slow");
        Events a = new Events();
        Events b = new Events();
        // Both calls name the same held URL while the first is still running, so the second must
        // get back the very same FutureTask.
        FutureTask first = Downloader.getInstance().download(new Model(remote, new File(tmp.getRoot(), "c1").getPath(), 0), a);
        FutureTask second = Downloader.getInstance().download(new Model(remote, new File(tmp.getRoot(), "c2").getPath(), 0), b);
        assertSame(first, second);
        release.countDown();
        finish(first);
        assertEquals(List.of("start", "success"), a.events);
        // The second caller's listener gets start but never success; only the first registration
        // receives the result.
        assertEquals(List.of("start"), b.events);
    }
}
