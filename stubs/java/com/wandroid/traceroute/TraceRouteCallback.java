/*
 * Small working replacement for the traceroute library (com.wandroid.traceroute), which no
 * registry serves: what a trace reports, on the main thread.
 */
package com.wandroid.traceroute;

public interface TraceRouteCallback {
    void onSuccess(TraceRouteResult result);

    /** One piece of output: the header line, a hop number (starting with a line break) or a reply. */
    void onUpdate(String text);

    void onFailed(int code, String reason);
}
