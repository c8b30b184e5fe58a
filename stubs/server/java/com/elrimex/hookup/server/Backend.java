// Stand-in for the app's backend (the host behind com.elrimex.hookup.http.Service): an HTTP server on
// loopback with in-memory state that does each endpoint's work. Tests and the start example use it.
package com.elrimex.hookup.server;

import com.elrimex.hookup.server.Form.Failure;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hyphenate.chat.ChatServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;

public final class Backend {

    private static final int PAGE_SIZE = 10;
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final String[] LEVELS = {"1001", "1002", "1003"};
    private static final String SIGN_SALT = "SIGN_SALT_PLACEHOLDER";
    /** Query parameter of updateAccount.do → property of the account and whether it is a number. */
    private static final String[][] UPDATES = {
            {"nickName", "nick", ""}, {"signature", "signature", ""}, {"age", "age", "n"},
            {"height", "height", "n"}, {"minFeet", "foot", "n"}, {"maxFeet", "inch", "n"},
            {"weight", "weight", "n"}, {"constellation", "constellation", "n"}, {"income", "income", ""},
            {"occupation", "occupation", "n"}, {"mobile", "phone", ""}, {"facebook", "facebook", ""},
            {"whatApp", "whatsApp", ""}, {"other", "other", ""}};

    private static Backend shared;

    private interface Endpoint {
        Object answer(Form form) throws IOException;
    }

    private static final class Account {
        final JsonObject json = new JsonObject();
        Double longitude;
        Double latitude;
        final Set<Long> blocked = new LinkedHashSet<>();
        final Map<String, Long> vipUntil = new HashMap<>();

        long id() {
            return json.get("id").getAsLong();
        }
    }

    private static final class Photo {
        int id;
        long owner;
        int type;
        String path;
    }

    private static final class Order {
        long owner;
        String code;
        double money;
        int days;
        boolean paid;
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final TreeMap<Long, Account> accounts = new TreeMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final List<Photo> photos = new ArrayList<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final List<String[]> feedbacks = new ArrayList<>();
    private final List<String[]> reports = new ArrayList<>();
    private final List<Long> closes = new ArrayList<>();
    private final List<Long> startSends = new ArrayList<>();
    private final File folder;
    private final String url;
    private long nextAccount = 100001;
    private int nextPhoto = 1;
    private int nextFile = 1;
    private long nextOrder = 1;

    /**
     * Starts the backend once per JVM and points the app at it through System properties
     * hookup.api.host and hookup.media.host (the uploads it serves under /files/).
     */
    public static synchronized Backend shared() {
        if (shared == null) {
            try {
                shared = new Backend();
            } catch (IOException e) {
                throw new IllegalStateException("backend did not start", e);
            }
        }
        System.setProperty("hookup.api.host", shared.url);
        System.setProperty("hookup.media.host", shared.url);
        return shared;
    }

