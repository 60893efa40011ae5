/*
 * Small working replacement for the traceroute library (com.wandroid.traceroute), which no
 * registry serves: traces the route to a host by sending one ping per hop with a growing
 * time-to-live (the system `ping -c 1 -t <ttl>`), and reports each hop as it is found.
 */
package com.wandroid.traceroute;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TraceRoute {

    public static final TraceRoute INSTANCE = new TraceRoute();

    private static final int CODE_UNKNOWN_HOST = 1;
    private static final int CODE_PING_FAILED = 2;

    private static final int MAX_HOPS = 30;
    /** "From 10.0.0.1 icmp_seq=1 Time to live exceeded" or "64 bytes from 1.2.3.4: ... time=12.3 ms". */
    private static final Pattern REPLY = Pattern.compile("(?i)from ([^\\s:]+)(?: \\(([^)]+)\\))?");
    private static final Pattern TIME = Pattern.compile("time=([0-9.]+)");

    private TraceRouteCallback mCallback;

    private TraceRoute() {
    }

    public void setCallback(TraceRouteCallback callback) {
        mCallback = callback;
    }

    /** Traces the route to host, on a thread of its own when async; callbacks come on the main thread. */
    public void traceRoute(final String host, boolean async) {
        Runnable trace = new Runnable() {
            @Override
            public void run() {
                trace(host);
            }
        };
        if (async)
            new Thread(trace, "traceroute").start();
        else
            trace.run();
    }

    private void trace(String host) {
        String address;
        try {
            address = InetAddress.getByName(host).getHostAddress();
        } catch (UnknownHostException e) {
            failed(CODE_UNKNOWN_HOST, "unknown host " + host);
            return;
        }
        StringBuilder log = new StringBuilder();
        update(log, String.format(Locale.US, "traceroute to %s (%s), %d hops max", host, address, MAX_HOPS));
        for (int ttl = 1; ttl <= MAX_HOPS; ttl++) {
            update(log, String.format(Locale.US, "\n%2d", ttl));
            long start = System.nanoTime();
            String output;
            try {
                output = ping(address, ttl);
            } catch (IOException e) {
                failed(CODE_PING_FAILED, "ping failed: " + e.getMessage());
                return;
            } catch (InterruptedException e) {
                failed(CODE_PING_FAILED, "interrupted");
                return;
            }
            Matcher reply = REPLY.matcher(output);
            if (!reply.find()) {
                update(log, "  *");
                continue;
            }
            String hopAddress = reply.group(2) != null ? reply.group(2) : reply.group(1);
            update(log, "  " + reply.group(1) + " (" + hopAddress + ")");
            Matcher time = TIME.matcher(output);
            double millis = time.find() ? Double.parseDouble(time.group(1)) : (System.nanoTime() - start) / 1e6;
            update(log, String.format(Locale.US, "  %.3f ms", millis));
            // An echo reply, not a "time to live exceeded", means the host itself answered.
            if (output.contains("bytes from"))
                break;
        }
        final TraceRouteResult result = new TraceRouteResult(log.toString());
        post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null)
                    mCallback.onSuccess(result);
            }
        });
    }

    private static String ping(String address, int ttl) throws IOException, InterruptedException {
        Process process = new ProcessBuilder("ping", "-c", "1", "-W", "2", "-t", String.valueOf(ttl), address)
                .redirectErrorStream(true)
                .start();
        StringBuilder output = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        try {
            String line;
            while ((line = reader.readLine()) != null)
                output.append(line).append('\n');
        } finally {
            reader.close();
        }
        process.waitFor();
        // The first line repeats the target ("PING 1.2.3.4 (1.2.3.4) 56(84) bytes of data.").
        int firstLineEnd = output.indexOf("\n");
        return firstLineEnd < 0 ? "" : output.substring(firstLineEnd + 1);
    }

    private void update(StringBuilder log, final String text) {
        log.append(text);
        post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null)
                    mCallback.onUpdate(text);
            }
        });
    }

    private void failed(final int code, final String reason) {
        post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null)
                    mCallback.onFailed(code, reason);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
