/*
 * Runs the HTTP library against an in-process JDK HttpServer on a free local port, recording
 * callbacks as strings and asserting their order. Recorder uses a two-second timeout and a
 * ten-millisecond retry delay. onComplete or onCancel opens its done latch, so await returns once
 * the request ends, or after ten seconds. The release latch holds /slow and /upload responses
 * until a test or tearDown opens it. The tests cover gzip, the multipart layout and progress,
 * retries, cancellation, HTTPS fallback, failure types and proxy choice.
 */
package app.net.http;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

/** The HTTP library against a JDK HttpServer on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class CommonHttpRequestTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * The server thread adds the upload's Content-Type and then its body, hence the synchronized
     * list.
     */
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;
    private String base;

    static class Recorder extends CommonHttpRequest {
        final List<String> calls = Collections.synchronizedList(new ArrayList<>());
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Written on the worker thread and read by the test thread; holds "loaded/length" from the
         * latest progress call.
         */
        volatile String progress;

        Recorder(int maxRetries, boolean httpFallback) {
            super(2000, maxRetries, 10, httpFallback);
        }

        @Override public void onStart() { calls.add("start"); }
        @Override public void onSuccess(Header[] headers, Object data) { calls.add("success " + data); }
        @Override public void onError(int retryType, Exception e) { calls.add("error " + retryType); }
        @Override public void onFailure(int failureType) { calls.add("failure " + failureType); }
        @Override public void onProgress(int loaded, int length) { progress = loaded + "/" + length; }
        @Override public void onComplete() { calls.add("complete"); done.countDown(); }
        @Override public void onCancel() { calls.add("cancel"); done.countDown(); }

        /**
         * A timeout is not treated as an error: the calls recorded so far are returned, and the
         * assertion then fails showing the actual sequence.
         */
        List<String> await() throws InterruptedException {
            done.await(10, TimeUnit.SECONDS);
            return calls;
        }
    }

    /** /gzip answers "hello" gzipped, /upload records the request, /slow waits for release, the rest 500. */
    private void answer(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The body is built in memory first, because its length must be sent with the headers.
        switch (exchange.getRequestURI().getPath()) {
            case "/gzip":
                // The gzip stream must close before the headers go out, because closing writes the
                // gzip trailer into body.
                try (OutputStream gzip = new GZIPOutputStream(body)) {
                    gzip.write("hello".getBytes(StandardCharsets.UTF_8));
                }
                // The client disables its own decompression, so "success hello" in the gzip test
                // shows that the request task decodes this header itself.
                exchange.getResponseHeaders().add("Content-Encoding", "gzip");
                break;
            case "/upload":
                // Recorded before the wait, so the test can read them once the request has
                // succeeded.
                received.add(exchange.getRequestHeaders().getFirst("Content-Type"));
                received.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                // fall through
            case "/slow":
                // Both /slow and /upload block until release opens or ten seconds pass; the upload
                // test opens the latch first, so it is answered at once.
                try {
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                body.write("ok".getBytes(StandardCharsets.UTF_8));
                break;
            default:
                // -1 means the response has no body. Every other path, such as /error, answers
                // 500, which the client retries and finally reports as failure type 3.
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
                return;
        }
        exchange.sendResponseHeaders(200, body.size());
        exchange.getResponseBody().write(body.toByteArray());
        exchange.close();
    }

    @Before
    public void setUp() throws IOException {
        // Clears the manager singleton so that each test builds it fresh against the current
        // Robolectric context.
        ReflectionHelpers.setStaticField(NetConnectManager.class, "instance", null);
        // Port 0 lets the system pick a free port, which is then read back into base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // Opens the latch so that any handler still waiting can return before the server stops.
        release.countDown();
        server.stop(0);
    }

    @Test
    public void getUnpacksAGzipAnswer() throws Exception {
        Recorder request = new Recorder(0, false);
        request.get(context, base + "/gzip");
        // No error entries appear: the gzipped "hello" reaches onSuccess already decoded.
        assertEquals(List.of("start", "success hello", "complete"), request.await());
    }

    @Test
    public void postSendsTextStreamAndFileParts() throws Exception {
        // Opened before the post so the upload handler answers immediately.
        release.countDown();
        File file = File.createTempFile("part", ".txt");
        Files.write(file.toPath(), "file body".getBytes(StandardCharsets.UTF_8));
        Recorder request = new Recorder(0, false);
        request.addParam("name", "玩家")
                .addStreamParam("stream", "s.bin", new ByteArrayInputStream("stream body".getBytes(StandardCharsets.UTF_8)), "application/octet-stream")
                .addFileParam("file", file, "f.txt", "text/plain");
        request.post(context, base + "/upload");
        assertEquals(List.of("start", "success ok", "complete"), request.await());

        // The boundary is taken from the Content-Type header, so the assertions do not depend on
        // how it is generated.
        String boundary = received.get(0).substring("multipart/form-data; boundary=".length());
        String body = received.get(1);
        // Text parts carry a UTF-8 text/plain type and no transfer encoding. Stream and file parts
        // add a filename and 8bit encoding. The body ends with the boundary followed by two
        // dashes.
        assertTrue(body.startsWith("--" + boundary + "\r\nContent-Disposition: form-data; name=\"name\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n玩家\r\n"));
        assertTrue(body.contains("--" + boundary + "\r\nContent-Disposition: form-data; name=\"stream\"; filename=\"s.bin\"\r\n"
                + "Content-Type: application/octet-stream\r\nContent-Transfer-Encoding: 8bit\r\n\r\nstream body\r\n"));
        assertTrue(body.endsWith("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"f.txt\"\r\n"
                + "Content-Type: text/plain\r\nContent-Transfer-Encoding: 8bit\r\n\r\nfile body\r\n--" + boundary + "--\r\n"));
        // Progress counts bytes of the encoded body, not characters (the Chinese value takes more
        // bytes than characters), and the last report has loaded equal to the full length.
        int length = body.getBytes(StandardCharsets.UTF_8).length;
        assertEquals(length + "/" + length, request.progress);

        Recorder missing = new Recorder(0, false);
        // A file that does not exist makes the post fail with type 3 and no retry, because
        // maxRetries is 0; onComplete still follows.
        missing.addFileParam("file", new File(file + ".gone"), "g.txt", "text/plain").post(context, base + "/upload");
        assertEquals(List.of("start", "failure 3", "complete"), missing.await());
    }

    @Test
    public void serverErrorsAreRetriedThenFail() throws Exception {
        Recorder error = new Recorder(2, false);
        error.get(context, base + "/error");
        // With maxRetries 2, the first two 500 answers are reported as onError 1 and 2, and the
        // third ends in failure type 3.
        assertEquals(List.of("start", "error 1", "error 2", "failure 3", "complete"), error.await());
    }

    @Test
    public void aCancelledTaskSendsOnlyOnCancel() throws Exception {
        Recorder request = new Recorder(2, false);
        RequestTask task = request.get(context, base + "/slow");
        // Waits until the worker has called onStart, so the cancel hits a request that is still in
        // flight.
        while (!request.calls.contains("start")) {
            Thread.sleep(10);
        }
        task.cancel();
        // Opening the latch lets the server answer; the sleep gives any late callback time to
        // appear, and none may follow "cancel".
        release.countDown();
        Thread.sleep(300);
        assertEquals(List.of("start", "cancel"), request.await());
    }

    @Test
    public void httpsFailureFallsBackToHttpWhenAllowed() throws Exception {
        // The same plain-HTTP server under an https URL, so the TLS handshake fails.
        String https = base.replace("http:", "https:") + "/gzip";
        Recorder fallback = new Recorder(0, true);
        fallback.get(context, https);
        // With fallback, the TLS failure is reported as onError with retry type 0, and the request
        // is repeated over HTTP, which succeeds.
        assertEquals(List.of("start", "error 0", "success hello", "complete"), fallback.await());

        Recorder strict = new Recorder(0, false);
        strict.get(context, https);
        // Without fallback, the same failure ends at once as type 6, because SSL exceptions are
        // never retried.
        assertEquals(List.of("start", "failure 6", "complete"), strict.await());
    }

    @Test
    public void retryPolicyTellsTimeoutsAndOtherErrorsApart() {
        // A zero delay keeps the retryable first call from sleeping.
        RetryPolicy policy = new RetryPolicy(1, 0);
        // SocketTimeoutException is an InterruptedIOException, hence type 2; this call also uses
        // up the single retry.
        assertEquals(2, policy.handleException(new SocketTimeoutException()).failureType);
        RetryPolicy.RetryDecision other = policy.handleException(new IllegalStateException());
        // Exceptions that are not IOExceptions are never retried, whatever the count, and map to
        // type 1.
        assertFalse(other.shouldRetry);
        assertEquals(1, other.failureType);
    }

    /**
     * Builds a connected NetworkInfo of the given type, with the type name set directly and the
     * APN stored as its extra info.
     */
    private static NetworkInfo network(int type, String typeName, String apn) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        shadowOf(info).setExtraInfo(apn);
        return info;
    }

    @Test
    public void networkTypeAndCarrierApnSetTheProxy() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetConnectManager manager = NetConnectManager.getInstance(context);
        ProxyConfig proxy = manager.getProxyConfig();
        // For each mobile APN, the second entry is the expected proxy host, and null means no
        // proxy. updateNetworkInfo updates the shared ProxyConfig in place, and proxyHost is
        // cleared first so a stale host cannot pass the check.
        for (String[] apn : new String[][]{{"cmwap", "10.0.0.172"}, {"ctwap", "10.0.0.200"}, {"cmnet", null}}) {
            shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, "MOBILE", apn[0]));
            proxy.proxyHost = null;
            manager.updateNetworkInfo();
            assertEquals(apn[0], apn[1] != null, proxy.useProxy);
            assertEquals(apn[0], apn[1], proxy.proxyHost);
            // On mobile networks the reported net type is the APN name itself.
            assertEquals(apn[0], proxy.netType);
        }
        // Checked after the loop: the proxy port is "80" as text.
        assertEquals("80", proxy.proxyPort);

        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, "WIFI", null));
        manager.updateNetworkInfo();
        // Wi-Fi reports "wifi" as the net type and uses no proxy.
        assertEquals("wifi", proxy.netType);
        assertFalse(proxy.useProxy);
        assertTrue(manager.isNetworkAvailable());
        // With no active network the manager reports the network unavailable.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(manager.isNetworkAvailable());
    }
}
