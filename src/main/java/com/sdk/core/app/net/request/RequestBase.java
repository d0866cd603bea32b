/*
 * Abstract runnable request whose state starts as RUNNING. The field is volatile so that a change
 * made by a cancelling thread is seen by the running one.
 */
package com.sdk.core.app.net.request;

public abstract class RequestBase implements Runnable {
    public enum RequestState {
        RUNNING, PAUSED, CANCELED
    }

    protected volatile RequestState state = RequestState.RUNNING;

    public abstract void cancel();
}
