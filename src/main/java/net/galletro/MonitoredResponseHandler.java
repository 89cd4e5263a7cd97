/*
 * Wraps an Apache HttpClient ResponseHandler. When a response arrives, it stamps the completion
 * time, the status code and, when known, the content length and type on the metric builder. It
 * then builds the metric and passes the response to the delegate.
 */
package net.galletro;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;

import com.google.firebase.perf.metrics.NetworkRequestMetricBuilder;
import com.google.firebase.perf.util.Timer;

public class MonitoredResponseHandler<T>  implements ResponseHandler<T> {
    private final ResponseHandler<? extends T> delegate;
    private final Timer clock;
    private final NetworkRequestMetricBuilder listener;

    public MonitoredResponseHandler(ResponseHandler<? extends T> delegate, Timer clock, NetworkRequestMetricBuilder listener) {
        this.delegate = delegate;
        this.clock = clock;
        this.listener = listener;
    }

    public T handleResponse(HttpResponse response) throws IOException {
        // The time is taken when the response reaches this handler, before the delegate reads the
        // body, so body handling falls outside the measured span.
        this.listener.setTimeToResponseCompletedMicros(this.clock.getDurationMicros());

        this.listener.setHttpResponseCode(response.getStatusLine().getStatusCode());
        Long contentLength = TransferUtils.getContentLength(response);

        // A null length or type leaves that field unset on the metric.
        if(contentLength != null) {
            this.listener.setResponsePayloadBytes(contentLength);
        }

        String contentType = TransferUtils.getContentType(response);

        if(contentType != null) {
            this.listener.setResponseContentType(contentType);
        }

        // The metric is built before the delegate runs, so it is recorded even if the delegate
        // then throws.
        this.listener.build();
        return this.delegate.handleResponse(response);
    }
}
