// Stand-in for com.google.firebase:firebase-perf's PerfSession proto message (not served by any
// Maven registry): a session id and its verbosities, built with a builder as the proto is.
package com.google.firebase.perf.v1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PerfSession {

    private final String sessionId;
    private final List<SessionVerbosity> sessionVerbosity;

    private PerfSession(Builder builder) {
        this.sessionId = builder.sessionId;
        this.sessionVerbosity = Collections.unmodifiableList(new ArrayList<>(builder.sessionVerbosity));
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String sessionId = "";
        private final List<SessionVerbosity> sessionVerbosity = new ArrayList<>();

        private Builder() {
        }

        /**
         * This stub accepts a null session id or verbosity, whereas the generated protobuf builder
         * throws NullPointerException for null.
         */
        public Builder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder addSessionVerbosity(SessionVerbosity verbosity) {
            sessionVerbosity.add(verbosity);
            return this;
        }

        public PerfSession build() {
            return new PerfSession(this);
        }
    }
}
