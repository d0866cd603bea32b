/*
 * Runs one HTTP request on a worker thread, with retries, gzip handling and lifecycle callbacks.
 * The constructor refreshes the shared NetConnectManager's proxy settings, and run calls
 * performRequest. For each attempt, performRequest opens a new HttpConnection with the current URI
 * and proxy config, asks for gzip, unwraps gzip responses and hands a 200 or 206 entity to the
 * callback's parseEntity. Exceptions and other status codes go to RetryPolicy, which decides
 * whether to loop again, and an SSL failure over https can switch the URI to http once. Pause and
 * cancel work through the inherited state and the lock: isActive blocks while paused, and cancel
 * wakes it.
 */
package app.net.http;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

import com.sdk.core.app.net.request.RequestBase;
import com.sdk.core.app.util.Logger;

public final class RequestTask extends RequestBase {
    private RetryPolicy retryPolicy;
    private RequestCallback callback;
    private HttpRequestBase requestBase;
    private int timeout;
    private boolean httpFallback;    // 是否允许https失败时切换为http重试
    /**
     * Recorded by performRequest so that cancel can interrupt the thread doing the network work.
     */
    private Thread workerThread;
    /**
     * Held weakly so a pending request does not keep the context alive. Once it has been
     * collected, most callbacks are skipped and failure type 5 is reported instead.
     */
    private WeakReference<Context> contextReference;
    private NetConnectManager netConnectManager;
    /**
     * Monitor for pause handling: isActive waits on it and cancel notifies it.
     */
    private Object lock = new Object();

    private final class AcceptEncodingInterceptor implements HttpRequestInterceptor {
        public final void process(final HttpRequest request, final HttpContext context) {
            // An Accept-Encoding header already present on the request is left as it is.
            if (!request.containsHeader("Accept-Encoding")) {
                request.addHeader("Accept-Encoding", "gzip");
            }
        }
    }

    private final class GzipResponseInterceptor implements HttpResponseInterceptor {
        /**
         * Kept so that performRequest's finally block can close the decompressing stream after
         * each attempt.
         */
        private GzipEntity gzipEntity = null;

        public final GzipEntity getEntity() {
            return gzipEntity;
        }

        public final void process(final HttpResponse response, final HttpContext context) {
            HttpEntity entity = response.getEntity();
            if (entity == null) {
                return;
            }
            Header contentEncoding = entity.getContentEncoding();
            if (contentEncoding != null) {
                HeaderElement[] elements = contentEncoding.getElements();
                // The first gzip element ends the scan. The response entity is swapped for the
                // wrapper, so later readers, parseEntity included, see decompressed bytes.
                for (HeaderElement element : elements) {
                    if (element.getName().equalsIgnoreCase("gzip")) {
                        if (gzipEntity == null) {
                            gzipEntity = new GzipEntity(entity);
                        }

                        response.setEntity(gzipEntity);
                        return;
                    }
                }
            }
        }

        private final class GzipEntity extends HttpEntityWrapper {
            private GZIPInputStream gzipStream = null;

            public GzipEntity(HttpEntity entity) {
                super(entity);
            }

            public final void close() {
                try {
                    this.gzipStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public final InputStream getContent() throws IOException {
                // Created lazily and then reused, so repeated getContent calls return the same
                // partly consumed stream rather than restarting decompression.
                if (this.gzipStream == null) {
                    this.gzipStream = new GZIPInputStream(super.wrappedEntity.getContent());
                }

                return gzipStream;
            }

            @Override
            public final long getContentLength() {
                // The decompressed size is not known ahead of time, so -1 is reported.
                // performRequest then falls back to the Content-Length header, which counts
                // compressed bytes.
                return -1L;
            }
        }
    }

    RequestTask(Context context, HttpRequestBase requestBase, RequestCallback callback, int timeOutMs, int maxRetries, int retryDelay, boolean httpFallback) {
        // The context must be non-null because getApplicationContext is called on it. Proxy
        // settings are refreshed only here, so they reflect the network at construction time.
        this.contextReference = new WeakReference<>(context);
        this.netConnectManager = NetConnectManager.getInstance(context.getApplicationContext());
        this.netConnectManager.updateNetworkInfo();

        this.requestBase = requestBase;
        this.callback = callback;
        this.timeout = timeOutMs;
        this.retryPolicy = new RetryPolicy(maxRetries, retryDelay);
        this.httpFallback = httpFallback;
    }

