/*
 * STAND-IN: the app's backend (gateway, identity-auth service, portal photo-check forwarder), which cannot be had
 * here. A small HTTP server on 127.0.0.1 whose state lives in memory, seeded from stubs/server/data.json. Every
 * answer is computed from the request and that state. Each area registers its routes in its own class (see AREAS).
 * Conventions: a path ending in ".do" needs the session cookie that login sets (else 401 {"errcode":-1,...});
 * errors answer {"errcode": n, "msg": "..."}; business codes lie in -9..9.
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubserver.StubServer [-Dexec.args=PORT]
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    public static final ObjectMapper JSON = new ObjectMapper();
    public static final String SESSION_COOKIE = "SESSIONID";

    /** The areas whose routes the server serves; each adds its routes with {@link #route}. */
    private static final List<Consumer<StubServer>> AREAS = List.of(
            AccountApi::register,
            PortalApi::register,
            InsuranceApi::register,
            EcardApi::register,
            OrderScanApi::register,
            IdentityAuthApi::register,
            HomeApi::register,
            HrssApi::register
    );

    /** A route's handler. */
    public interface Handler {
        Resp handle(Req req) throws Exception;
    }

    private static final class Route {
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final Handler handler;

        Route(String template, Handler handler) {
            this.handler = handler;
            Matcher m = Pattern.compile("\\{([^}]+)}").matcher(template);
            StringBuilder regex = new StringBuilder();
            int last = 0;
            while (m.find()) {
                regex.append(Pattern.quote(template.substring(last, m.start()))).append("([^/]+?)");
                names.add(m.group(1));
                last = m.end();
            }
            regex.append(Pattern.quote(template.substring(last)));
            this.pattern = Pattern.compile(regex.toString());
        }
    }

    /** The in-memory state, seeded from the data file; handlers synchronize on it when they change it. */
    public final ObjectNode data;
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;

    public StubServer(Path dataFile) throws IOException {
        this.data = (ObjectNode) JSON.readTree(Files.readAllBytes(dataFile));
        for (Consumer<StubServer> area : AREAS) {
            area.accept(this);
        }
    }

    /** Starts a server on 127.0.0.1:port (0: any free port) with the default data file. */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(defaultDataFile());
        server.listen(port);
        return server;
    }

    public static Path defaultDataFile() {
        return Paths.get("stubs/server/data.json");
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("stub server on " + server.baseUrl());
    }

    public void listen(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    /** Adds a route: a path template such as "/page/v1.0/home/{cityid}.action" (any method). */
    public void route(String template, Handler handler) {
        routes.add(new Route(template, handler));
    }

    /** Opens a session for an account; the answer's Set-Cookie carries it. */
    public String newSession(String account) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder id = new StringBuilder();
        for (byte x : b) {
            id.append(String.format("%02x", x));
        }
        sessions.put(id.toString(), account);
        return id.toString();
    }

    private void serve(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            resp = dispatch(ex);
        } catch (Exception e) {
            resp = Resp.error(500, 9, "服务器内部错误: " + e);
        }
        byte[] body = resp.body == null ? new byte[0] : resp.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", resp.contentType);
        for (Map.Entry<String, String> h : resp.headers.entrySet()) {
            ex.getResponseHeaders().add(h.getKey(), h.getValue());
        }
        ex.sendResponseHeaders(resp.status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    private Resp dispatch(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getRawPath();
        Req req = new Req(ex, readAll(ex.getRequestBody()));
        String sid = req.cookie(SESSION_COOKIE);
        req.account = sid == null ? null : sessions.get(sid);
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(path);
            if (m.matches()) {
                for (int i = 0; i < route.names.size(); i++) {
                    req.path.put(route.names.get(i), URLDecoder.decode(m.group(i + 1), "UTF-8"));
                }
                if (path.endsWith(".do") && req.account == null) {
                    return Resp.error(401, -1, "未登录或登录已超时，请重新登录");
                }
                return route.handler.handle(req);
            }
        }
        return Resp.error(404, 404, "no such path: " + path);
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    /** A request: path parameters, query and form fields, headers, body, and the session's account (or null). */
    public static final class Req {
        public final String method;
        public final Map<String, String> path = new LinkedHashMap<>();
        public final Map<String, String> query = new LinkedHashMap<>();
        public final String body;
        public String account;
        private final HttpExchange ex;

        Req(HttpExchange ex, String body) throws IOException {
            this.ex = ex;
            this.method = ex.getRequestMethod();
            this.body = body;
            parseForm(ex.getRequestURI().getRawQuery(), query);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(body, query);
            }
        }

        private static void parseForm(String s, Map<String, String> into) throws IOException {
            if (s == null || s.isEmpty()) {
                return;
            }
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            }
        }

        public String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        public String cookie(String name) {
            List<String> all = ex.getRequestHeaders().get("Cookie");
            if (all == null) {
                return null;
            }
            for (String line : all) {
                for (String part : line.split(";")) {
                    String[] kv = part.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(name)) {
                        return kv[1];
                    }
                }
            }
            return null;
        }

        /** The body as JSON (an empty object when there is none). */
        public JsonNode json() throws IOException {
            return body == null || body.isEmpty() ? JSON.createObjectNode() : JSON.readTree(body);
        }
    }

    /** An answer. */
    public static final class Resp {
        public final int status;
        public final String body;
        public final String contentType;
        public final Map<String, String> headers = new LinkedHashMap<>();

        private Resp(int status, String body, String contentType) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
        }

        public static Resp json(Object value) throws IOException {
            return new Resp(200, value == null ? "" : JSON.writeValueAsString(value), "application/json; charset=utf-8");
        }

        public static Resp text(String text) {
            return new Resp(200, text, "text/plain; charset=utf-8");
        }

        public static Resp html(String html) {
            return new Resp(200, html, "text/html; charset=utf-8");
        }

        /** An error: HTTP status and the body {"errcode": code, "msg": msg}. */
        public static Resp error(int status, int errcode, String msg) {
            ObjectNode node = JSON.createObjectNode().put("errcode", errcode).put("msg", msg);
            return new Resp(status, node.toString(), "application/json; charset=utf-8");
        }

        public Resp header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }
}
