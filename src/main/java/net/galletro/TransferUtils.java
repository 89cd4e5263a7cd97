/*
 * Helpers for the code that reports an HTTP transfer to a Firebase Performance metric: two header
 * reads and the way a failed transfer is ended.
 */
package net.galletro;

import com.google.firebase.perf.metrics.NetworkRequestMetricBuilder;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * What the monitored streams and handler read off an HTTP response, and how they end a transfer
 * that failed.
 */
final class TransferUtils {

    private TransferUtils() {}

    /** The Content-Length header's value, or null when there is none or it is not a number. */
    static Long getContentLength(HttpResponse response) {
        // Header names match regardless of case, so this finds Content-Length however the server
        // spelled it.
        Header header = response.getFirstHeader("content-length");
        if (header == null) {
            return null;
        }
        try {
            return Long.parseLong(header.getValue());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static String getContentType(HttpResponse response) {
        Header header = response.getFirstHeader("content-type");
        return header != null ? header.getValue() : null;
    }

    /** A transfer that fails before a response code arrived counts as a client error. */
    static void reportFailure(NetworkRequestMetricBuilder listener) {
        // A refused connection, for example, has no response code, so the metric is marked as a
        // client error before build is called.
        if (!listener.hasHttpResponseCode()) {
            listener.setNetworkClientErrorReason();
        }
        listener.build();
    }
}
