// Stand-in for Tencent YSDK (sign-in and billing SDK, not here): a report handed to the delayed report queue.
package com.tencent.ysdk.module.stat;

public class DelayReport implements Runnable {
    private final Runnable report;

    public DelayReport(Runnable report) {
        this.report = report;
    }

    @Override
    public void run() {
        report.run();
    }
}
