package app.net.http;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;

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
        RequestConfig.Builder config = RequestConfig.custom()
                .setConnectTimeout(timeoutMs)
                .setSocketTimeout(timeoutMs)
                .setConnectionRequestTimeout(timeoutMs);
        if (proxyConfig != null && proxyConfig.useProxy) {
            config.setProxy(new HttpHost(proxyConfig.proxyHost, Integer.parseInt(proxyConfig.proxyPort)));
        }
        // 压缩与重试由请求任务自己处理
        builder = HttpClients.custom()
                .setDefaultRequestConfig(config.build())
                .disableContentCompression()
                .disableAutomaticRetries();
    }

    static Protocol getProtocol(String url) {
        return url.toLowerCase(Locale.US).startsWith("https:") ? Protocol.HTTPS : Protocol.HTTP;
    }

    void addRequestInterceptor(HttpRequestInterceptor interceptor) {
        builder.addInterceptorLast(interceptor);
    }

    void addResponseInterceptor(HttpResponseInterceptor interceptor) {
        builder.addInterceptorLast(interceptor);
    }

    HttpResponse execute(HttpRequestBase request) throws IOException {
        client = builder.build();
        return client.execute(request);
    }

    void shutdown() {
        try {
            if (client != null) {
                client.close();
            }
        } catch (IOException e) {
            // 已关闭
        }
    }
}
