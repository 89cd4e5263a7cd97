// Stand-in for com.google.firebase:firebase-perf's NetworkRequestMetricBuilder (not served by any
// Maven registry): collects one request's sizes, times and outcome, and build() writes the metric
// to the log instead of sending it.
package com.google.firebase.perf.metrics;

import android.util.Log;

public final class NetworkRequestMetricBuilder {

    private long requestPayloadBytes = -1;
    private long responsePayloadBytes = -1;
    private long timeToRequestCompletedMicros = -1;
    private long timeToResponseInitiatedMicros = -1;
    private long timeToResponseCompletedMicros = -1;
    private int httpResponseCode = -1;
    private String responseContentType;
    private boolean clientError;

    public NetworkRequestMetricBuilder setRequestPayloadBytes(long bytes) {
        requestPayloadBytes = bytes;
        return this;
    }

    public NetworkRequestMetricBuilder setResponsePayloadBytes(long bytes) {
        responsePayloadBytes = bytes;
        return this;
    }

    public NetworkRequestMetricBuilder setTimeToRequestCompletedMicros(long micros) {
        timeToRequestCompletedMicros = micros;
        return this;
    }

    /** -1 until it is set. */
    public long getTimeToResponseInitiatedMicros() {
        return timeToResponseInitiatedMicros;
    }

    public NetworkRequestMetricBuilder setTimeToResponseInitiatedMicros(long micros) {
        timeToResponseInitiatedMicros = micros;
        return this;
    }

    public NetworkRequestMetricBuilder setTimeToResponseCompletedMicros(long micros) {
        timeToResponseCompletedMicros = micros;
        return this;
    }

    public NetworkRequestMetricBuilder setHttpResponseCode(int code) {
        httpResponseCode = code;
        return this;
    }

    public boolean hasHttpResponseCode() {
        return httpResponseCode != -1;
    }

    public NetworkRequestMetricBuilder setResponseContentType(String contentType) {
        // Stored as given here, while the library drops a content type that is too long or holds
        // non-printable characters.
        responseContentType = contentType;
        return this;
    }

    /** The request failed in the client before any response code arrived. */
    public NetworkRequestMetricBuilder setNetworkClientErrorReason() {
        clientError = true;
        return this;
    }

    /**
     * Unlike the library's build, which returns the finished metric, this returns nothing, and
     * values never set are logged as -1.
     */
    public void build() {
        Log.i("FirebasePerformance", "network request: response " + httpResponseCode
                + (clientError ? " (client error)" : "")
                + ", sent " + requestPayloadBytes + " B, received " + responsePayloadBytes + " B"
                + (responseContentType != null ? " " + responseContentType : "")
                + ", request sent at " + timeToRequestCompletedMicros + " us, response "
                + timeToResponseInitiatedMicros + ".." + timeToResponseCompletedMicros + " us");
    }
}
