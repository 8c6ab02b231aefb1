/*
 * Checks OkHttpUtil's result-returning GET and POST calls against a loopback HttpServer started
 * fresh for each test and stopped after it. The server's single /echo handler folds the request
 * method, body and X-App header into the reply body, so one string shows all three arrived. It
 * answers 404 whenever the URL has a query string, which makes an error status easy to request. A
 * port that was freed before the call stands in for a server that refuses connections.
 */
package im.yixin.b.qiye.common.net.okhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;

import com.squareup.okhttp.Headers;
import com.sun.net.httpserver.HttpServer;

import im.yixin.b.qiye.common.exception.EmptyBodyException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OkHttpUtilTest {

    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 makes the OS pick a free port, so tests never collide on a fixed one; url() reads
        // the real port back from the server.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            byte[] in = exchange.getRequestBody().readAllBytes();
            // The reply has the form method:body:header. With no X-App header, getFirst yields
            // null and string concatenation prints "null", so a bodiless GET echoes "GET::null".
            String reply = exchange.getRequestMethod() + ":" + new String(in, StandardCharsets.UTF_8)
                    + ":" + exchange.getRequestHeaders().getFirst("X-App");
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("X-Reply", "yes");
            // Any query flips the status: "/echo?missing" has query "missing" and gets 404, while
            // "/echo" has a null query and gets 200. The length argument must match the bytes
            // written below.
            exchange.sendResponseHeaders(exchange.getRequestURI().getQuery() == null ? 200 : 404, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        // A cached pool runs each exchange on its own worker thread, so a slow exchange does not
        // hold up the next one.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    @After
    public void tearDown() {
        // Delay 0 stops at once without waiting for open exchanges, freeing the port before the
        // next test.
        server.stop(0);
    }

    private URL url(String path) throws Exception {
        return new URL("http://127.0.0.1:" + server.getAddress().getPort() + path);
    }

    @Test
    public void statusBodyAndHeadersComeBackEvenForErrorCodes() throws Exception {
        OkHttpUtil.HttpResult post = OkHttpUtil.postForResult(url("/echo?missing"), "{\"a\":1}", "t1",
                Headers.of("X-App", "qiye"));
        // The 404 still comes back as a result carrying its body and headers instead of raising,
        // which is the behaviour this test pins down.
        assertEquals(404, post.code);
        assertEquals("POST:{\"a\":1}:qiye", post.body);
        assertEquals("yes", post.headers.get("X-Reply"));

        OkHttpUtil.HttpResult get = OkHttpUtil.getForResult(url("/echo"), "t2");
        assertEquals(200, get.code);
        assertEquals("GET::null", get.body);
        // The GET result is expected to carry no headers at all, unlike the POST result above.
        assertNull(get.headers);
    }

    @Test
    public void failedConnectionsBecomeEmptyBodyException() throws Exception {
        int port;
        // Binding port 0 and closing the socket straight away leaves a port that nothing listens
        // on, so connecting to it is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        URL closed = new URL("http://127.0.0.1:" + port + "/echo");
        try {
            OkHttpUtil.getForResult(closed, "t3");
            fail();
        } catch (EmptyBodyException expected) {
        }
        try {
            OkHttpUtil.postForResult(closed, "x", "t4", Headers.of());
            fail();
        } catch (EmptyBodyException expected) {
        }
    }
}
