// Stand-in for the app's HTTP API server: serves the API under http://127.0.0.1:<port>/api/ and the
// image paths it hands out as plain placeholder PNGs, with its data kept in memory (ApiStore).
package api;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

public final class ApiServer {

    private static final int[] COLOURS = {0xE57373, 0x64B5F6, 0x81C784, 0xFFB74D, 0xBA68C8, 0x4DB6AC, 0xF06292, 0x90A4AE};

    private final ObjectMapper mapper = new ObjectMapper();
    private final Map<String, byte[]> pngs = new ConcurrentHashMap<String, byte[]>();
    private volatile ApiStore store;
    private volatile boolean down;
    private final HttpServer server;
    private final ExecutorService executor;

    private ApiServer(int port) throws IOException {
        reset();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "api-server");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/api/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                handleApi(exchange);
            }
        });
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                handleImage(exchange);
            }
        });
        server.start();
    }

    /** Starts a server with fresh seed data on 127.0.0.1; port 0 picks a free port. */
    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    /** Drops every change and starts again from the seed data, and is up again. */
    public void reset() throws IOException {
        down = false;
        InputStream seed = ApiServer.class.getClassLoader().getResourceAsStream("api/seed.json");
        if (seed == null) {
            throw new IOException("api/seed.json is not on the classpath");
        }
        try {
            store = new ApiStore(seed);
        } finally {
            seed.close();
        }
    }

    /** While down, every API request is answered 503 with no body, as by a server out of service. */
    public void setDown(boolean down) {
        this.down = down;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        ApiServer api = start(args.length > 0 ? Integer.parseInt(args[0]) : 8086);
        System.out.println("http://127.0.0.1:" + api.getPort() + "/api/");
    }

    // ---- API ---------------------------------------------------------------------------------

    private void handleApi(HttpExchange exchange) throws IOException {
        if (down) {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
            return;
        }
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        String[] seg = path.isEmpty() ? new String[0] : path.split("/");
        // The user endpoints and the coupon lists read errors as field -> messages maps.
        boolean mapErrors = seg.length >= 2 && seg[0].equals("users") && !seg[1].equals("login")
                && !seg[1].equals("reset_password") || seg.length >= 1 && seg[0].equals("user_coupons");
        try {
            Map<String, String> params = params(exchange);
            String method = exchange.getRequestMethod().toUpperCase();
            if (method.equals("POST") && params.get("_method") != null) {
                method = params.get("_method").toUpperCase();
            }
            int status = method.equals("POST") && (path.equals("users") || path.equals("special_orders")
                    || seg.length == 3 && seg[2].equals("comments")) ? 201 : 200;
            send(exchange, status, route(exchange, method, seg, params));
        } catch (ApiStore.ApiException e) {
            send(exchange, e.status, error(e.getMessage(), e.field, mapErrors));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, error("服务器错误：" + e, "base", mapErrors));
        }
    }

    private JsonNode route(HttpExchange exchange, String method, String[] seg, Map<String, String> p) {
        boolean get = method.equals("GET");
        int n = seg.length;
        String head = n > 0 ? seg[0] : "";
        if (head.equals("users")) {
            if (n == 1 && method.equals("POST")) {
                return store.register(p);
            } else if (n == 2 && seg[1].equals("login") && method.equals("POST")) {
                return store.login(p);
            } else if (n == 2 && seg[1].equals("reset_password") && method.equals("POST")) {
                return store.resetPassword(p);
            } else if (n == 2 && get) {
                return store.showUser(caller(exchange, p), seg[1]);
            } else if (n == 2 && method.equals("PUT")) {
                return store.updatePassword(caller(exchange, p), seg[1], p);
            }
        } else if (head.equals("categories") && get) {
            if (n == 1) {
                return store.categories();
            } else if (n == 2 && seg[1].equals("districts")) {
                return store.districts();
            }
        } else if (head.equals("discounts")) {
            if (n == 1 && get) {
                return store.discounts(p);
            } else if (n == 2 && seg[1].equals("my") && get) {
                return store.myFavorites(caller(exchange, p), p);
            } else if (n == 2 && get) {
                return store.discountDetail(seg[1], p, optionalCaller(exchange, p));
            } else if (n == 3 && seg[2].equals("comments")) {
                return get ? store.comments(seg[1], p) : store.newComment(caller(exchange, p), seg[1], p);
            } else if (n == 3 && seg[2].equals("click") && !get) {
                return store.clickDiscount(seg[1]);
            } else if (n == 3 && seg[2].equals("favorite") && !get) {
                return store.favorite(caller(exchange, p), seg[1]);
            } else if (n == 3 && seg[2].equals("cancel_favorite") && !get) {
                return store.cancelFavorite(caller(exchange, p), seg[1]);
            }
        } else if (head.equals("specials") && get) {
            if (n == 1) {
                return store.specials(p);
            } else if (n == 2) {
                return store.special(seg[1], p);
            }
        } else if (head.equals("special_orders")) {
            if (n == 1) {
                return get ? store.orders(caller(exchange, p), p) : store.createOrder(caller(exchange, p), p);
            } else if (n == 3 && !get && seg[2].equals("pay")) {
                return store.pay(caller(exchange, p), seg[1]);
            } else if (n == 3 && !get && seg[2].equals("use")) {
                return store.use(caller(exchange, p), seg[1], p);
            } else if (n == 3 && !get && seg[2].equals("draw")) {
                return store.draw(caller(exchange, p), seg[1], p);
            }
        } else if (head.equals("promotions")) {
            if (n == 1 && get) {
                return store.promotions(p);
            } else if (n == 2 && get) {
                return store.promotion(seg[1]);
            } else if (n == 3 && seg[2].equals("click") && !get) {
                return store.clickPromotion(seg[1]);
            }
        } else if (head.equals("user_coupons") && n == 1 && get) {
            return store.userCoupons(caller(exchange, p), p);
        }
        throw new ApiStore.ApiException(404, "base", "没有这个接口：" + method + " /api/" + String.join("/", seg));
    }

    /** The owner of the "token" parameter when one is sent, else of the X-Token header. */
    private ObjectNode optionalCaller(HttpExchange exchange, Map<String, String> p) {
        String token = p.get("token");
        if (token == null || token.isEmpty()) {
            token = exchange.getRequestHeaders().getFirst("X-Token");
        }
        return store.userForToken(token);
    }

    private ObjectNode caller(HttpExchange exchange, Map<String, String> p) {
        ObjectNode user = optionalCaller(exchange, p);
        if (user == null) {
            throw new ApiStore.ApiException(401, "token", "请先登录");
        }
        return user;
    }

    /** Query and form fields together; a form field wins over a query field of the same name. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        parseForm(exchange.getRequestURI().getRawQuery(), p);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buf = new byte[4096];
        for (int r; (r = in.read(buf)) > 0; ) {
            body.write(buf, 0, r);
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (body.size() > 0 && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
            parseForm(new String(body.toByteArray(), StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                throw new ApiStore.ApiException(400, "base", "参数编码不正确");
            }
        }
    }

    private ObjectNode error(String message, String field, boolean mapErrors) {
        ObjectNode body = mapper.createObjectNode();
        body.put("result", false);
        body.put("message", message);
        if (mapErrors) {
            body.putArray("errors").addObject().putArray(field).add(message);
        } else {
            body.putArray("errors").add(message);
        }
        return body;
    }

    private void send(HttpExchange exchange, int status, JsonNode body) throws IOException {
        byte[] bytes = mapper.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    // ---- images ------------------------------------------------------------------------------

    private void handleImage(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (!store.isImage(path) || !method.equals("GET")) {
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] png = pngs.get(path);
        if (png == null) {
            png = solidPng(path.contains("thumb") ? 120 : 320, path.contains("thumb") ? 90 : 240,
                    COLOURS[Math.abs(path.hashCode() % COLOURS.length)]);
            pngs.put(path, png);
        }
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.length);
        OutputStream out = exchange.getResponseBody();
        out.write(png);
        out.close();
    }

    /** A width x height PNG of one RGB colour. */
    static byte[] solidPng(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(pixels, new Deflater(Deflater.BEST_COMPRESSION));
        byte[] row = new byte[1 + width * 3];
        for (int x = 0; x < width; x++) {
            row[1 + x * 3] = (byte) (rgb >> 16);
            row[2 + x * 3] = (byte) (rgb >> 8);
            row[3 + x * 3] = (byte) rgb;
        }
        for (int y = 0; y < height; y++) {
            z.write(row);
        }
        z.close();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