    /**
     * Blocks while the state is PAUSED, waking on notifyAll. An interrupt during the wait is
     * ignored and the state is checked again. Returns true only for RUNNING, so CANCELED or any
     * other state stops the caller.
     */
    private boolean isActive() {
        synchronized (lock) {
            while (state == RequestState.PAUSED) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    continue;
                }
            }
        }

        return state == RequestState.RUNNING;
    }

    @Override
    public final void cancel() {
        Logger.debug("CommonHttpRequest", "request is canceled");
        // The state is set before waiters are woken, so a thread leaving isActive sees CANCELED
        // and returns false.
        this.state = RequestState.CANCELED;
        if (this.contextReference.get() != null) {
            this.callback.onCancel();
        }

        if (this.workerThread != null) {
            // The interrupt can break a blocking network call; isActive itself ignores interrupts
            // and relies on the notifyAll below.
            this.workerThread.interrupt();
        }
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    @Override
    public final void run() {
        try {
            this.performRequest();
        } catch (Exception e) {
            Logger.error("CommonHttpRequest", "unknow exception", e);
        }
    }

    private RequestResult performRequest() {
        RequestMetrics metrics = new RequestMetrics();
        long startTime = System.nanoTime();
        long lastTime = startTime;
        boolean retry = true;
        Object data = null;
        this.workerThread = Thread.currentThread();
        RequestResult result = new RequestResult();

        if (!this.isActive()) {
            return result;
        }

        if (this.contextReference.get() != null) {
            this.callback.onStart();
        }

        Logger.debug("CommonHttpRequest", "request is started");
        // Retry counters start fresh for each run.
        this.retryPolicy.reset();

        while (retry) {
            GzipResponseInterceptor gzipResponseInterceptor = null;
            HttpConnection httpConnection = null;
            int failureType = RetryPolicy.FAILURE_UNKNOWN;

            try {
                // A new connection per attempt picks up the URI, which the http fallback may have
                // rewritten.
                httpConnection = new HttpConnection(this.requestBase.getURI().toString(), this.timeout, this.netConnectManager.getProxyConfig());
                metrics.url = this.requestBase.getURI().toString();
                httpConnection.addRequestInterceptor(new AcceptEncodingInterceptor());
                gzipResponseInterceptor = new GzipResponseInterceptor();
                httpConnection.addResponseInterceptor(gzipResponseInterceptor);
                HttpResponse httpResponse = httpConnection.execute(this.requestBase);

                // A missing response or no active network ends the request at once with failure
                // type 7, without consulting the retry policy.
                if (!this.netConnectManager.isNetworkAvailable() || httpResponse == null) {
                    failureType = 7;
                    retry = false;
                } else {
                    if (!this.isActive()) {
                        return result;
                    }
                    int httpStatusCode = httpResponse.getStatusLine().getStatusCode();
                    metrics.firstDataCost = (System.nanoTime() - lastTime) / 1000000L;
                    lastTime = System.nanoTime();
                    Logger.debug("CommonHttpRequest", "request status code " + httpStatusCode);

                    // 200 and 206 count as success. Any other code throws ConnectException, so it
                    // goes through the retry policy like a network error.
                    if (httpStatusCode == 200 || httpStatusCode == 206) {
                        Header[] httpHeaders = httpResponse.getAllHeaders();
                        HttpEntity httpEntity = httpResponse.getEntity();
                        if (httpEntity != null) {
                            try {
                                // A parse exception is swallowed and leaves data null, which ends
                                // the loop below with failure type 8.
                                data = this.callback.parseEntity(httpEntity);
                            } catch (Exception e) {
                            }

                            // Gzip responses report -1 here, so the Content-Length header is
                            // parsed instead when it holds only digits. For example, "5120" gives
                            // 5120, while "abc" or a missing header leaves -1.
                            metrics.totalData = httpEntity.getContentLength();
                            if (metrics.totalData < 0L) {
                                Header[] headers = httpResponse.getHeaders("Content-Length");
                                if (headers != null && headers.length > 0) {
                                    Header header = headers[0];
                                    String value = header.getValue();
                                    if (!TextUtils.isEmpty(value) && value.matches("[0-9]+")) {
                                        try {
                                            metrics.totalData = Integer.parseInt(header.getValue());
                                        } catch (Exception ex) {
                                        }
                                    }
                                }
                            }
                        } else {
                            data = null;
                        }

                        metrics.readCost = (System.nanoTime() - lastTime) / 1000000L;
                        metrics.totalCost = (System.nanoTime() - startTime) / 1000000L;
                        if (data == null) {
                            retry = false;
                            failureType = 8;
                        } else {
                            // With the context collected, a successful parse is reported as
                            // failure type 5.
                            if (this.contextReference.get() != null) {
                                this.callback.onSuccess(httpHeaders, data);
                            } else {
                                this.callback.onFailure(5);
                            }
                        }
                    } else {
                        failureType = 8;
                        throw new ConnectException();
                    }
                }
            } catch (Exception e) {
                // The policy's decision replaces both failureType and retry, so the 8 set before
                // the ConnectException does not survive.
                RetryPolicy.RetryDecision decision = this.retryPolicy.handleException(e);
                failureType = decision.failureType;
                retry = decision.shouldRetry;
                // https failed for good: try once more over plain http
                if (!retry && this.httpFallback && HttpConnection.getProtocol(this.requestBase.getURI().toString()) == HttpConnection.Protocol.HTTPS && failureType == RetryPolicy.FAILURE_SSL) {
                    String url = this.requestBase.getURI().toString();
                    String newUrl = "http" + url.substring(5);
                    this.requestBase.setURI(URI.create(newUrl));
                    retry = true;
                }
                // onError is sent only for failures that will be retried, and only while the
                // request is active and the context is alive.
                if (retry && this.isActive() && this.contextReference.get() != null) {
                    this.callback.onError(decision.retryType, e);
                }
            } catch (OutOfMemoryError e) {
                // Out-of-memory is caught separately from Exception, is never retried and is
                // reported as failure type 5.
                retry = false;
                failureType = 5;
            } finally {
                // Runs after every attempt, closing the decompressing stream and shutting the
                // connection down before the next pass or the exit.
                if (gzipResponseInterceptor != null && gzipResponseInterceptor.getEntity() != null) {
                    gzipResponseInterceptor.getEntity().close();
                }
                if (httpConnection != null) {
                    httpConnection.shutdown();
                }
                // retry is still true with data set only on the success path, so this is the
                // normal loop exit, and it skips the failure callbacks below.
                if (retry && data != null) {
                    break;
                }
                // A final failure is reported only while the request is active and the context is
                // alive. With the context collected, failure 5 is reported on every pass that
                // reaches here, whether retrying or not.
                if (!retry && this.isActive() && this.contextReference.get() != null) {
                    this.callback.onFailure(failureType);
                } else if (this.contextReference.get() == null) {
                    this.callback.onFailure(5);
                }
            }
        }

        // A cancel during the attempts returns an empty result without onComplete. Otherwise
        // onComplete runs even after a failure, and result.data is null in that case.
        if (!this.isActive()) {
            return result;
        } else {
            if (this.contextReference.get() != null) {
                this.callback.onComplete();
            }

            Logger.debug("CommonHttpRequest", "request is finished");
            result.data = data;
            return result;
        }
    }

    /**
     * Timing and size figures gathered during performRequest; durations are milliseconds derived
     * from System.nanoTime.
     */
    public static final class RequestMetrics {
        private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());

        String url = "";
        /**
         * firstDataCost runs from the start, or from the previous response on a retry, until the
         * status line arrives. readCost covers parsing, and totalCost runs from the start of
         * performRequest.
         */
        long firstDataCost = 0L;
        long totalData = 0L;
        long readCost = 0L;
        long totalCost = 0L;

        @Override
        public final String toString() {
            // JSON is produced only when a url was recorded; an empty url or a JSON error falls
            // back to Object.toString. record_time is taken when formatting, not when the request
            // ran.
            try {
                if (!TextUtils.isEmpty(this.url)) {
                    JSONObject json = new JSONObject();
                    json.put("url", this.url);
                    json.put("first_data_cost", this.firstDataCost);
                    json.put("total_data", this.totalData);
                    json.put("read_cost", this.readCost);
                    json.put("total_cost", this.totalCost);
                    json.put("record_time", DATE_FORMAT.format(Calendar.getInstance().getTime()));
                    return json.toString();
                }
            } catch (Exception ex) {
            }

            return super.toString();
        }
    }

    /**
     * Carries the parsed data back from performRequest; data stays null when the task was inactive
     * or the request failed.
     */
    static final class RequestResult {
        Object data;
    }
}
