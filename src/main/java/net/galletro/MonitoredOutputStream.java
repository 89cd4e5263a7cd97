/*
 * The byte count starts at -1 to mean nothing written, and each successful write adds its length.
 * close stamps the request-completed time and, if anything was written, the request payload size
 * before it closes the wrapped stream. The metric is never built here; failures are only stamped
 * and reported.
 */
package net.galletro;

import java.io.IOException;
import java.io.OutputStream;

import com.google.firebase.perf.metrics.NetworkRequestMetricBuilder;
import com.google.firebase.perf.util.Timer;

/**
 * Wraps an OutputStream and reports bytes written and the write end time to a NetworkRequestMetricBuilder.
 * Failures record an end time and are reported before the original IOException is rethrown.
 */
public final class MonitoredOutputStream extends OutputStream {
    private final OutputStream out;
    private final Timer clock;
    /**
     * Both listener and bytesWritten have package access, so other classes in this package can
     * read or change them directly.
     */
    NetworkRequestMetricBuilder listener;
    long bytesWritten = -1;

    public MonitoredOutputStream(OutputStream out, NetworkRequestMetricBuilder listener, Timer clock) {
        this.out = out;
        this.listener = listener;
        this.clock = clock;
    }


    public void close() throws IOException {
        // Size and time are recorded before out.close runs, so they are kept even if the close
        // then throws.
        if(this.bytesWritten != -1) {
            this.listener.setRequestPayloadBytes(this.bytesWritten);
        }

        this.listener.setTimeToRequestCompletedMicros(this.clock.getDurationMicros());

        try {
            this.out.close();
        } catch(IOException e) {
            // A failure stamps the response-completed time, not the request-completed time, before
            // reporting.
            this.listener.setTimeToResponseCompletedMicros(this.clock.getDurationMicros());
            TransferUtils.reportFailure(this.listener);
            throw e;
        }
    }

    public void flush() throws IOException {
        try {
            this.out.flush();
        } catch(IOException e) {
            this.listener.setTimeToResponseCompletedMicros(this.clock.getDurationMicros());
            TransferUtils.reportFailure(this.listener);
            throw e;
        }
    }

    public void write(int b) throws IOException {
        try {
            this.out.write(b);
            // Counting happens only after the wrapped write returns, so a write that throws adds
            // nothing.
            if(this.bytesWritten == -1) {
                this.bytesWritten = 0;
            }
            ++this.bytesWritten;
            this.listener.setRequestPayloadBytes(this.bytesWritten);
        } catch(IOException e) {
            this.listener.setTimeToResponseCompletedMicros(this.clock.getDurationMicros());
            TransferUtils.reportFailure(this.listener);
            throw e;
        }
    }

    public void write(byte[] b) throws IOException {
        try {
            this.out.write(b);
            if(this.bytesWritten == -1) {
                this.bytesWritten = 0;
            }
            // Adds the whole array length; 10 bytes written before a 4-byte array gives a total of
            // 14.
            this.bytesWritten += b.length;
            this.listener.setRequestPayloadBytes(this.bytesWritten);
        } catch(IOException e) {
            this.listener.setTimeToResponseCompletedMicros(this.clock.getDurationMicros());
            TransferUtils.reportFailure(this.listener);
            throw e;
        }
    }

    public void write(byte[] b, int off, int len) throws IOException {
        try {
            this.out.write(b, off, len);
            if(this.bytesWritten == -1) {
                this.bytesWritten = 0;
            }
            // Adds len, not b.length, so writing 3 bytes out of a 100-byte buffer adds 3.
            this.bytesWritten += len;
            this.listener.setRequestPayloadBytes(this.bytesWritten);
        } catch(IOException e) {
            this.listener.setTimeToResponseCompletedMicros(this.clock.getDurationMicros());
            TransferUtils.reportFailure(this.listener);
            throw e;
        }
    }
}
