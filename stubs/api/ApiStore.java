// Stand-in for the app's HTTP API server: the in-memory data (loaded from api/seed.json) and the
// rules behind each endpoint that ApiServer routes.
package api;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ApiStore {

    static final int PAGE_SIZE = 10;
    static final int PREVIEW_SIZE = 2;

    /** A refused request: HTTP status, the message, and the form field it concerns. */
    static class ApiException extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final String field;

        ApiException(int status, String field, String message) {
            super(message);
            this.status = status;
            this.field = field;
        }
    }

    private static final TimeZone CHINA = TimeZone.getTimeZone("GMT+08:00");
    private static final Pattern OFFSET = Pattern.compile("([+-]?\\d+)([mhd])");
    private static final Set<String> TIME_KEYS = set("created_at", "paid_at", "used_at", "draw_at",
            "cash_at", "canceled_at", "expired_at", "refunded_at");
    private static final Set<String> DATE_KEYS = set("start_date", "end_date", "start_validity",
            "end_validity", "date");
    private static final Set<String> IMAGE_KEYS = set("image_thumb", "image_medium", "image_large",
            "image_iphone", "image_original", "image_url", "image");
    private static final String[] ORDER_TIMES = {"created_at", "paid_at", "used_at", "draw_at",
            "cash_at", "canceled_at", "expired_at", "refunded_at"};

    private final JsonNodeFactory nodes = JsonNodeFactory.instance;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Map<Long, ObjectNode>> tables = new LinkedHashMap<String, Map<Long, ObjectNode>>();
    private final Set<String> imagePaths = new HashSet<String>();
    private long prizeCouponId;

    ApiStore(InputStream seed) throws IOException {
        JsonNode root = new ObjectMapper().readTree(seed);
        long now = System.currentTimeMillis();
        for (String name : new String[]{"users", "categories", "districts", "merchants", "shops",
                "discounts", "comments", "favorites", "subjects", "promotions", "specials", "orders",
                "coupons", "user_coupons"}) {
            Map<Long, ObjectNode> table = new LinkedHashMap<Long, ObjectNode>();
            for (JsonNode row : root.path(name)) {
                ObjectNode copy = row.deepCopy();
                resolve(copy, now);
                table.put(copy.path("id").asLong(), copy);
            }
            tables.put(name, table);
        }
        for (ObjectNode user : table("users").values()) {
            user.put("password_hash", hash(user.path("password").asText()));
            user.remove("password");
        }
        for (ObjectNode order : table("orders").values()) {
            if (!order.hasNonNull("order_number")) {
                order.put("order_number", orderNumber(order));
            }
        }
        prizeCouponId = root.path("prize_coupon_id").asLong();
    }

    /** Turns the seed's relative times and dates into absolute values and notes image paths. */
    private void resolve(ObjectNode row, long now) {
        Iterator<Map.Entry<String, JsonNode>> it = row.fields();
        List<String> keys = new ArrayList<String>();
        while (it.hasNext()) {
            keys.add(it.next().getKey());
        }
        for (String key : keys) {
            JsonNode value = row.get(key);
            if (TIME_KEYS.contains(key) && value.isTextual()) {
                row.put(key, timestamp(now + offsetMillis(value.asText())));
            } else if (DATE_KEYS.contains(key) && value.isTextual()) {
                row.put(key, day(offsetDays(value.asText())));
            } else if (key.equals("sale_days")) {
                ArrayNode days = nodes.arrayNode();
                for (JsonNode d : value) {
                    days.add(day(offsetDays(d.asText())));
                }
                row.set(key, days);
            } else if (key.equals("sold")) {
                ObjectNode sold = nodes.objectNode();
                Iterator<Map.Entry<String, JsonNode>> s = value.fields();
                while (s.hasNext()) {
                    Map.Entry<String, JsonNode> e = s.next();
                    sold.put(day(offsetDays(e.getKey())), e.getValue().asInt());
                }
                row.set(key, sold);
            } else if (IMAGE_KEYS.contains(key) && value.isTextual()) {
                imagePaths.add(value.asText());
            } else if (value.isArray()) {
                for (JsonNode item : value) {
                    if (item.isObject()) {
                        resolve((ObjectNode) item, now);
                    }
                }
            }
        }
    }

    boolean isImage(String path) {
        return imagePaths.contains(path);
    }

    // ---- users -------------------------------------------------------------------------------

    synchronized ObjectNode userForToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (ObjectNode user : table("users").values()) {
            if (token.equals(user.path("token").asText())) {
                return user;
            }
        }
        return null;
    }

    synchronized JsonNode register(Map<String, String> p) {
        String login = required(p, "login", "请输入手机号");
        String password = required(p, "password", "请输入密码");
        if (!login.matches("1\\d{10}")) {
            throw new ApiException(422, "login", "手机号格式不正确");
        }
        if (findByLogin(login) != null) {
            throw new ApiException(422, "login", "手机号已被使用");
        }
        checkPassword(password);
        String confirmation = p.get("password_confirmation");
        if (confirmation != null && !confirmation.equals(password)) {
            throw new ApiException(422, "password_confirmation", "两次输入的密码不一致");
        }
        ObjectNode user = nodes.objectNode();
        user.put("id", nextId("users"));
        user.put("login", login);
        user.put("nickname", login);
        user.put("token", newToken());
        user.put("created_at", timestamp(System.currentTimeMillis()));
        user.put("password_hash", hash(password));
        table("users").put(user.get("id").asLong(), user);
        return userJson(user, true);
    }

    synchronized JsonNode login(Map<String, String> p) {
        String login = p.get("login") == null ? "" : p.get("login").trim();
        String password = p.get("password");
        if (login.isEmpty() || password == null || password.isEmpty()) {
            throw new ApiException(422, "login", "请输入手机号和密码");
        }
        ObjectNode user = findByLogin(login);
        if (user == null || !hash(password).equals(user.path("password_hash").asText())) {
            throw new ApiException(401, "login", "用户名或密码错误");
        }
        return userJson(user, true);
    }

    /** Sets a new random password; the message a real server would text is printed instead. */
    synchronized JsonNode resetPassword(Map<String, String> p) {
        String login = required(p, "mobile", "请输入手机号");
        ObjectNode user = findByLogin(login);
        if (user == null) {
            throw new ApiException(404, "mobile", "该手机号未注册");
        }
        String password = String.format("%06d", random.nextInt(1000000));
        user.put("password_hash", hash(password));
        System.out.println("[api] SMS to " + login + ": 您的新密码是 " + password);
        return message("新密码已发送到您的手机");
    }

    synchronized JsonNode showUser(ObjectNode caller, String id) {
        return userJson(ownUser(caller, id), false);
    }

    synchronized JsonNode updatePassword(ObjectNode caller, String id, Map<String, String> p) {
        ObjectNode user = ownUser(caller, id);
        String current = p.get("current_password");
        if (current == null || !hash(current).equals(user.path("password_hash").asText())) {
            throw new ApiException(422, "current_password", "当前密码错误");
        }
        String password = required(p, "password", "请输入新密码");
        checkPassword(password);
        user.put("password_hash", hash(password));
        return userJson(user, false);
    }

    private ObjectNode ownUser(ObjectNode caller, String id) {
        ObjectNode user = find("users", id, "用户不存在");
        if (user != caller) {
            throw new ApiException(403, "token", "无权访问该用户");
        }
        return user;
    }

    private ObjectNode findByLogin(String login) {
        for (ObjectNode user : table("users").values()) {
            if (login.equals(user.path("login").asText())) {
                return user;
            }
        }
        return null;
    }

    private void checkPassword(String password) {
        if (password.length() < 6) {
            throw new ApiException(422, "password", "密码至少6位");
        }
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private ObjectNode userJson(ObjectNode user, boolean withToken) {
        long uid = user.path("id").asLong();
        String login = user.path("login").asText();
        ObjectNode json = nodes.objectNode();
        json.put("id", uid);
        if (withToken) {
            json.put("token", user.path("token").asText());
        }
        json.put("display_name", login);
        json.put("nickname", user.path("nickname").asText(login));
        json.put("safe_name", safeName(login));
        int used = 0, unused = 0, favorites = 0, orders = 0, undraw = 0, drawn = 0;
        for (ObjectNode c : table("user_coupons").values()) {
            if (c.path("user_id").asLong() == uid) {
                if (c.path("status").asInt() == 0) {
                    unused++;
                } else {
                    used++;
                }
            }
        }
        for (ObjectNode f : table("favorites").values()) {
            if (f.path("user_id").asLong() == uid) {
                favorites++;
            }
        }
        for (ObjectNode o : table("orders").values()) {
            if (o.path("user_id").asLong() == uid) {
                orders++;
                if (inGenre(o, "undraw")) {
                    undraw++;
                }
                if (has(o, "draw_at")) {
                    drawn++;
                }
            }
        }
        json.put("used_coupon_count", used);
        json.put("unused_coupon_count", unused);
        json.put("discount_favorite_count", favorites);
        json.put("order_count", orders);
        json.put("order_undraw_count", undraw);
        json.put("order_draw_count", drawn);
        return json;
    }

    private static String safeName(String login) {
        return login.length() >= 7 ? login.substring(0, 3) + "****" + login.substring(login.length() - 4) : login;
    }

    // ---- categories --------------------------------------------------------------------------

    synchronized JsonNode categories() {
        return idNames("categories");
    }

    synchronized JsonNode districts() {
        return idNames("districts");
    }

    private ArrayNode idNames(String name) {
        ArrayNode list = nodes.arrayNode();
        for (ObjectNode row : table(name).values()) {
            list.add(nodes.objectNode().put("id", row.path("id").asLong()).put("name", row.path("name").asText()));
        }
        return list;
    }

    // ---- discounts ---------------------------------------------------------------------------

    /**
     * The list: category, district and merchant filters, an excluded id (a merchant's other
     * discounts), sort and page.
     */
    synchronized JsonNode discounts(Map<String, String> p) {
        final Long category = optLong(p, "category_id");
        final Long district = optLong(p, "district_id");
        final Long merchant = optLong(p, "merchant_id");
        final Long except = optLong(p, "except_id");
        List<ObjectNode> found = new ArrayList<ObjectNode>();
        for (ObjectNode d : table("discounts").values()) {
            if ((category == null || d.path("category_id").asLong() == category)
                    && (district == null || d.path("district_id").asLong() == district)
                    && (merchant == null || d.path("merchant_id").asLong() == merchant)
                    && (except == null || d.path("id").asLong() != except)) {
                found.add(d);
            }
        }
        String sort = p.get("sort") == null ? "time" : p.get("sort");
        final double lat = optDouble(p, "lat");
        final double lng = optDouble(p, "lng");
        if (sort.equals("click")) {
            Collections.sort(found, new Comparator<ObjectNode>() {
                public int compare(ObjectNode a, ObjectNode b) {
                    int c = Integer.compare(b.path("clicks").asInt(), a.path("clicks").asInt());
                    return c != 0 ? c : newestFirst(a, b);
                }
            });
        } else if (sort.equals("distance") && lat != 0 && lng != 0) {
            Collections.sort(found, new Comparator<ObjectNode>() {
                public int compare(ObjectNode a, ObjectNode b) {
                    int c = Integer.compare(nearest(a, lat, lng), nearest(b, lat, lng));
                    return c != 0 ? c : newestFirst(a, b);
                }
            });
        } else if (sort.equals("time") || sort.equals("distance")) {
            Collections.sort(found, NEWEST_FIRST);
        } else {
            throw new ApiException(422, "sort", "不支持的排序方式：" + sort);
        }
        ArrayNode list = nodes.arrayNode();
        for (ObjectNode d : page(found, p)) {
            list.add(discountJson(d));
        }
        return list;
    }

    synchronized JsonNode discountDetail(String id, Map<String, String> p, ObjectNode caller) {
        ObjectNode d = find("discounts", id, "特惠不存在");
        long did = d.path("id").asLong();
        ObjectNode json = discountJson(d);
        int limit = p.get("limit") == null || p.get("limit").isEmpty() ? PREVIEW_SIZE : parseInt(p.get("limit"), "limit");
        if (limit < 0) {
            throw new ApiException(422, "limit", "参数limit不正确：" + limit);
        }
        boolean favorite = caller != null && findFavorite(caller, did) != null;
        json.put("is_favorite", favorite);
        List<ObjectNode> comments = commentsOf(did);
        List<ObjectNode> more = otherDiscounts(d);
        json.put("comments_count", comments.size());
        json.put("more_discounts_count", more.size());
        json.set("shops", shopsJson(d.path("shop_ids"), optDouble(p, "lat"), optDouble(p, "lng")));
        ArrayNode commentList = json.putArray("comments");
        for (ObjectNode c : comments.subList(0, Math.min(limit, comments.size()))) {
            commentList.add(commentJson(c));
        }
        ArrayNode moreList = json.putArray("more_discounts");
        for (ObjectNode m : more.subList(0, Math.min(limit, more.size()))) {
            moreList.add(discountJson(m));
        }
        json.set("pictures", d.path("pictures").isArray() ? d.get("pictures").deepCopy() : nodes.arrayNode());
        return json;
    }

    synchronized JsonNode clickDiscount(String id) {
        ObjectNode d = find("discounts", id, "特惠不存在");
        d.put("clicks", d.path("clicks").asInt() + 1);
        return discountJson(d);
    }

    synchronized JsonNode favorite(ObjectNode caller, String id) {
        ObjectNode d = find("discounts", id, "特惠不存在");
        ObjectNode fav = findFavorite(caller, d.path("id").asLong());
        if (fav == null) {
            fav = nodes.objectNode();
            fav.put("id", nextId("favorites"));
            fav.put("user_id", caller.path("id").asLong());
            fav.put("discount_id", d.path("id").asLong());
            fav.put("created_at", timestamp(System.currentTimeMillis()));
            table("favorites").put(fav.path("id").asLong(), fav);
        }
        return favoriteJson(fav);
    }

    synchronized JsonNode cancelFavorite(ObjectNode caller, String id) {
        ObjectNode d = find("discounts", id, "特惠不存在");
        ObjectNode fav = findFavorite(caller, d.path("id").asLong());
        if (fav != null) {
            table("favorites").remove(fav.path("id").asLong());
        }
        return message("已取消收藏");
    }

    synchronized JsonNode myFavorites(ObjectNode caller, Map<String, String> p) {
        List<ObjectNode> mine = new ArrayList<ObjectNode>();
        for (ObjectNode f : table("favorites").values()) {
            if (f.path("user_id").asLong() == caller.path("id").asLong()) {
                mine.add(f);
            }
        }
        Collections.sort(mine, NEWEST_FIRST);
        ArrayNode list = nodes.arrayNode();
        for (ObjectNode f : page(mine, p)) {
            list.add(favoriteJson(f));
        }
        return list;
    }

    synchronized JsonNode comments(String id, Map<String, String> p) {
        ObjectNode d = find("discounts", id, "特惠不存在");
        ArrayNode list = nodes.arrayNode();
        for (ObjectNode c : page(commentsOf(d.path("id").asLong()), p)) {
            list.add(commentJson(c));
        }
        return list;
    }

    synchronized JsonNode newComment(ObjectNode caller, String id, Map<String, String> p) {
        ObjectNode d = find("discounts", id, "特惠不存在");
        String content = p.get("content") == null ? "" : p.get("content").trim();
        if (content.isEmpty()) {
            throw new ApiException(422, "content", "评论内容不能为空");
        }
        ObjectNode c = nodes.objectNode();
        c.put("id", nextId("comments"));
        c.put("discount_id", d.path("id").asLong());
        c.put("user_id", caller.path("id").asLong());
        c.put("content", content);
        c.put("created_at", timestamp(System.currentTimeMillis()));
        table("comments").put(c.path("id").asLong(), c);
        return commentJson(c);
    }

    private List<ObjectNode> otherDiscounts(ObjectNode discount) {
        List<ObjectNode> more = new ArrayList<ObjectNode>();
        for (ObjectNode d : table("discounts").values()) {
            if (d != discount && d.path("merchant_id").asLong() == discount.path("merchant_id").asLong()) {
                more.add(d);
            }
        }
        Collections.sort(more, NEWEST_FIRST);
        return more;
    }

    private List<ObjectNode> commentsOf(long discountId) {
        List<ObjectNode> list = new ArrayList<ObjectNode>();
        for (ObjectNode c : table("comments").values()) {
            if (c.path("discount_id").asLong() == discountId) {
                list.add(c);
            }
        }
        Collections.sort(list, NEWEST_FIRST);
        return list;
    }

    private ObjectNode findFavorite(ObjectNode user, long discountId) {
        for (ObjectNode f : table("favorites").values()) {
            if (f.path("user_id").asLong() == user.path("id").asLong()
                    && f.path("discount_id").asLong() == discountId) {
                return f;
            }
        }
        return null;
    }

    private ObjectNode discountJson(ObjectNode d) {
        ObjectNode json = pick(d, "id", "merchant_id", "category_id", "district_id", "title", "intro",
                "content", "start_date", "end_date", "created_at", "clicks", "image_thumb");
        ObjectNode merchant = table("merchants").get(d.path("merchant_id").asLong());
        json.set("merchant", pick(merchant, "id", "name"));
        return json;
    }

    private ObjectNode commentJson(ObjectNode c) {
        ObjectNode json = pick(c, "id", "content", "created_at");
        ObjectNode user = table("users").get(c.path("user_id").asLong());
        String login = user.path("login").asText();
        json.set("user", nodes.objectNode().put("id", user.path("id").asLong())
                .put("nickname", user.path("nickname").asText(login)).put("safe_name", safeName(login)));
        return json;
    }

    private ObjectNode favoriteJson(ObjectNode f) {
        ObjectNode json = pick(f, "id", "created_at");
        json.set("discount", discountJson(table("discounts").get(f.path("discount_id").asLong())));
        return json;
    }

    private int nearest(ObjectNode d, double lat, double lng) {
        int best = Integer.MAX_VALUE;
        for (JsonNode sid : d.path("shop_ids")) {
            ObjectNode s = table("shops").get(sid.asLong());
            best = Math.min(best, distance(lat, lng, s.path("lat").asDouble(), s.path("lng").asDouble()));
        }
        return best;
    }

    // ---- shops -------------------------------------------------------------------------------

    /** The shops of the given ids, nearest first with their distance when a position is given. */
    private ArrayNode shopsJson(JsonNode ids, final double lat, final double lng) {
        List<ObjectNode> shops = new ArrayList<ObjectNode>();
        for (JsonNode sid : ids) {
            ObjectNode s = table("shops").get(sid.asLong());
            ObjectNode json = pick(s, "id", "name", "addr", "tel", "lat", "lng");
            boolean located = lat != 0 && lng != 0;
            json.put("dist", located ? distance(lat, lng, s.path("lat").asDouble(), s.path("lng").asDouble()) : 0);
            shops.add(json);
        }
        if (lat != 0 && lng != 0) {
            Collections.sort(shops, new Comparator<ObjectNode>() {
                public int compare(ObjectNode a, ObjectNode b) {
                    return Integer.compare(a.path("dist").asInt(), b.path("dist").asInt());
                }
            });
        }
        ArrayNode list = nodes.arrayNode();
        list.addAll(shops);
        return list;
    }

    /** Great-circle distance in whole metres. */
    private static int distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return (int) Math.round(2 * r * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }

    // ---- specials and orders -----------------------------------------------------------------

    synchronized JsonNode specials(Map<String, String> p) {
        String date = date(p);
        Long category = optLong(p, "category_id");
        Long district = optLong(p, "district_id");
        List<ObjectNode> found = new ArrayList<ObjectNode>();
        for (ObjectNode s : table("specials").values()) {
            if (onSale(s, date) && (category == null || s.path("category_id").asLong() == category)
                    && (district == null || s.path("district_id").asLong() == district)) {
                found.add(s);
            }
        }
        Collections.sort(found, new Comparator<ObjectNode>() {
            public int compare(ObjectNode a, ObjectNode b) {
                int c = a.path("start_time").asText().compareTo(b.path("start_time").asText());
                return c != 0 ? c : Long.compare(a.path("id").asLong(), b.path("id").asLong());
            }
        });
        ArrayNode list = nodes.arrayNode();
        for (ObjectNode s : page(found, p)) {
            list.add(specialJson(s, date, 0, 0));
        }
        return list;
    }

    synchronized JsonNode special(String id, Map<String, String> p) {
        ObjectNode s = find("specials", id, "明星券不存在");
        return specialJson(s, date(p), optDouble(p, "lat"), optDouble(p, "lng"));
    }

    synchronized JsonNode orders(ObjectNode caller, Map<String, String> p) {
        String genre = p.get("genre");
        if (genre != null && !genre.isEmpty() && !set("unpaid", "unused", "undraw", "uncash", "cash").contains(genre)) {
            throw new ApiException(422, "genre", "未知的订单类型：" + genre);
        }
        List<ObjectNode> mine = new ArrayList<ObjectNode>();
        for (ObjectNode o : table("orders").values()) {
            if (o.path("user_id").asLong() == caller.path("id").asLong()
                    && (genre == null || genre.isEmpty() || inGenre(o, genre))) {
                mine.add(o);
            }
        }
        Collections.sort(mine, NEWEST_FIRST);
        ArrayNode list = nodes.arrayNode();
        for (ObjectNode o : page(mine, p)) {
            list.add(orderJson(o));
        }
        return list;
    }

    /** A new unpaid order for the caller; the special's remaining quantity for that day goes down. */
    synchronized JsonNode createOrder(ObjectNode caller, Map<String, String> p) {
        String sid = required(p, "special_id", "请选择明星券");
        ObjectNode s = find("specials", sid, "明星券不存在");
        String date = date(p);
        if (!onSale(s, date)) {
            throw new ApiException(422, "date", "该明星券" + date + "不在销售期");
        }
        if (available(s, date) == 0) {
            throw new ApiException(422, "special_id", "已抢光");
        }
        ObjectNode sold = s.with("sold");
        sold.put(date, sold.path(date).asInt() + 1);
        ObjectNode o = nodes.objectNode();
        o.put("id", nextId("orders"));
        o.put("user_id", caller.path("id").asLong());
        o.put("special_id", s.path("id").asLong());
        o.put("date", date);
        o.put("quantity", 1);
        o.put("created_at", timestamp(System.currentTimeMillis()));
        o.put("order_number", orderNumber(o));
        table("orders").put(o.path("id").asLong(), o);
        return orderJson(o);
    }

    /** A UnionPay transaction number for an unpaid order; the payment itself is UnionPay's. */
    synchronized JsonNode pay(ObjectNode caller, String id) {
        ObjectNode o = ownOrder(caller, id);
        checkLive(o);
        if (has(o, "paid_at")) {
            throw new ApiException(422, "id", "订单已支付");
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
        f.setTimeZone(CHINA);
        String stamp = f.format(new Date());
        o.put("pay_tn", stamp + String.format("%07d", random.nextInt(10000000)));
        return orderJson(o);
    }

    synchronized JsonNode use(ObjectNode caller, String id, Map<String, String> p) {
        ObjectNode o = ownOrder(caller, id);
        checkLive(o);
        if (!has(o, "paid_at")) {
            throw new ApiException(422, "id", "订单未支付");
        }
        if (has(o, "used_at")) {
            throw new ApiException(422, "id", "订单已使用");
        }
        String key = p.get("key") == null ? "" : p.get("key").trim();
        if (key.isEmpty()) {
            throw new ApiException(422, "key", "请输入验证码");
        }
        ObjectNode s = table("specials").get(o.path("special_id").asLong());
        if (!key.equals(s.path("check_key").asText())) {
            throw new ApiException(422, "key", "验证码错误");
        }
        o.put("used_at", timestamp(System.currentTimeMillis()));
        return orderJson(o);
    }

    /** Records the game's outcome, 2 (won) or 1 (lost), and gives that many prize coupons. */
    synchronized JsonNode draw(ObjectNode caller, String id, Map<String, String> p) {
        ObjectNode o = ownOrder(caller, id);
        String result = p.get("result");
        if (!"1".equals(result) && !"2".equals(result)) {
            throw new ApiException(422, "result", "抽奖结果不正确");
        }
        checkLive(o);
        if (!has(o, "used_at")) {
            throw new ApiException(422, "id", "订单未消费，不能抽奖");
        }
        if (has(o, "draw_at")) {
            throw new ApiException(422, "id", "该订单已抽奖");
        }
        String now = timestamp(System.currentTimeMillis());
        o.put("draw_at", now);
        o.put("draw_result", result);
        for (int i = 0; i < Integer.parseInt(result); i++) {
            ObjectNode c = nodes.objectNode();
            long cid = nextId("user_coupons");
            c.put("id", cid);
            c.put("user_id", caller.path("id").asLong());
            c.put("coupon_id", prizeCouponId);
            c.put("no", String.format("FX%06d", cid));
            c.put("status", 0);
            c.put("order_id", o.path("id").asLong());
            c.put("created_at", now);
            table("user_coupons").put(cid, c);
        }
        return orderJson(o);
    }

    private ObjectNode ownOrder(ObjectNode caller, String id) {
        ObjectNode o = find("orders", id, "订单不存在");
        if (o.path("user_id").asLong() != caller.path("id").asLong()) {
            throw new ApiException(404, "id", "订单不存在");
        }
        return o;
    }

    private void checkLive(ObjectNode o) {
        if (has(o, "canceled_at")) {
            throw new ApiException(422, "id", "订单已取消");
        }
        if (has(o, "expired_at")) {
            throw new ApiException(422, "id", "订单已过期");
        }
        if (has(o, "refunded_at")) {
            throw new ApiException(422, "id", "订单已退款");
        }
    }

    private boolean inGenre(ObjectNode o, String genre) {
        boolean live = !has(o, "canceled_at") && !has(o, "expired_at") && !has(o, "refunded_at");
        if (genre.equals("unpaid")) {
            return live && !has(o, "paid_at");
        } else if (genre.equals("unused")) {
            return live && has(o, "paid_at") && !has(o, "used_at");
        } else if (genre.equals("undraw")) {
            return has(o, "used_at") && !has(o, "draw_at");
        } else if (genre.equals("uncash")) {
            return has(o, "draw_at") && !has(o, "cash_at");
        }
        return has(o, "cash_at");
    }

    private boolean onSale(ObjectNode s, String date) {
        for (JsonNode d : s.path("sale_days")) {
            if (d.asText().equals(date)) {
                return true;
            }
        }
        return false;
    }

    private int available(ObjectNode s, String date) {
        if (!onSale(s, date)) {
            return 0;
        }
        return Math.max(0, s.path("daily_quantity").asInt() - s.path("sold").path(date).asInt());
    }

    private ObjectNode specialJson(ObjectNode s, String date, double lat, double lng) {
        ObjectNode json = pick(s, "id", "category_id", "district_id", "title", "content", "note",
                "current_price", "original_price", "image_iphone", "image_original", "start_time");
        json.put("available_quantity", available(s, date));
        json.put("start_validity", s.path("start_validity").asText());
        json.put("end_validity", s.path("end_validity").asText());
        json.set("shops", shopsJson(s.path("shop_ids"), lat, lng));
        return json;
    }

    private ObjectNode orderJson(ObjectNode o) {
        ObjectNode s = table("specials").get(o.path("special_id").asLong());
        int quantity = o.path("quantity").asInt(1);
        ObjectNode json = nodes.objectNode();
        json.put("id", o.path("id").asLong());
        json.put("order_number", o.path("order_number").asText());
        json.put("quantity", quantity);
        json.put("amount", new BigDecimal(s.path("current_price").asText()).multiply(BigDecimal.valueOf(quantity))
                .setScale(2, RoundingMode.HALF_UP).toPlainString());
        for (String key : ORDER_TIMES) {
            json.set(key, o.hasNonNull(key) ? o.get(key) : nodes.nullNode());
        }
        json.set("pay_tn", o.hasNonNull("pay_tn") ? o.get("pay_tn") : nodes.nullNode());
        json.set("draw_result", o.hasNonNull("draw_result") ? o.get("draw_result") : nodes.nullNode());
        json.set("special", specialJson(s, o.path("date").asText(), 0, 0));
        return json;
    }

    private String orderNumber(ObjectNode o) {
        String created = o.path("created_at").asText();
        return created.substring(0, 10).replace("-", "") + String.format("%06d", o.path("id").asLong());
    }

    // ---- promotions --------------------------------------------------------------------------

    synchronized JsonNode promotions(Map<String, String> p) {
        Long subject = optLong(p, "subject_id");
        List<ObjectNode> found = new ArrayList<ObjectNode>();
        for (ObjectNode row : table("promotions").values()) {
            if (subject == null || (row.hasNonNull("subject_id") && row.path("subject_id").asLong() == subject)) {
                found.add(row);
            }
        }
        Collections.sort(found, new Comparator<ObjectNode>() {
            public int compare(ObjectNode a, ObjectNode b) {
                int c = b.path("start_date").asText().compareTo(a.path("start_date").asText());
                return c != 0 ? c : Long.compare(b.path("id").asLong(), a.path("id").asLong());
            }
        });
        ArrayNode list = nodes.arrayNode();
        for (ObjectNode row : page(found, p)) {
            list.add(promotionJson(row));
        }
        return list;
    }

    synchronized JsonNode promotion(String id) {
        return promotionJson(find("promotions", id, "资讯不存在"));
    }

    synchronized JsonNode clickPromotion(String id) {
        ObjectNode row = find("promotions", id, "资讯不存在");
        row.put("clicks", row.path("clicks").asInt() + 1);
        return promotionJson(row);
    }

    private ObjectNode promotionJson(ObjectNode row) {
        ObjectNode json = pick(row, "id", "title", "intro", "content", "start_date", "end_date", "clicks", "image_url");
        ObjectNode subject = row.hasNonNull("subject_id") ? table("subjects").get(row.path("subject_id").asLong()) : null;
        json.set("subject", subject == null ? nodes.nullNode() : pick(subject, "id", "title", "image"));
        return json;
    }

    // ---- user coupons ------------------------------------------------------------------------

    /** The caller's coupons, filtered by a status or a comma list of statuses. */
    synchronized JsonNode userCoupons(ObjectNode caller, Map<String, String> p) {
        Set<Integer> statuses = new HashSet<Integer>();
        if (p.get("status") != null && !p.get("status").isEmpty()) {
            for (String s : p.get("status").split(",")) {
                statuses.add(parseInt(s.trim(), "status"));
            }
        }
        List<ObjectNode> mine = new ArrayList<ObjectNode>();
        for (ObjectNode c : table("user_coupons").values()) {
            if (c.path("user_id").asLong() == caller.path("id").asLong()
                    && (statuses.isEmpty() || statuses.contains(c.path("status").asInt()))) {
                mine.add(c);
            }
        }
        Collections.sort(mine, NEWEST_FIRST);
        ArrayNode list = nodes.arrayNode();
        for (ObjectNode c : page(mine, p)) {
            ObjectNode json = pick(c, "id", "no", "status");
            json.set("used_at", c.hasNonNull("used_at") ? c.get("used_at") : nodes.nullNode());
            json.set("coupon", pick(table("coupons").get(c.path("coupon_id").asLong()), "id", "title", "content",
                    "current_price", "original_price", "start_validity", "end_validity", "image_original", "image_iphone"));
            list.add(json);
        }
        return list;
    }

    // ---- helpers -----------------------------------------------------------------------------

    private static final Comparator<ObjectNode> NEWEST_FIRST = new Comparator<ObjectNode>() {
        public int compare(ObjectNode a, ObjectNode b) {
            return newestFirst(a, b);
        }
    };

    private static int newestFirst(ObjectNode a, ObjectNode b) {
        // Every timestamp has the same zone and width, so text order is time order.
        int c = b.path("created_at").asText().compareTo(a.path("created_at").asText());
        return c != 0 ? c : Long.compare(b.path("id").asLong(), a.path("id").asLong());
    }

    private Map<Long, ObjectNode> table(String name) {
        return tables.get(name);
    }

    private ObjectNode find(String table, String id, String missing) {
        ObjectNode row = null;
        try {
            row = table(table).get(Long.parseLong(id));
        } catch (NumberFormatException e) {
            // not an id: reported as missing below
        }
        if (row == null) {
            throw new ApiException(404, "id", missing);
        }
        return row;
    }

    private long nextId(String table) {
        long max = 0;
        for (Long id : table(table).keySet()) {
            max = Math.max(max, id);
        }
        return max + 1;
    }

    private <T> List<T> page(List<T> all, Map<String, String> p) {
        int page = p.get("page") == null || p.get("page").isEmpty() ? 1 : parseInt(p.get("page"), "page");
        if (page < 1) {
            throw new ApiException(422, "page", "页码不正确");
        }
        int from = (page - 1) * PAGE_SIZE;
        if (from >= all.size()) {
            return Collections.emptyList();
        }
        return all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    private ObjectNode pick(ObjectNode row, String... keys) {
        ObjectNode json = nodes.objectNode();
        for (String key : keys) {
            if (row.has(key)) {
                json.set(key, row.get(key));
            }
        }
        return json;
    }

    private ObjectNode message(String text) {
        return nodes.objectNode().put("result", true).put("message", text);
    }

    private static boolean has(ObjectNode row, String key) {
        return row.hasNonNull(key) && !row.get(key).asText().isEmpty();
    }

    private static String required(Map<String, String> p, String key, String missing) {
        String value = p.get(key);
        if (value == null || value.trim().isEmpty()) {
            throw new ApiException(422, key, missing);
        }
        return value.trim();
    }

    private static int parseInt(String value, String key) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new ApiException(422, key, "参数" + key + "不正确：" + value);
        }
    }

    private static Long optLong(Map<String, String> p, String key) {
        String value = p.get(key);
        if (value == null || value.isEmpty()) {
            return null;
        }
        try {
            return Long.valueOf(value.trim());
        } catch (NumberFormatException e) {
            throw new ApiException(422, key, "参数" + key + "不正确：" + value);
        }
    }

    private static double optDouble(Map<String, String> p, String key) {
        String value = p.get(key);
        if (value == null || value.isEmpty()) {
            return 0;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            throw new ApiException(422, key, "参数" + key + "不正确：" + value);
        }
    }

    /** The "date" parameter (yyyy-MM-dd), today when absent. */
    private static String date(Map<String, String> p) {
        String value = p.get("date");
        if (value == null || value.isEmpty()) {
            return day(0);
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        f.setLenient(false);
        try {
            return f.format(f.parse(value.trim()));
        } catch (java.text.ParseException e) {
            throw new ApiException(422, "date", "日期格式不正确：" + value);
        }
    }

    /** Today plus the given days, as yyyy-MM-dd in this machine's zone (the app's own clock). */
    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    private static String timestamp(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        f.setTimeZone(CHINA);
        return f.format(new Date(millis));
    }

    private static long offsetMillis(String spec) {
        Matcher m = OFFSET.matcher(spec.trim());
        if (!m.matches()) {
            throw new IllegalArgumentException("bad time offset in seed: " + spec);
        }
        long n = Long.parseLong(m.group(1).replace("+", ""));
        long unit = m.group(2).equals("m") ? 60000L : m.group(2).equals("h") ? 3600000L : 86400000L;
        return n * unit;
    }

    private static int offsetDays(String spec) {
        Matcher m = OFFSET.matcher(spec.trim());
        if (!m.matches() || !m.group(2).equals("d")) {
            throw new IllegalArgumentException("bad day offset in seed: " + spec);
        }
        return Integer.parseInt(m.group(1).replace("+", ""));
    }

    private static String hash(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Set<String> set(String... values) {
        Set<String> s = new HashSet<String>();
        Collections.addAll(s, values);
        return s;
    }
}
