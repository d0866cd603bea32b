/*
 * Configures and launches a single HTTP request. Text, stream and file parameters accumulate in
 * one multipart entity. get or post wraps the URL in an Apache request, and start hands that
 * request to a RequestTask running on a new thread. The object passes itself as the
 * RequestCallback to both MultipartEntity and RequestTask, so subclasses receive events by
 * overriding the empty methods. The tests show the order: a finished request reports onStart, any
 * onError retries, then onSuccess or onFailure, then onComplete, while a cancelled one reports
 * only onStart and onCancel.
 */
package app.net.http;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.util.EntityUtils;

/**
 * 网络请求入口：GET，或以 multipart/form-data 提交文本、流和文件参数的 POST。
 * 请求在工作线程执行，回调也在工作线程；调用者覆写需要的回调，parseEntity 默认把响应体读成文本。
 */
public class CommonHttpRequest implements RequestCallback {
    private final int timeoutMs;
    private final int maxRetries;
    private final int retryDelay;
    private final boolean httpFallback;
    /**
     * One entity per instance: every add call appends to it, and every post call attaches this
     * same entity instance, while get never sends it.
     */
    private final MultipartEntity entity = new MultipartEntity(this);

    public CommonHttpRequest(int timeoutMs, int maxRetries, int retryDelay, boolean httpFallback) {
        this.timeoutMs = timeoutMs;
        this.maxRetries = maxRetries;
        this.retryDelay = retryDelay;
        this.httpFallback = httpFallback;
    }

    public final CommonHttpRequest addParam(String name, String value) {
        entity.addParam(name, value);
        return this;
    }

    public final CommonHttpRequest addStreamParam(String name, String fileName, InputStream stream, String mimeType) throws IOException {
        entity.addStreamParam(name, fileName, stream, mimeType);
        return this;
    }

    public final CommonHttpRequest addFileParam(String name, File file, String fileName, String mimeType) {
        entity.addFileParam(name, file, fileName, mimeType);
        return this;
    }

    public final RequestTask get(Context context, String url) {
        return start(context, new HttpGet(url));
    }

    public final RequestTask post(Context context, String url) {
        HttpPost post = new HttpPost(url);
        post.setEntity(entity);
        return start(context, post);
    }

    /**
     * The worker thread is started before the task is returned, so callbacks may already be firing
     * when the caller receives it. Callbacks run on that worker thread, not the UI thread.
     */
    private RequestTask start(Context context, HttpRequestBase request) {
        RequestTask task = new RequestTask(context, request, this, timeoutMs, maxRetries, retryDelay, httpFallback);
        new Thread(task, "CommonHttpRequest").start();
        return task;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onSuccess(Header[] headers, Object data) {
    }

    @Override
    public void onFailure(int failureType) {
    }

    @Override
    public void onError(int retryType, Exception exception) {
    }

    /**
     * Converts the response body into the data handed to onSuccess by decoding it as UTF-8 text; a
     * read failure yields null instead of an exception. The gzip test relies on this default to
     * receive "hello".
     */
    @Override
    public Object parseEntity(HttpEntity entity) {
        try {
            return EntityUtils.toString(entity, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void onProgress(int totalLoaded, int totalLength) {
    }
}
