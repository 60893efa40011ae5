/*
 * Small working replacement for the traceroute library (com.wandroid.traceroute), which no
 * registry serves: the whole output of a finished trace.
 */
package com.wandroid.traceroute;

public class TraceRouteResult {

    private final String mMessage;

    TraceRouteResult(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
