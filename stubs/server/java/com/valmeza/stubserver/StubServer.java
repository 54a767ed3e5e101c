// Part of the server stand-in (stubs/server): the HTTPS server (a small HTTP/1.1 server of its own on an SSLServerSocket) that replaces the ESS, StorePulse and document servers.
package com.valmeza.stubserver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * One HTTPS server on 127.0.0.1 (ephemeral port) serving every side under its own prefix:
 * the ESS App URL under /ess/ (and /kernel/, the path a server's QR code holds), the ESS RWS URL under /RWS/, the document server under /RFLXDOCS/
 * and the StorePulse server at the root. State lives in {@link State}; each part's handler file
 * registers its routes in {@link #register}. It reads the requests itself (request line, headers, a
 * Content-Length or chunked body, keep-alive connections): com.sun.net.httpserver refuses, from JDK
 * 17.0.21 on, header values holding control characters, which the real servers take (the time
 * clock's Referer holds its record with characters 5 and 6).
 */
public class StubServer {

    /** The servers the app talks to; each has its own base URL and route table. */
    public enum Side {
        ESS_APP("/ess", "/kernel"), ESS_RWS("/RWS"), DOCS("/RFLXDOCS"), PULSE("");

        final String prefix;
        /** Further prefixes the side is served under. */
        final String[] aliases;

        Side(String prefix, String... aliases) {
            this.prefix = prefix;
            this.aliases = aliases;
        }

        /** The prefix or alias that starts this path, or null. */
        String prefixOf(String path) {
            for (String p : aliases) {
                if (path.equals(p) || path.startsWith(p + "/")) {
                    return p;
                }
            }
            return !prefix.isEmpty() && (path.equals(prefix) || path.startsWith(prefix + "/")) ? prefix : null;
        }
    }

    /** A route's work: compute the reply from the state and the request. */
    public interface Handler {
        Reply handle(Call call) throws Exception;
    }

    private static final String STORE_PASSWORD = "stubserver";
    private static File keyStoreFile;

    private final List<Route> routes = new ArrayList<>();
    private final File root;
    private final AppStrings strings;
    private final State state;
    private SSLServerSocket server;
    private ExecutorService executor;

    public StubServer(File projectRoot) throws IOException {
        this.root = projectRoot;
        this.strings = new AppStrings(new File(projectRoot, "src/main/res/values"));
        this.state = new State(new File(projectRoot, "stubs/server/data"));
        register();
    }

    /** The project directory: system property stubserver.root, else the working directory. */
    public StubServer() throws IOException {
        this(new File(System.getProperty("stubserver.root", System.getProperty("user.dir"))));
    }

    private void register() {
        new EssStartHandler(this).register();
        new EssScheduleHandler(this).register();
        new EssRequestsHandler(this).register();
        new EssTimecardHandler(this).register();
        new SpStartHandler(this).register();
        SpFeedsHandler feeds = new SpFeedsHandler(this);
        feeds.register();
        new SpSearchHandler(this).register();
        new SpDocumentsHandler(this).register();
        new SpCalendarHandler(this).register();
        new SpStoreWorkHandler(this).register();
        SpFormsHandler forms = new SpFormsHandler(this);
        forms.register();
        feeds.fileSources.put("QUESTION_RESPONSE", forms::responseFile);
    }

    public State state() {
        return state;
    }

    public AppStrings strings() {
        return strings;
    }

    /** Starts listening on 127.0.0.1 at an ephemeral port; returns this. */
    public StubServer start() throws Exception {
        SSLContext context = SSLContext.getInstance("TLS");
        KeyStore keyStore = loadKeyStore();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, STORE_PASSWORD.toCharArray());
        // Explicit trust managers, so that starting the server does not fix the JVM's default ones.
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        server = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        executor = Executors.newCachedThreadPool();
        SSLServerSocket listening = server;
        ExecutorService pool = executor;
        pool.execute(() -> {
            try {
                while (true) {
                    Socket socket = listening.accept();
                    pool.execute(() -> connection(socket));
                }
            } catch (IOException | RuntimeException e) {
                // stopped
            }
        });
        return this;
    }

    public void stop() {
        if (server != null) {
            try {
                server.close();
            } catch (IOException e) {
                // closed already
            }
            executor.shutdownNow();
            server = null;
        }
    }

    /** https://127.0.0.1:PORT (no trailing slash). */
    public String baseUrl() {
        return "https://127.0.0.1:" + server.getLocalPort();
    }

    /** The ESS server URL a user types on the ESS settings screen (App URL). */
    public String essAppUrl() {
        return baseUrl() + Side.ESS_APP.prefix + "/";
    }

    /** The ESS RWS URL (settings screen's RWS field / DefaultRWSUrl). */
    public String rwsUrl() {
        return baseUrl() + Side.ESS_RWS.prefix + "/";
    }

    /** The StorePulse server URL (preference R.string.mwconfig_pref_server_url_key). */
    public String pulseUrl() {
        return baseUrl();
    }

    /** The document server URL (preference R.string.mwconfig_pref_doc_server_url_key). */
    public String docsUrl() {
        return baseUrl() + Side.DOCS.prefix;
    }

    // ---- certificate and trust ----

    /** Makes (once per JVM) a PKCS12 keystore holding a self-signed certificate for 127.0.0.1 and localhost. */
    private static synchronized KeyStore loadKeyStore() throws Exception {
        // One certificate a JVM, though each Robolectric sandbox loads this class anew: the JVM's
        // trust, once made, stays with the first keystore.
        String made = System.getProperty("stubserver.keystore");
        if (keyStoreFile == null && made != null && new File(made).isFile()) {
            keyStoreFile = new File(made);
        }
        if (keyStoreFile == null) {
            File dir = Files.createTempDirectory("stubserver").toFile();
            File file = new File(dir, "stub.p12");
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048",
                    "-dname", "CN=localhost", "-ext", "san=ip:127.0.0.1,dns:localhost", "-validity", "3650",
                    "-storetype", "PKCS12", "-keystore", file.getPath(),
                    "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD)
                    .redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed: " + out);
            }
            file.deleteOnExit();
            dir.deleteOnExit();
            keyStoreFile = file;
            System.setProperty("stubserver.keystore", file.getPath());
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            ks.load(in, STORE_PASSWORD.toCharArray());
        }
        return ks;
    }

    /**
     * Makes this JVM trust the stand-in's certificate: the javax.net.ssl.trustStore properties
     * (read by every default trust manager made afterwards, e.g. OkHttp's default TLS context)
     * and the default SSLContext / HttpsURLConnection factory. Call before the app's first HTTPS
     * call: Robolectric's Conscrypt provider builds its default trust manager once, from the JDK's
     * trust store at that moment. Apache httpclient in RwsHttpClient already accepts self-signed
     * certificates.
     */
    public static synchronized void trustCertificate() throws Exception {
        KeyStore ks = loadKeyStore();
        System.setProperty("javax.net.ssl.trustStore", keyStoreFile.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(context);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }

    // ---- routing ----

    private static final class Route {
        final Side side;
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(Side side, String method, Pattern pattern, Handler handler) {
            this.side = side;
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    /**
     * Adds a route. The path may hold "$$" placeholders (the app's R.string path form), each
     * matching one path segment handed to the handler as {@link Call#arg}; a query part is ignored
     * (query values arrive in {@link Call#param}); a trailing ".json"/".view" style extension is
     * accepted. method null matches any method.
     */
    public void route(Side side, String method, String path, Handler handler) {
        String p = path;
        int q = p.indexOf('?');
        if (q >= 0) {
            p = p.substring(0, q);
        }
        p = normalize(p);
        StringBuilder regex = new StringBuilder("^");
        String[] parts = p.split("\\$\\$", -1);
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                regex.append("([^/]*?)");
            }
            regex.append(Pattern.quote(parts[i]));
        }
        regex.append("(?:\\.(?:json|view|xml|pdf|jsp|do|rest))?$");
        routes.add(new Route(side, method, Pattern.compile(regex.toString()), handler));
    }

    /**
     * Adds a route whose path is the app's string resource {@code stringName}
     * (src/main/res/values). Returns false, and adds nothing, when no part has defined it yet.
     */
    public boolean routeString(Side side, String method, String stringName, Handler handler) {
        String value = strings.get(stringName);
        if (value == null || value.trim().isEmpty()) {
            System.err.println("stubserver: no path for R.string." + stringName + " yet");
            return false;
        }
        route(side, method, value.trim(), handler);
        return true;
    }

    /** "/a//b/" -> "/a/b"; always starts with "/". */
    static String normalize(String path) {
        String p = ("/" + path).replaceAll("/{2,}", "/");
        if (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    private static Side sideOf(String path) {
        for (Side side : Side.values()) {
            if (side.prefixOf(path) != null) {
                return side;
            }
        }
        return Side.PULSE;
    }

    // ---- HTTP/1.1 ----

    /** One client connection: its requests one after another, while the client keeps it open (idle at most 30 s). */
    private void connection(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            for (String line = readLine(in); line != null; line = readLine(in)) {
                int sp = line.indexOf(' ');
                int last = line.lastIndexOf(' ');
                if (sp < 0 || last <= sp) {
                    continue;
                }
                String method = line.substring(0, sp);
                Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
                    int colon = h.indexOf(':');
                    headers.computeIfAbsent(h.substring(0, colon).trim(), k -> new ArrayList<>())
                            .add(h.substring(colon + 1).replaceAll("^[ \t]+|[ \t]+$", ""));
                }
                String connection = String.valueOf(first(headers, "Connection"));
                boolean close = line.endsWith("HTTP/1.0") ? !connection.equalsIgnoreCase("keep-alive") : connection.equalsIgnoreCase("close");
                Reply reply = serve(method, line.substring(sp + 1, last), headers, readBody(in, headers), s.getLocalPort());
                byte[] body = reply.bytes != null ? reply.bytes : reply.body.getBytes(StandardCharsets.UTF_8);
                StringBuilder head = new StringBuilder("HTTP/1.1 " + reply.status + " " + reason(reply.status) + "\r\n");
                head.append("Content-Type: ").append(reply.contentType).append("\r\n");
                for (Map.Entry<String, String> h : reply.headers.entrySet()) {
                    head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
                }
                head.append("Content-Length: ").append(body.length).append(close ? "\r\nConnection: close" : "").append("\r\n\r\n");
                out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
                if (!method.equalsIgnoreCase("HEAD")) {
                    out.write(body);
                }
                out.flush();
                if (close) {
                    return;
                }
            }
        } catch (IOException | RuntimeException e) {
            // the client closed the connection, left it idle, or sent no HTTP
        }
    }

    /** A line up to LF, without its CR LF (ISO-8859-1, control characters kept); null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) {
                return null;
            }
            line.write(b);
        }
        String s = line.toString(StandardCharsets.ISO_8859_1);
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    /** The request body: chunked (its trailers skipped), Content-Length bytes, or none. */
    private static byte[] readBody(InputStream in, Map<String, List<String>> headers) throws IOException {
        if (String.valueOf(first(headers, "Transfer-Encoding")).toLowerCase().contains("chunked")) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int size; (size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) {
                body.write(in.readNBytes(size));
            }
            while (!readLine(in).isEmpty()) {
                // a trailer
            }
            return body.toByteArray();
        }
        String length = first(headers, "Content-Length");
        return length == null ? new byte[0] : in.readNBytes(Integer.parseInt(length.trim()));
    }

    /** A header's first value, or null. */
    static String first(Map<String, List<String>> headers, String name) {
        List<String> values = headers.get(name);
        return values == null ? null : values.get(0);
    }

    /** The reason phrase of the statuses the handlers reply with. */
    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            case 500: return "Internal Server Error";
            default: return "";
        }
    }

    /** The reply to one request (target: its path and query as sent). */
    private Reply serve(String method, String target, Map<String, List<String>> headers, byte[] bytes, int port) {
        Reply reply;
        try {
            int q = target.indexOf('?');
            String raw = q < 0 ? target : target.substring(0, q);
            String query = q < 0 ? null : target.substring(q + 1);
            // The ESS client appends "&secondaryToken=..." to the path when it has no query string.
            int amp = raw.indexOf('&');
            String extra = null;
            if (amp >= 0 && query == null) {
                extra = raw.substring(amp + 1);
                raw = raw.substring(0, amp);
            }
            String path = normalize(java.net.URLDecoder.decode(raw.replace("+", "%2B"), "UTF-8"));
            Side side = sideOf(path);
            String local = normalize(side == Side.PULSE ? path : path.substring(side.prefixOf(path).length()));
            Call call = new Call(method, query, headers, bytes, port, side, local, extra);
            reply = dispatch(call);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.text(500, "Server error: " + e);
        }
        return reply;
    }

    private Reply dispatch(Call call) throws Exception {
        boolean pathKnown = false;
        for (Route route : routes) {
            if (route.side != call.side) {
                continue;
            }
            Matcher m = route.pattern.matcher(call.path);
            if (!m.matches()) {
                continue;
            }
            pathKnown = true;
            if (route.method != null && !route.method.equalsIgnoreCase(call.method)) {
                continue;
            }
            List<String> args = new ArrayList<>();
            for (int i = 1; i <= m.groupCount(); i++) {
                args.add(m.group(i));
            }
            call.args = args;
            return route.handler.handle(call);
        }
        return pathKnown ? Reply.text(405, "Method not allowed") : Reply.text(404, "Not found: " + call.side + " " + call.path);
    }

    /** Runs the server until the process ends; prints the base URLs. */
    public static void main(String[] args) throws Exception {
        StubServer s = new StubServer().start();
        System.out.println("ESS App URL:      " + s.essAppUrl());
        System.out.println("ESS RWS URL:      " + s.rwsUrl());
        System.out.println("StorePulse URL:   " + s.pulseUrl());
        System.out.println("Document server:  " + s.docsUrl());
        System.out.println("Certificate keystore (PKCS12, password " + STORE_PASSWORD + "): " + keyStoreFile);
        Thread.currentThread().join();
    }
}
