/*
 * Passes every call through to the wrapped stream and keeps three counters. bytesRead and endTime
 * start at -1 to mean not set yet; startTime is seeded from the builder's response-initiated time.
 * The metric is built at the first end-of-stream read and again at close, with close filling in
 * any end time that is still missing.
 */
package net.galletro;

import java.io.IOException;
import java.io.InputStream;

import com.google.firebase.perf.metrics.NetworkRequestMetricBuilder;
import com.google.firebase.perf.util.Timer;

/**
 * Wraps an InputStream and reports bytes read, start and end times, and completion or failure to a
 * NetworkRequestMetricBuilder. Any IOException from the wrapped stream first records an end time and a
 * failure, then is rethrown unchanged.
 */
public final class MonitoredInputStream extends InputStream {
    private final InputStream inputStream;
    private final NetworkRequestMetricBuilder listener;
    private final Timer clock;
    /**
     * The value -1 means no read or skip has counted bytes yet, and close then leaves the payload
     * size unset.
     */
    private long bytesRead = -1;
    private long startTime;
    /**
     * Stays -1 until an end-of-stream read or close sets it; close keeps an end time that a read
     * has already recorded.
     */
    private long endTime = -1;

    public MonitoredInputStream(InputStream inputStream, NetworkRequestMetricBuilder listener, Timer clock) {
        this.clock = clock;
        this.inputStream = inputStream;
        this.listener = listener;
        this.startTime = listener.getTimeToResponseInitiatedMicros();
    }

    public int available() throws IOException {
        try {
            return this.inputStream.available();
        } catch(IOException e) {
            this.listener.setTimeToResponseCompletedMicros(this.clock.getDurationMicros());
            TransferUtils.reportFailure(this.listener);
            throw e;
        }
    }

    public void close() throws IOException {
        // The close time is taken before the wrapped stream closes. It is kept only if no
        // end-of-stream read set endTime earlier, so a stream read to its end reports that earlier
        // time.
        long time = this.clock.getDurationMicros();
        if(this.endTime == -1) {
            this.endTime = time;
        }

        try {
            this.inputStream.close();

            // The size and start time are written only when set, so the -1 markers never reach the
            // metric.
            if(this.bytesRead != -1) {
                this.listener.setResponsePayloadBytes(this.bytesRead);
            }

            if(this.startTime != -1) {
                this.listener.setTimeToResponseInitiatedMicros(this.startTime);
            }

            this.listener.setTimeToResponseCompletedMicros(this.endTime);
            // build runs here even when an end-of-stream read has already called it.
            this.listener.build();
        } catch(IOException e) {
            this.listener.setTimeToResponseCompletedMicros(this.clock.getDurationMicros());
            TransferUtils.reportFailure(this.listener);
            throw e;
        }
    }

    /**
     * mark and markSupported pass straight through and record nothing, unlike the other calls,
     * which stamp a failure.
     */
    public void mark(int readLimit) {
        this.inputStream.mark(readLimit);
    }

    public boolean markSupported() {
        return this.inputStream.markSupported();
    }

    public int read() throws IOException {
        try {
            int result = this.inputStream.read();
            // The time is taken after the wrapped read returns, so an unset startTime becomes the
            // moment the first read came back.
            long time = this.clock.getDurationMicros();

            if(this.startTime == -1) {
                this.startTime = time;
            }

            // The first end-of-stream result stamps completion and builds the metric; a byte
            // result adds one to the count. For example, three bytes followed by -1 report a
            // payload of 3 and then the completion.
            if(result == -1 && this.endTime == -1) {
                this.endTime = time;
                this.listener.setTimeToResponseCompletedMicros(time);
                this.listener.build();
            } else {
                if(this.bytesRead == -1) {
                    this.bytesRead = 0;
                }
                ++this.bytesRead;
                this.listener.setResponsePayloadBytes(this.bytesRead);
            }

            return result;
        } catch(IOException e) {
            this.listener.setTimeToResponseCompletedMicros(this.clock.getDurationMicros());
            TransferUtils.reportFailure(this.listener);
            throw e;
        }
    }

    public void reset() throws IOException {
        try {
            this.inputStream.reset();
        } catch(IOException e) {
            this.listener.setTimeToResponseCompletedMicros(this.clock.getDurationMicros());
            TransferUtils.reportFailure(this.listener);
            throw e;
        }
    }

    /**
     * Skipped bytes count toward the payload like bytes that were read; skipping 100 after reading
     * 20 reports 120.
     */
    public long skip(long n) throws IOException {
        try {
            n = this.inputStream.skip(n);
            long time = this.clock.getDurationMicros();

            if(this.startTime == -1) {
                this.startTime = time;
            }

            // InputStream.skip returns zero or more, so this branch runs only if the wrapped
            // stream returns -1; unlike read, it does not call build.
            if(n == -1 && this.endTime == -1) {
                this.endTime = time;
                this.listener.setTimeToResponseCompletedMicros(time);
            } else {
                if(this.bytesRead == -1) {
                    this.bytesRead = 0;
                }
                this.bytesRead += n;
                this.listener.setResponsePayloadBytes(this.bytesRead);
            }

            return n;
        } catch(IOException e) {
            this.listener.setTimeToResponseCompletedMicros(this.clock.getDurationMicros());
            TransferUtils.reportFailure(this.listener);
            throw e;
        }
    }

    /**
     * Each chunk adds the count the wrapped read returned; reads of 512 and then 200 bytes report
     * 512 and then 712.
     */
    public int read(byte[] b, int off, int len) throws IOException {
        try {
            int result = this.inputStream.read(b, off, len);
            long time = this.clock.getDurationMicros();

            if(this.startTime == -1) {
                this.startTime = time;
            }

            if(result == -1 && this.endTime == -1) {
                this.endTime = time;
                this.listener.setTimeToResponseCompletedMicros(time);
                this.listener.build();
            } else {
                if(this.bytesRead == -1) {
                    this.bytesRead = 0;
                }
                this.bytesRead += result;
                this.listener.setResponsePayloadBytes(this.bytesRead);
            }

            return result;
        } catch(IOException e) {
            this.listener.setTimeToResponseCompletedMicros(this.clock.getDurationMicros());
            TransferUtils.reportFailure(this.listener);
            throw e;
        }
    }

    /**
     * Same bookkeeping as the three-argument read, applied to the wrapped stream's read(byte[]).
     */
    public int read(byte[] b) throws IOException {
        try {
            int result = this.inputStream.read(b);
            long time = this.clock.getDurationMicros();

            if(this.startTime == -1) {
                this.startTime = time;
            }

            if(result == -1 && this.endTime == -1) {
                this.endTime = time;
                this.listener.setTimeToResponseCompletedMicros(time);
                this.listener.build();
            } else {
                if(this.bytesRead == -1) {
                    this.bytesRead = 0;
                }
                this.bytesRead += result;
                this.listener.setResponsePayloadBytes(this.bytesRead);
            }

            return result;
        } catch(IOException e) {
            this.listener.setTimeToResponseCompletedMicros(this.clock.getDurationMicros());
            TransferUtils.reportFailure(this.listener);
            throw e;
        }
    }
}
