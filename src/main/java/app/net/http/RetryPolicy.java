/*
 * Classifies a request exception into a failure type and decides whether to retry it, counting
 * retries across calls until reset.
 */
package app.net.http;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.net.ssl.SSLException;

/**
 * 重试策略：网络读写异常最多重试 maxRetries 次，每次间隔 retryDelay 毫秒；SSL 异常不重试
 */
final class RetryPolicy {
    /**
     * Codes reported through onFailure; the tests expect 3 for a missing upload file or repeated
     * server errors and 6 for TLS to a plain-HTTP server.
     */
    static final int FAILURE_UNKNOWN = 1;
    static final int FAILURE_TIMEOUT = 2;
    static final int FAILURE_IO = 3;
    static final int FAILURE_SSL = 6;

    private final int maxRetries;
    private final int retryDelay;
    /**
     * Retries used so far, shared by every handleException call until reset, so maxRetries bounds
     * the whole sequence of attempts.
     */
    private int retries;

    RetryPolicy(int maxRetries, int retryDelay) {
        this.maxRetries = maxRetries;
        this.retryDelay = retryDelay;
    }

    void reset() {
        retries = 0;
    }

    /**
     * @return 是否重试、失败类型，以及重试类型（第几次重试）
     */
    RetryDecision handleException(Exception e) {
        RetryDecision decision = new RetryDecision();
        if (e instanceof SSLException) {
            decision.failureType = FAILURE_SSL;
            return decision;
        }
        if (!(e instanceof IOException)) {
            decision.failureType = FAILURE_UNKNOWN;
            return decision;
        }
        // Only these IO cases can be retried, and InterruptedIOException, which covers socket and
        // connect timeouts, counts as a timeout. Example with maxRetries 2: the first two calls
        // sleep and return shouldRetry with retryType 1, then 2; the third returns no retry.
        decision.failureType = e instanceof InterruptedIOException ? FAILURE_TIMEOUT : FAILURE_IO;
        if (retries < maxRetries) {
            try {
                // The sleep blocks the worker thread for retryDelay milliseconds before the next
                // attempt; an interrupt returns the decision with shouldRetry still false.
                Thread.sleep(retryDelay);
            } catch (InterruptedException ex) {
                // 任务被取消
                return decision;
            }
            retries++;
            decision.shouldRetry = true;
            decision.retryType = retries;
        }
        return decision;
    }

    static final class RetryDecision {
        boolean shouldRetry;
        int failureType;
        int retryType;
    }
}
