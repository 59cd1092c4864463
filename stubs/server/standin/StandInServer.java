/*
 * Stand-in server for the app's back ends (REST portal, legacy JSON service, image and AA
 * servers), used by the Robolectric tests and runnable by itself. Plain JDK HttpServer on
 * 127.0.0.1. The app reaches a host through Util.hostUrl(host) = SERVER + host + "/", so the first
 * path segment names the host and the rest is that host's path.
 *
 * Start:   java -cp <classes>:gson-2.10.1.jar standin.StandInServer [port]   (default 18080)
 *          then run the app or tests with -Dnewaa.server=http://127.0.0.1:<port>/
 * In tests: StandInServer.ensureStarted() before any app class reads Util.
 *
 * Adding an area: one new *Routes class with a static register() calling route(...), plus one
 * line in registerAreas().
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

public final class StandInServer {
    public static final String PROPERTY = "newaa.server";

    public static final String PORTAL = "portal.vendor.example";
    public static final String AUTH = "ichannel.vendor.example";
    public static final String IMAGE = "image.vendor.example";
    public static final String AA = "aa.vendor.example";

    private static final List<Entry> sRoutes = new CopyOnWriteArrayList<>();
    private static HttpServer sServer;
    private static String sBase;
    private static boolean sAreasRegistered;

    private StandInServer() {
    }

    /**
     * Every area's routes; one line per *Routes class.
     */
    private static void registerAreas() {
        AccountRoutes.register();
        RegisterRoutes.register();
        ScanRoutes.register();
        NewsRoutes.register();
        RepairRoutes.register();
        ShopRoutes.register();
        PointRoutes.register();
        PbaRoutes.register();
        AaRoutes.register();
        UniversityRoutes.register();
        ProductRoutes.register();
        SalesRoutes.register();
        HomeRoutes.register();
    }

    /**
     * Returns the base "http://127.0.0.1:<port>/". Reuses a server this class loader started, or
     * one already listening at the "newaa.server" property; otherwise starts one on that
     * property's port, or on a free port when the property is absent, and sets the property.
     */
    public static synchronized String ensureStarted() {
        String configured = System.getProperty(PROPERTY);
        if (sServer != null) {
            return sBase;
        }
        int port = 0;
        if (configured != null && !configured.isEmpty()) {
            URI uri = URI.create(configured);
            port = uri.getPort();
            if (isListening(uri.getHost(), port)) {
                return configured;
            }
        }
        return start(port);
    }

    /**
     * Starts on the given port (0 = a free one), sets the "newaa.server" property and returns the
     * base URL.
     */
    public static synchronized String start(int port) {
        if (sServer != null) {
            return sBase;
        }
        if (!sAreasRegistered) {
            registerAreas();
            sAreasRegistered = true;
        }
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", StandInServer::dispatch);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin-http");
                t.setDaemon(true);
                return t;
            }));
            // the dispatcher thread takes the daemon flag of the thread that starts it, so the
            // server never keeps a JVM alive
            Thread starter = new Thread(server::start, "standin-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            sServer = server;
            sBase = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            System.setProperty(PROPERTY, sBase);
            return sBase;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("stand-in server cannot listen on port " + port, e);
        }
    }

    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sServer = null;
            sBase = null;
        }
    }

    /**
     * Registers a route. pathPattern is the path after the host, without leading "/", with
     * {name} for a path parameter, e.g. "company/{companyNo}/user".
     */
    public static void route(String host, String method, String pathPattern, Route route) {
        sRoutes.add(new Entry(host, method.toUpperCase(), split(pathPattern), route));
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        String base = start(port);
        System.out.println("stand-in server at " + base + " (hosts: " + PORTAL + ", " + AUTH + ", "
                + IMAGE + ", " + AA + ")");
        System.out.println("start the app with -D" + PROPERTY + "=" + base);
        new CountDownLatch(1).await();
    }

    private static boolean isListening(String host, int port) {
        if (port <= 0) {
            return false;
        }
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host == null ? "127.0.0.1" : host, port), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static List<String> split(String path) {
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        return parts;
    }

    private static void dispatch(HttpExchange hx) throws IOException {
        List<String> segments = split(hx.getRequestURI().getRawPath());
        String host = segments.isEmpty() ? "" : segments.get(0);
        List<String> rest = segments.isEmpty() ? segments : segments.subList(1, segments.size());
        String method = hx.getRequestMethod().toUpperCase();

        // the most literal matching pattern wins, so "company/user" beats "company/{no}"
        Entry best = null;
        Map<String, String> bestParams = null;
        for (Entry entry : sRoutes) {
            if (!entry.host.equals(host) || !entry.method.equals(method)) {
                continue;
            }
            Map<String, String> params = entry.match(rest);
            if (params != null && (best == null || entry.literals > best.literals)) {
                best = entry;
                bestParams = params;
            }
        }

        Exchange ex = new Exchange(hx, host, String.join("/", rest), bestParams == null ? new HashMap<>() : bestParams);
        try {
            if (best == null) {
                log(hx, 404);
                ex.error(404, 404, "no stand-in route for " + method + " " + hx.getRequestURI().getPath());
                return;
            }
            // one request at a time works on the state
            synchronized (State.get()) {
                best.route.handle(ex);
            }
            if (!ex.isReplied()) {
                ex.error(500, 500, "route gave no reply");
            }
            log(hx, ex.status());
        } catch (Exception e) {
            e.printStackTrace();
            if (!ex.isReplied()) {
                ex.error(500, 500, String.valueOf(e));
            }
        } finally {
            hx.close();
        }
    }

    private static void log(HttpExchange hx, int status) {
        if (!"false".equals(System.getProperty("newaa.server.log"))) {
            System.err.println("[stand-in] " + hx.getRequestMethod() + " " + hx.getRequestURI() + " -> " + status);
        }
    }

    private static final class Entry {
        final String host;
        final String method;
        final List<String> pattern;
        final Route route;
        final int literals;

        Entry(String host, String method, List<String> pattern, Route route) {
            this.host = host;
            this.method = method;
            this.pattern = pattern;
            this.route = route;
            int count = 0;
            for (String part : pattern) {
                if (!isParam(part)) {
                    count++;
                }
            }
            this.literals = count;
        }

        private static boolean isParam(String part) {
            return part.startsWith("{") && part.endsWith("}");
        }

        Map<String, String> match(List<String> path) {
            if (path.size() != pattern.size()) {
                return null;
            }
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < pattern.size(); i++) {
                String part = pattern.get(i);
                String value = Exchange.decodePath(path.get(i));
                if (isParam(part)) {
                    params.put(part.substring(1, part.length() - 1), value);
                } else if (!part.equals(value)) {
                    return null;
                }
            }
            return params;
        }
    }
}
