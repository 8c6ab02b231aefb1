/*
 * Drives an UploadProcessor built from an EmailAttachment against a local HTTP server. It checks
 * how replies map to listener events and what the request carries. The /up handler drains the
 * body, records the raw query and the X-Token and Cookie headers, then picks its reply from the
 * mode parameter. A mode of ok gets an S_OK JSON with status 200, err gets status 500, and any
 * other mode gets an FA_INVALID JSON with 200. upload() starts the processor and pumps the main
 * looper until the first event arrives, then returns that event flattened.
 */
package im.yixin.qiye.common.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import im.yixin.b.qiye.module.work.email.attachment.EmailAttachment;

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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UploadProcessorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    /**
     * Volatile because the handler writes these fields on a server pool thread and the test thread
     * reads them afterwards.
     */
    private volatile String rawQuery;
    private volatile String token;
    private volatile String cookie;
    private File file;

    @Before
    public void setUp() throws Exception {
        // The file name contains a space; the request must carry the display name set below, not
        // this name.
        file = tmp.newFile("a b.pdf");
        Files.write(file.toPath(), "pdf-bytes".getBytes(StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/up", exchange -> {
            exchange.getRequestBody().readAllBytes();
            rawQuery = exchange.getRequestURI().getRawQuery();
            token = exchange.getRequestHeaders().getFirst("X-Token");
            cookie = exchange.getRequestHeaders().getFirst("Cookie");
            // Reads the text between "mode=" and the first '&'. It relies on mode coming first and
            // the processor appending its own parameters after the given query; otherwise indexOf
            // returns -1 and substring throws.
            String mode = rawQuery.substring("mode=".length(), rawQuery.indexOf('&'));
            byte[] reply = ("ok".equals(mode) ? "{\"code\":\"S_OK\"}" : "{\"code\":\"FA_INVALID\"}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders("err".equals(mode) ? 500 : 200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private List<Object> upload(String url) throws InterruptedException {
        EmailAttachment attachment = new EmailAttachment();
        attachment.setUrl(url);
        attachment.setPath(file.getPath());
        attachment.setDisplayName("a&b #1.pdf");
        attachment.setSize(2048);
        attachment.setContentType("application/pdf");
        // Headers are given as a JSON object; each entry is expected to arrive as a request
        // header.
        attachment.setHeaders("{\"X-Token\":\"tk\"}");
        attachment.setCookie("sid=1");
        UploadProcessor processor = new UploadProcessor(new UploadSource(attachment));
        List<Object> event = new ArrayList<>();
        // Flattens the event into its state followed by each of its arguments.
        processor.setListener((state, args) -> {
            event.add(state);
            for (Object a : args) {
                event.add(a);
            }
        });
        processor.start();
        long end = System.currentTimeMillis() + 10000;
        // The processor delivers its event on the main looper, so the loop idles it for up to ten
        // seconds. Only the first event is returned.
        while (event.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return event;
    }

    private String url(String mode) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/up?mode=" + mode;
    }

    @Test
    public void replyIsReportedAsCompleteOrByItsFailureKind() throws Exception {
        assertEquals(List.of(TaskState.TASK_COMPLETE, "{\"code\":\"S_OK\"}"), upload(url("ok")));
        // Expected mapping: an S_OK reply gives TASK_COMPLETE with the body. A 200 with any other
        // code gives TASK_FAILED with "1" and the body. A 500 gives TASK_FAILED with "2" and no
        // body.
        assertEquals(List.of(TaskState.TASK_FAILED, "1", "{\"code\":\"FA_INVALID\"}"), upload(url("bad")));
        assertEquals(List.of(TaskState.TASK_FAILED, "2"), upload(url("err")));

        // A freed ephemeral port has no listener, so this upload's connection is refused and must
        // report TASK_FAILED with "3".
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        assertEquals(List.of(TaskState.TASK_FAILED, "3"), upload("http://127.0.0.1:" + closed + "/up?mode=ok"));
    }

    @Test
    public void requestCarriesSizeEscapedNameHeadersAndCookie() throws Exception {
        upload(url("ok"));
        // Size and name follow the original query. The name is percent-encoded: %26 for &, %20
        // (not +) for the space and %23 for #, so it can neither split the query nor start a
        // fragment.
        assertEquals("mode=ok&size=2048&name=a%26b%20%231.pdf", rawQuery);
        assertArrayEquals(new String[]{"tk", "sid=1"}, new String[]{token, cookie});
    }
}
