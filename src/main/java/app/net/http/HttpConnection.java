/*
 * Builds the Apache HttpClient for one request from a timeout and an optional proxy, lets the
 * request task attach interceptors, then builds and runs the client. The constructor only
 * configures a builder. Interceptors must be added before execute, because execute builds the
 * client from the builder at that moment and keeps it for shutdown. Sockets for both schemes come
 * from the nested SocketFactory under a single-connection manager, and automatic compression and
 * retries are switched off. getProtocol tells https URLs from all others by prefix alone.
 */
package app.net.http;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Locale;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.protocol.HttpContext;

/**
 * 一次请求所用的 HttpClient：超时、代理，以及请求任务添加的拦截器
 */
final class HttpConnection {
    enum Protocol {
        HTTP, HTTPS
    }

    private final HttpClientBuilder builder;
    private CloseableHttpClient client;

    HttpConnection(String url, int timeoutMs, ProxyConfig proxyConfig) {
        // One value bounds three waits: the TCP connect, the idle time between socket reads, and
        // leasing a connection from the manager. For example, 2000 gives each of them up to two
        // seconds.
        RequestConfig.Builder config = RequestConfig.custom()
                .setConnectTimeout(timeoutMs)
                .setSocketTimeout(timeoutMs)
                .setConnectionRequestTimeout(timeoutMs);
        // The proxy applies only when useProxy is set; otherwise requests go direct. The port is
        // stored as text in ProxyConfig and is parsed here.
        if (proxyConfig != null && proxyConfig.useProxy) {
            config.setProxy(new HttpHost(proxyConfig.proxyHost, Integer.parseInt(proxyConfig.proxyPort)));
        }
        // 压缩与重试由请求任务自己处理
        builder = HttpClients.custom()
                .setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", new SocketFactory(false))
                        .register("https", new SocketFactory(true))
                        .build()))
                .setDefaultRequestConfig(config.build())
                .disableContentCompression()
                .disableAutomaticRetries();
    }

    static Protocol getProtocol(String url) {
        return url.toLowerCase(Locale.US).startsWith("https:") ? Protocol.HTTPS : Protocol.HTTP;
    }

    /**
     * Each interceptor is appended after those added earlier, so they run in registration order.
     * Only interceptors added before execute take effect.
     */
    void addRequestInterceptor(HttpRequestInterceptor interceptor) {
        builder.addInterceptorLast(interceptor);
    }

    void addResponseInterceptor(HttpResponseInterceptor interceptor) {
        builder.addInterceptorLast(interceptor);
    }

    /**
     * A fresh client is built on every call and replaces the stored one, so shutdown closes only
     * the most recent client.
     */
    HttpResponse execute(HttpRequestBase request) throws IOException {
        client = builder.build();
        return client.execute(request);
    }

    /**
     * Calling this before execute does nothing, because client is still null then.
     */
    void shutdown() {
        try {
            if (client != null) {
                client.close();
            }
        } catch (IOException e) {
            // 已关闭
        }
    }

    /**
     * 建立 http / https 连接。系统自带的旧版 org.apache.http.conn 类（连接超时异常、SSL 相关类）与 httpclient 4.5 冲突，
     * 所以不用 httpclient 的 SSLConnectionSocketFactory：https 用 JDK 的 SSLSocketFactory 并校验主机名
     */
    private static final class SocketFactory implements LayeredConnectionSocketFactory {
        /**
         * true for the https registration: the plain TCP connection is then wrapped in TLS before
         * it is returned.
         */
        private final boolean tls;

        SocketFactory(boolean tls) {
            this.tls = tls;
        }

        @Override
        public Socket createSocket(HttpContext context) {
            // Returns an unconnected plain socket; connectSocket binds and connects it.
            return new Socket();
        }

        @Override
        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
                                    InetSocketAddress localAddress, HttpContext context) throws IOException {
            // Uses the socket supplied by the connection manager when there is one, otherwise
            // creates one.
            Socket sock = socket != null ? socket : createSocket(context);
            if (localAddress != null) {
                sock.bind(localAddress);
            }
            // The socket is closed on a connect timeout, and the error is rethrown as
            // ConnectTimeoutException, an InterruptedIOException, so RetryPolicy classes it as a
            // timeout.
            try {
                sock.connect(remoteAddress, connectTimeout);
            } catch (SocketTimeoutException e) {
                sock.close();
                throw new ConnectTimeoutException("connect to " + host + " timed out");
            }
            // TLS is layered using the requested host name, not the resolved address, so the
            // certificate is checked against the name the caller asked for.
            return tls ? createLayeredSocket(sock, host.getHostName(), remoteAddress.getPort(), context) : sock;
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
            // The final true makes closing the SSL socket also close the underlying TCP socket.
            SSLSocket ssl = (SSLSocket) ((javax.net.ssl.SSLSocketFactory) javax.net.ssl.SSLSocketFactory.getDefault())
                    .createSocket(socket, target, port, true);
            SSLParameters parameters = ssl.getSSLParameters();
            // The HTTPS identification algorithm makes the handshake fail with an SSLException
            // when the certificate does not match the host name.
            parameters.setEndpointIdentificationAlgorithm("HTTPS");
            ssl.setSSLParameters(parameters);
            // An eager handshake surfaces certificate and protocol errors during connect; the
            // tests see this as failure type 6 when an https URL points at a plain-HTTP server.
            ssl.startHandshake();
            return ssl;
        }
    }
}