    private Backend() throws IOException {
        folder = Files.createTempDirectory("hookup-files").toFile();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "backend");
            thread.setDaemon(true);
            return thread;
        }));
        // started from a daemon thread, so that its dispatcher thread is a daemon too and lets the JVM end
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        route();
    }

    //region read-only views for tests
    /** Each feedback as {accountid, content, name, mobile}. */
    public synchronized List<String[]> feedbacks() {
        return Collections.unmodifiableList(new ArrayList<>(feedbacks));
    }

    /** Each report as {reporter id (cpAccountid), reported id (cpBeAccountid), content}. */
    public synchronized List<String[]> reports() {
        return Collections.unmodifiableList(new ArrayList<>(reports));
    }

    /** Account ids of the closeApp.do calls, in order. */
    public synchronized List<Long> closes() {
        return Collections.unmodifiableList(new ArrayList<>(closes));
    }

    /** Account ids of the sendMessage.do calls, in order. */
    public synchronized List<Long> startSends() {
        return Collections.unmodifiableList(new ArrayList<>(startSends));
    }

    /** A copy of the stored account as its JSON (all properties), or null when there is none. */
    public synchronized JsonObject account(long id) {
        Account account = accounts.get(id);
        return account == null ? null : full(account);
    }
    //endregion

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        int status = 200;
        String type = "application/json; charset=utf-8";
        Endpoint endpoint = endpoints.get(path);
        if (endpoint != null) {
            JsonObject response = new JsonObject();
            try {
                Form form = new Form(exchange);
                Object data;
                synchronized (this) {
                    data = endpoint.answer(form);
                }
                response.addProperty("code", 0);
                response.add("data", data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
            } catch (Failure failure) {
                response.addProperty("code", 1);
                response.addProperty("message", failure.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                status = 500;
            }
            body = response.toString().getBytes(StandardCharsets.UTF_8);
        } else {
            File file = path.startsWith("/files/") ? new File(folder, path.substring(7)) : null;
            if (file != null && file.getParentFile().equals(folder) && file.isFile()) {
                body = Files.readAllBytes(file.toPath());
                type = "application/octet-stream";
            } else {
                body = "not found".getBytes(StandardCharsets.UTF_8);
                status = 404;
                type = "text/plain";
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void route() {
        endpoints.put("/registerAccount.do", this::signUp);
        endpoints.put("/login/login.do", f -> signedIn(byNumber(f.str("accountNumber")), f.str("password")));
        endpoints.put("/initToken.do", f -> {
            Long id = tokens.get(f.str("token"));
            if (id == null) {
                throw new Failure("invalid token");
            }
            return signedIn(accounts.get(id), null);
        });
        endpoints.put("/getAccount.do", f -> shown(find(f.lng("accountid")), f.optDouble("muLongitud"), f.optDouble("muLatitude")));
        endpoints.put("/byAccountNumberGetAccount.do", f -> shown(byNumber(f.str("accountNumber")), f.optDouble("muLongitud"), f.optDouble("muLatitude")));
        endpoints.put("/updateAccount.do", this::update);
        endpoints.put("/updatePassword.do", f -> {
            Account account = byNumber(f.str("accountNumber"));
            if (!account.json.get("password").getAsString().equals(f.str("oldPassword"))) {
                throw new Failure("wrong password");
            }
            account.json.addProperty("password", f.str("newPassword"));
            return "ok";
        });
        endpoints.put("/addFeedback.do", f -> {
            Long id = f.optLong("accountid");
            if (id != null) {
                find(id);
            }
            feedbacks.add(new String[]{id == null ? "" : id.toString(), f.str("content"), nonNull(f.opt("name")), nonNull(f.opt("mobile"))});
            return "ok";
        });
        endpoints.put("/addComplaint.do", f -> {
            long reported = find(f.lng("cpBeAccountid")).id();
            reports.add(new String[]{String.valueOf(find(f.lng("cpAccountid")).id()), String.valueOf(reported), f.str("content")});
            return "ok";
        });
        endpoints.put("/addShielding.do", f -> {
            long other = find(f.lng("beShieldingAccountid")).id();
            find(f.lng("shieldingAccountid")).blocked.add(other);
            return "ok";
        });
        endpoints.put("/unShielding.do", f -> {
            long other = find(f.lng("beShieldingAccountid")).id();
            find(f.lng("shieldingAccountid")).blocked.remove(other);
            return "ok";
        });
        endpoints.put("/shieldingList.do", f -> {
            List<JsonObject> list = new ArrayList<>();
            for (Long id : find(f.lng("shieldingAccountid")).blocked) {
                list.add(shown(accounts.get(id), null, null));
            }
            return page(list, f.integer("currentPage"), PAGE_SIZE);
        });
        endpoints.put("/search.do", this::query);
        endpoints.put("/sayHello.do", f -> {
            Account self = find(f.lng("accountid"));
            int gender = f.integer("sex");
            Integer limit = f.optInt("limit");
            List<JsonObject> list = new ArrayList<>();
            for (Account account : accounts.values()) {
                if (list.size() < (limit == null ? 4 : limit) && account != self && account.json.get("gender").getAsInt() == gender
                        && !self.blocked.contains(account.id()) && !account.blocked.contains(self.id())) {
                    list.add(shown(account, self.longitude, self.latitude));
                }
            }
            return list;
        });
        endpoints.put("/closeApp.do", f -> {
            closes.add(find(f.lng("accountid")).id());
            return "ok";
        });
        endpoints.put("/sendMessage.do", f -> {
            startSends.add(find(f.lng("accountid")).id());
            return "ok";
        });
        endpoints.put("/userphoto/uploadHeadPic.do", f -> {
            Account account = find(f.lng("accountid"));
            String path = keep(f);
            account.json.addProperty("avatar", path);
            return path;
        });
        endpoints.put("/useraudio/uploadAudio.do", f -> {
            Account account = find(f.lng("accountid"));
            String path = keep(f);
            account.json.addProperty("audio", path);
            return path;
        });
        endpoints.put("/userphoto/uploadPic.do", f -> {
            Account account = find(f.lng("accountid"));
            Photo photo = new Photo();
            photo.type = photoType(f);
            photo.owner = account.id();
            photo.path = keep(f);
            photo.id = nextPhoto++;
            photos.add(photo);
            return photo.path;
        });
        endpoints.put("/userphoto/getPic.do", f -> {
            long owner = find(f.lng("accountid")).id();
            int type = photoType(f);
            List<JsonObject> list = new ArrayList<>();
            for (Photo photo : photos) {
                if (photo.owner == owner && photo.type == type) {
                    JsonObject image = new JsonObject();
                    image.addProperty("photoid", photo.id);
                    image.addProperty("picAddress", photo.path);
                    list.add(image);
                }
            }
            Integer page = f.optInt("currentPage");
            Integer size = f.optInt("pageSize");
            return page(list, page == null ? 1 : page, size == null ? 100 : size);
        });
        endpoints.put("/userphoto/deletePic.do", f -> {
            int id = f.integer("photoid");
            for (Photo photo : photos) {
                if (photo.id == id) {
                    photos.remove(photo);
                    new File(folder, photo.path.substring(7)).delete();
                    return "ok";
                }
            }
            throw new Failure("no such photo");
        });
        endpoints.put("/order/getOrderNo.do", f -> {
            Order order = new Order();
            order.owner = find(f.lng("accountid")).id();
            order.code = f.str("code");
            order.money = f.dbl("payMoney");
            order.days = f.integer("days");
            if (level(order.code) < 0 || order.days <= 0 || order.money <= 0) {
                throw new Failure("bad order");
            }
            String number = String.valueOf(200000000L + nextOrder++);
            orders.put(number, order);
            return number;
        });
        endpoints.put("/order/paySuccess.do", this::purchase);
        endpoints.put("/getVip.do", f -> {
            Account account = find(f.lng("accountid"));
            JsonObject status = new JsonObject();
            status.addProperty("writeDay", daysLeft(account, "1001"));
            status.addProperty("diamondDay", daysLeft(account, "1002"));
            status.addProperty("supremacyDay", daysLeft(account, "1003"));
            return status;
        });
    }

    private Object signUp(Form f) {
        int gender = f.integer("sex");
        Account account = new Account();
        long id = nextAccount++;
        String number = String.valueOf(id);
        String password = randomText(8);
        String chatPassword = randomText(12);
        JsonObject json = account.json;
        json.addProperty("id", id);
        json.addProperty("userId", number);
        json.addProperty("chatId", number);
        json.addProperty("chatPassword", chatPassword);
        json.addProperty("password", password);
        json.addProperty("token", "");
        for (String name : new String[]{"nick", "avatar", "signature", "audio", "income", "phone", "facebook", "whatsApp", "other"}) {
            json.addProperty(name, "");
        }
        json.addProperty("gender", gender);
        for (String name : new String[]{"age", "height", "foot", "inch", "weight", "constellation", "occupation"}) {
            json.addProperty(name, 0);
        }
        json.addProperty("vipType", "1000");
        account.longitude = f.optDouble("muLongitud");
        account.latitude = f.optDouble("muLatitude");
        accounts.put(id, account);
        ChatServer.register(number, chatPassword);
        JsonObject data = new JsonObject();
        data.addProperty("accountNumber", number);
        data.addProperty("accountPassword", password);
        return data;
    }

    /** data {accountDto, token} for a signed-in account; a null password means the token was checked. */
    private Object signedIn(Account account, String password) {
        if (password != null && !account.json.get("password").getAsString().equals(password)) {
            throw new Failure("wrong password");
        }
        String token = account.json.get("token").getAsString();
        if (token.isEmpty()) {
            token = UUID.randomUUID().toString();
            account.json.addProperty("token", token);
            tokens.put(token, account.id());
        }
        JsonObject data = new JsonObject();
        data.add("accountDto", full(account));
        data.addProperty("token", token);
        return data;
    }

    private Object update(Form f) {
        Account account = find(f.lng("accountid"));
        for (String[] field : UPDATES) {
            if (f.opt(field[0]) != null) {
                if (field[2].isEmpty()) {
                    account.json.addProperty(field[1], f.str(field[0]));
                } else {
                    account.json.addProperty(field[1], f.integer(field[0]));
                }
            }
        }
        return "ok";
    }

    private Object query(Form f) {
        Long selfId = f.optLong("accountid");
        Account self = selfId == null ? null : find(selfId);
        int gender = f.integer("sex");
        Double longitude = f.optDouble("muLongitud");
        Double latitude = f.optDouble("muLatitude");
        if ((longitude == null || latitude == null) && self != null) {
            longitude = self.longitude;
            latitude = self.latitude;
        }
        Integer radius = f.optInt("raidus");
        Integer constellation = f.optInt("constellation");
        List<JsonObject> list = new ArrayList<>();
        for (Account account : accounts.values()) {
            JsonObject json = account.json;
            if (account == self || json.get("gender").getAsInt() != gender
                    || self != null && (self.blocked.contains(account.id()) || account.blocked.contains(self.id()))
                    || !within(json.get("age").getAsInt(), f.optInt("minAge"), f.optInt("maxAge"))
                    || !within(json.get("height").getAsInt(), f.optInt("minHeight"), f.optInt("maxHeight"))
                    || constellation != null && json.get("constellation").getAsInt() != constellation) {
                continue;
            }
            if (radius != null && longitude != null && latitude != null) {
                Double km = distance(account, longitude, latitude);
                if (km == null || km > radius) {
                    continue;
                }
            }
            list.add(shown(account, longitude, latitude));
        }
        return page(list, f.integer("currentPage"), PAGE_SIZE);
    }

    private Object purchase(Form f) {
        String number = f.str("orderNo");
        Order order = orders.get(number);
        if (order == null) {
            throw new Failure("no such order");
        }
        if (order.paid) {
            throw new Failure("order already paid");
        }
        double money = f.dbl("payMoney");
        if (money != order.money) {
            throw new Failure("wrong amount");
        }
        if (!md5("orderNo=" + number + "&payMoney=" + money + SIGN_SALT).equals(f.str("md5"))) {
            throw new Failure("wrong signature");
        }
        order.paid = true;
        Account account = find(order.owner);
        long now = System.currentTimeMillis();
        Long until = account.vipUntil.get(order.code);
        account.vipUntil.put(order.code, Math.max(now, until == null ? 0 : until) + order.days * DAY);
        account.json.addProperty("vipType", order.code);
        return "ok";
    }

    //region helpers
    private Account find(long id) {
        Account account = accounts.get(id);
        if (account == null) {
            throw new Failure("no such account");
        }
        return account;
    }

    private Account byNumber(String number) {
        try {
            return find(Long.parseLong(number));
        } catch (NumberFormatException e) {
            throw new Failure("no such account");
        }
    }

    /** The stored account with its photos; a VIP level whose days ran out reads as "1000". */
    private JsonObject full(Account account) {
        JsonObject json = account.json.deepCopy();
        JsonArray images = new JsonArray();
        JsonArray privateImages = new JsonArray();
        for (Photo photo : photos) {
            if (photo.owner == account.id()) {
                (photo.type == 1 ? images : privateImages).add(photo.path);
            }
        }
        json.add("images", images);
        json.add("privateImages", privateImages);
        String vipType = json.get("vipType").getAsString();
        if (level(vipType) >= 0 && daysLeft(account, vipType) == 0) {
            json.addProperty("vipType", "1000");
        }
        json.addProperty("distance", "");
        return json;
    }

    /** The account as others see it: no secrets, and its distance from the given point when both are known. */
    private JsonObject shown(Account account, Double longitude, Double latitude) {
        JsonObject json = full(account);
        json.remove("password");
        json.remove("chatPassword");
        json.remove("token");
        Double km = longitude == null || latitude == null ? null : distance(account, longitude, latitude);
        if (km != null) {
            json.addProperty("distance", String.format(Locale.US, "%.1fkm", km));
        }
        return json;
    }

    /** Great-circle distance in km (haversine), or null when the account's location is unknown. */
    private static Double distance(Account account, double longitude, double latitude) {
        if (account.longitude == null || account.latitude == null) {
            return null;
        }
        double dLat = Math.toRadians(account.latitude - latitude);
        double dLon = Math.toRadians(account.longitude - longitude);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(latitude)) * Math.cos(Math.toRadians(account.latitude)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static boolean within(int value, Integer min, Integer max) {
        return (min == null || value >= min) && (max == null || value <= max);
    }

    private static <T> List<T> page(List<T> list, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return from >= list.size() ? new ArrayList<T>() : new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }

    private static int level(String code) {
        for (int i = 0; i < LEVELS.length; i++) {
            if (LEVELS[i].equals(code)) {
                return i;
            }
        }
        return -1;
    }

    private static int daysLeft(Account account, String code) {
        Long until = account.vipUntil.get(code);
        long left = until == null ? 0 : until - System.currentTimeMillis();
        return left <= 0 ? 0 : (int) ((left + DAY - 1) / DAY);
    }

    private static int photoType(Form f) {
        int type = f.integer("type");
        if (type != 1 && type != 2) {
            throw new Failure("bad type");
        }
        return type;
    }

    /** Keeps the uploaded "uploadfile" part in the files folder; its path is "/files/<name>". */
    private String keep(Form f) throws IOException {
        if (f.file == null) {
            throw new Failure("missing uploadfile");
        }
        int dot = f.fileName.lastIndexOf('.');
        String extension = dot < 0 ? "" : f.fileName.substring(dot).replaceAll("[^A-Za-z0-9.]", "");
        String name = (nextFile++) + extension;
        Files.write(new File(folder, name).toPath(), f.file);
        return "/files/" + name;
    }

    private String randomText(int length) {
        String letters = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(letters.charAt(random.nextInt(letters.length())));
        }
        return text.toString();
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String nonNull(String text) {
        return text == null ? "" : text;
    }
    //endregion
}
