/*
 * The stand-in for the servers the school app calls, which can't be had here: the school
 * directory, the school's own server, the archive (file) server, the shop, the update check,
 * the support log (contract: shared/API.md) and ipstack's address check. A small HTTP/1.1
 * server on 127.0.0.1 that is also the run's HTTP proxy for the fixed host names the app names:
 * it answers absolute-URI requests and CONNECT followed by TLS, with a certificate for those names
 * made at start by the JDK's keytool. Its data comes from data.json; what the app sends is kept
 * in memory.
 */
package stubserver;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class StubServer {
    /** Every host name the app names (http and https), and the school server's. */
    static final String[] HOSTS = {"school-directory.example", "school.example", "storage.example",
            "school-api.example", "shop.example", "app.example", "t.school-shop.example", "updates.example",
            "logs.example", "crash-reports.example", "www.school-vendor.example", "downloads.example",
            "support.example", "api.ipstack.com"};
    private static final char[] PASSWORD = "stand-in".toCharArray();
    private static KeyStore keys;
    private static Path trustStore;

    private final Store store = Store.load();
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();
    private final ServerSocket server;
    private final SSLContext tls;

    private StubServer(int port) throws IOException, GeneralSecurityException {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys(), PASSWORD);
        tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        daemon(this::accept);
    }

    /** Starts the stand-in on 127.0.0.1 (port 0: a free one). */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return server.getLocalPort();
    }

    /** The push id that the login of this session registered, where the school sends its data messages. */
    public String pushId(String session) {
        synchronized (store) {
            Store.Session ses = store.sessions.get(session);
            return ses == null ? null : ses.pushid;
        }
    }

    public void stop() {
        try {
            server.close();
            for (Socket s : open) s.close();
        } catch (IOException ignored) {
            // closing anyway
        }
    }

    /**
     * Points this JVM's HTTP and HTTPS traffic at the stand-in (the standard proxy properties) and
     * makes it trust the stand-in's certificate: the default SSLContext, HttpsURLConnection's
     * default socket factory, and the javax.net.ssl.trustStore that OkHttp's own trust manager reads.
     */
    public static void useAsProxy(StubServer s) {
        String port = String.valueOf(s.port());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
        try {
            Path file = trustStore();
            System.setProperty("javax.net.ssl.trustStore", file.toString());
            System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            KeyStore trusted = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(file)) {
                trusted.load(in, PASSWORD);
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trusted);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, tmf.getTrustManagers(), null);
            SSLContext.setDefault(context);
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("School servers stand-in listening on http://127.0.0.1:" + s.port());
        System.out.println("Use it as the proxy for http and https (CONNECT) with:");
        System.out.println("  -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.port()
                + " -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + s.port()
                + " -Djavax.net.ssl.trustStore=" + trustStore() + " -Djavax.net.ssl.trustStorePassword="
                + new String(PASSWORD) + " -Djavax.net.ssl.trustStoreType=PKCS12");
        Path hosts = Files.createTempDirectory("stubserver").resolve("hosts");
        Files.writeString(hosts, "127.0.0.1 localhost www.google.com\n");
        System.out.println("  -Djdk.net.hosts.file=" + hosts + "  (for the app's own lookup of www.google.com)");
        System.out.println("  (in-process: stubserver.StubServer.useAsProxy(server))");
        s.store.list("schools").forEach(e -> System.out.println("School code: " + Store.s(e.getAsJsonObject(), "code")
                + "  (" + Store.s(e.getAsJsonObject(), "name") + ", main code " + Store.s(e.getAsJsonObject(), "main_code")
                + ", served at " + Store.s(e.getAsJsonObject(), "url") + ")"));
        s.store.list("accounts").forEach(e -> System.out.println("  " + Store.s(e.getAsJsonObject(), "user_type")
                + " login: " + Store.s(e.getAsJsonObject(), "username") + " / " + Store.s(e.getAsJsonObject(), "password")
                + "  (student " + Store.s(e.getAsJsonObject(), "student__id") + ")"));
        Thread.currentThread().join();
    }

    // ---- certificate

    private static synchronized KeyStore keys() throws IOException, GeneralSecurityException {
        if (keys != null) return keys;
        Path file = Files.createTempDirectory("stubserver").resolve("stand-in.p12");
        StringBuilder san = new StringBuilder("dns:localhost,ip:127.0.0.1");
        for (String h : HOSTS) san.append(",dns:").append(h);
        Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "stand-in", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=school servers stand-in", "-ext", "SAN=" + san, "-keystore", file.toString(),
                "-storetype", "PKCS12", "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD),
                "-noprompt").redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(file)) {
            ks.load(in, PASSWORD);
        }
        return keys = ks;
    }

    /** A trust store file: the JDK's trusted certificates plus the stand-in's. */
    private static synchronized Path trustStore() throws IOException, GeneralSecurityException {
        if (trustStore != null) return trustStore;
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("java.home"), "lib", "security", "cacerts"))) {
            ks.load(in, "changeit".toCharArray());
        } catch (IOException | GeneralSecurityException e) {
            ks.load(null, null);
        }
        ks.setCertificateEntry("school-servers-stand-in", keys().getCertificate("stand-in"));
        Path file = Files.createTempDirectory("stubserver").resolve("trust.p12");
        try (OutputStream out = Files.newOutputStream(file)) {
            ks.store(out, PASSWORD);
        }
        return trustStore = file;
    }

    // ---- HTTP, proxy and tunnel

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "stubserver");
        t.setDaemon(true);
        t.start();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                daemon(() -> serve(s, null));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Serves the requests of one connection; after CONNECT, those inside the TLS tunnel. */
    private void serve(Socket socket, String tunnelHost) {
        open.add(socket);
        try (socket) {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            for (String line; (line = readLine(in)) != null; ) {
                if (line.isEmpty()) continue;
                String[] request = line.split(" ");
                Map<String, String> headers = new HashMap<>();
                for (String h; !(h = readLine(in)).isEmpty(); ) {
                    int colon = h.indexOf(':');
                    headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
                }
                // Unlike a real HTTP proxy, which opens a TCP connection to the named host and
                // only relays bytes, this one accepts every CONNECT. It ends the TLS itself with
                // its own certificate and answers the tunnelled requests from its in-memory data.
                // The port in the CONNECT target is dropped, and the requested host is used only
                // as the tunnel's host name.
                if (request[0].equals("CONNECT")) {
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                    String host = request[1].split(":")[0];
                    SSLSocket tunnel = (SSLSocket) tls.getSocketFactory().createSocket(socket, host, socket.getPort(), true);
                    tunnel.setUseClientMode(false);
                    serve(tunnel, host);
                    return;
                }
                byte[] body = readBody(in, headers);
                String target = request[1], host = tunnelHost != null ? tunnelHost : headers.getOrDefault("host", "");
                // An absolute-URI request is answered here rather than forwarded the way a real
                // proxy forwards it. Any host or path that the routes below don't match gets a 404
                // from this process instead of being fetched from the network.
                if (target.startsWith("http://") || target.startsWith("https://")) {
                    URI uri = URI.create(target);
                    host = uri.getHost();
                    target = uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
                }
                Req r = new Req(request[0], host, target, headers.get("content-type"), body,
                        socket.getInetAddress().getHostAddress());
                boolean close = "close".equalsIgnoreCase(headers.get("connection"));
                write(out, route(r), close);
                if (close) return;
            }
        } catch (IOException | RuntimeException e) {
            // connection closed or unusable: drop it
        } finally {
            open.remove(socket);
        }
    }

    /**
     * For api.ipstack.com, a request to /check gets back only the caller's address as "ip", and
     * any access_key is ignored. The public ipstack service refuses requests without a valid
     * access key and also returns location fields.
     */
    private Resp route(Req r) {
        String p = r.path;
        try {
            synchronized (store) {
                if (p.endsWith("/school_code.php")) return SchoolServer.directory(store, r);
                if (store.school(p) != null) return SchoolServer.handle(store, r);
                if (p.startsWith("/Api/")) return ArchiveServer.handle(store, r);
                if (p.startsWith("/visitor/img/")) return ShopServer.image(store, r);
                if (p.endsWith("/db_android_student.php") || p.endsWith("/gateways/zarinpal/Request.php")) {
                    return ShopServer.handle(store, r);
                }
                if (p.endsWith("/last_version.php") || p.endsWith("/data/logfile/index.php") || p.endsWith("/android_log.php")) {
                    return UpdateLogServer.handle(store, r);
                }
            }
            // ipstack's check: the public address the request came from
            if (r.host.equals("api.ipstack.com") && p.equals("/check")) return Resp.json(Store.obj("ip", r.ip));
            return Resp.html(404, "Not Found", r.host + p);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return Resp.html(500, "Server Error", String.valueOf(e));
        }
    }

    private static void write(OutputStream out, Resp resp, boolean close) throws IOException {
        // Every status other than 200, 302 and 404 gets the reason phrase "Error" here, whereas
        // HTTP's standard phrases differ by code; for example, 500 is "Internal Server Error".
        StringBuilder head = new StringBuilder("HTTP/1.1 " + resp.code + " "
                + (resp.code == 200 ? "OK" : resp.code == 302 ? "Found" : resp.code == 404 ? "Not Found" : "Error") + "\r\n");
        resp.headers.forEach((k, v) -> head.append(k).append(": ").append(v).append("\r\n"));
        head.append("Content-Length: ").append(resp.body.length).append("\r\n");
        if (close) head.append("Connection: close\r\n");
        out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
        out.write(resp.body);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) {
                if (line.size() == 0) return null;
                break;
            }
            if (c != '\r') line.write(c);
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int size; (size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) {
                body.write(in.readNBytes(size));
            }
            while (!readLine(in).isEmpty()) {
                // trailers
            }
            return body.toByteArray();
        }
        return in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
    }
}
