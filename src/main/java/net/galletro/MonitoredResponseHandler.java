package net.galletro;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;

import metrics.TransferListener;
import timing.Clock;

public class MonitoredResponseHandler<T>  implements ResponseHandler<T> {
    private final ResponseHandler<? extends T> delegate;
    private final Clock clock;
    private final TransferListener listener;

    public MonitoredResponseHandler(ResponseHandler<? extends T> delegate, Clock clock, TransferListener listener) {
        this.delegate = delegate;
        this.clock = clock;
        this.listener = listener;
    }

    public T handleResponse(HttpResponse response) throws IOException {
        // Time is taken when the response arrives, before the delegate reads the body.
        this.listener.setEndTime(this.clock.now());

        this.listener.setStatusCode(response.getStatusLine().getStatusCode());
        Long contentLength = TransferUtils.getContentLength(response);

        // The header length is used as bytes read only when the response gives one.
        if(contentLength != null) {
            this.listener.setBytesRead(contentLength);
        }

        String contentType = TransferUtils.getContentType(response);

        if(contentType != null) {
            this.listener.setContentType(contentType);
        }

        // Completes before the delegate runs, so a delegate that throws still leaves the listener
        // completed.
        this.listener.complete();
        return this.delegate.handleResponse(response);
    }
}
