// Stand-in for the app's web backend, which can't be had: a small working server on this machine
// (loopback only) that answers the ten calls of RetrofitInterface. It keeps merchants, their free
// slots and device tokens, transactions, vehicle sizes and uploaded parking spaces in memory, seeded
// from seed.json beside it, and changes them as the calls ask.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackendStandIn {
    private static final int PAGE_SIZE = 5;
    private static final Gson GSON = new Gson();

    static class Merchant {
        String mid, username, password, mname, memail, mcontact, mcity, mstate;
        int slot;
        Map<String, String> tokens = new HashMap<>();
    }

    static class Transaction {
        String tid, mid, status, date, lat, lng, t_charge, m_charge, app_charge;
    }

    static class VehicleSize {
        String id, size, rate;
    }

    static class Seed {
        List<Merchant> merchants;
        List<VehicleSize> vehicleSizes;
        List<Transaction> transactions;
    }

    /** A parking space as ImageUpload stored it. */
    public static class ParkingSpace {
        public String mid, category, size, lattitude, longitude, landmark, opplandmark;
        public byte[] image;
    }

    private final HttpServer server;
    private Seed data;
    private final List<ParkingSpace> spaces = new ArrayList<>();

    /** Listens on the loopback address at port (0: any free one) once started. */
    public BackendStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        reset();
    }

    public void start() {
        server.start();
    }

    /** The base URL that RetrofitInstance's setting takes. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Back to the seed data. */
    public synchronized void reset() {
        data = GSON.fromJson(new InputStreamReader(BackendStandIn.class.getResourceAsStream("seed.json"),
                StandardCharsets.UTF_8), Seed.class);
        spaces.clear();
    }

    public synchronized String tokenOf(String mid, String deviceId) {
        Merchant merchant = merchant(mid);
        return merchant == null ? null : merchant.tokens.get(deviceId);
    }

    public synchronized List<ParkingSpace> spaces() {
        return new ArrayList<>(spaces);
    }

    private Merchant merchant(String mid) {
        for (Merchant merchant : data.merchants) {
            if (merchant.mid.equals(mid)) {
                return merchant;
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        Object[] reply;
        synchronized (this) {
            reply = answer(exchange.getRequestURI().getPath().substring(1), query,
                    exchange.getRequestHeaders().getFirst("Content-Type"), body);
        }
        byte[] json = GSON.toJson(reply[1]).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders((Integer) reply[0], json.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(json);
        }
    }

    /** The status code and the JSON array that the call gets. */
    private Object[] answer(String call, Map<String, String> query, String contentType, byte[] body) {
        List<Object> rows = new ArrayList<>();
        String mid = query.containsKey("mid") ? query.get("mid") : query.get("merchant_id");
        Merchant merchant = merchant(mid);
        switch (call) {
            case "merchant_login":
                for (Merchant m : data.merchants) {
                    if (m.username.equals(query.get("username")) && m.password.equals(query.get("password"))) {
                        m.tokens.put(query.get("deviceid"), query.get("fcmtoken"));
                        rows.add(row("mid", m.mid, "mname", m.mname));
                        return new Object[]{200, rows};
                    }
                }
                return new Object[]{202, rows};
            case "Merchant_Details":
                if (merchant == null) {
                    return new Object[]{404, rows};
                }
                rows.add(row("mid", merchant.mid, "mname", merchant.mname, "memail", merchant.memail,
                        "mcontact", merchant.mcontact, "mcity", merchant.mcity, "mstate", merchant.mstate));
                return new Object[]{200, rows};
            case "LastSlotFetch":
                if (merchant == null) {
                    return new Object[]{404, rows};
                }
                rows.add(row("slot", String.valueOf(merchant.slot)));
                return new Object[]{200, rows};
            case "UpdatecurrentSlot":
                if (merchant == null || !query.getOrDefault("slot", "").matches("[0-9]+")) {
                    return new Object[]{400, rows};
                }
                merchant.slot = Integer.parseInt(query.get("slot"));
                return ok(rows);
            case "UpcomingTransactionServlet": {
                List<Transaction> upcoming = transactions(mid, "requested");
                for (Transaction t : page(upcoming, query, upcoming.size())) {
                    rows.add(row("transactionId", t.tid, "count", upcoming.size()));
                }
                return new Object[]{200, rows};
            }
            case "Allot_MerchantParking":
                for (Transaction t : transactions(mid, "requested")) {
                    if (t.tid.equals(query.get("tid"))) {
                        t.status = "allotted";
                        return ok(rows);
                    }
                }
                return new Object[]{404, rows};
            case "PastTransactionServlet": {
                List<Transaction> past = transactions(mid, "completed");
                for (Transaction t : page(past, query, PAGE_SIZE)) {
                    rows.add(row("tid", t.tid, "date", t.date, "lat", t.lat, "lng", t.lng, "t_charge", t.t_charge,
                            "m_charge", t.m_charge, "app_charge", t.app_charge, "count", past.size()));
                }
                return new Object[]{200, rows};
            }
            case "ResponseVehicleSize":
                rows.addAll(data.vehicleSizes);
                return new Object[]{200, rows};
            case "ImageUpload": {
                ParkingSpace space = new ParkingSpace();
                space.mid = query.get("userid");
                space.image = part(contentType, body, "image");
                if (merchant(space.mid) == null || space.image == null || space.image.length == 0) {
                    rows.add(row("status", "not stored"));
                    return new Object[]{201, rows};
                }
                space.category = query.get("category");
                space.size = query.get("size");
                space.lattitude = query.get("lattitude");
                space.longitude = query.get("longitude");
                space.landmark = query.get("landmark");
                space.opplandmark = query.get("opplandmark");
                spaces.add(space);
                return ok(rows);
            }
            case "DeleteFcmToken":
                if (merchant == null || merchant.tokens.remove(query.get("deviceid")) == null) {
                    return new Object[]{404, rows};
                }
                return ok(rows);
            default:
                return new Object[]{404, rows};
        }
    }

    private static Object[] ok(List<Object> rows) {
        rows.add(row("status", "success"));
        return new Object[]{200, rows};
    }

    private static Map<String, Object> row(Object... keysAndValues) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return row;
    }

    private List<Transaction> transactions(String mid, String status) {
        List<Transaction> found = new ArrayList<>();
        for (Transaction t : data.transactions) {
            if (t.mid.equals(mid) && t.status.equals(status)) {
                found.add(t);
            }
        }
        return found;
    }

    /** At most size rows from the "offset" query, nothing past the end. */
    private static List<Transaction> page(List<Transaction> all, Map<String, String> query, int size) {
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
        if (offset >= all.size()) {
            return Collections.emptyList();
        }
        return all.subList(offset, Math.min(all.size(), offset + size));
    }

    /** The content of the named part of a multipart/form-data body, or null. */
    private static byte[] part(String contentType, byte[] body, String name) {
        if (contentType == null || !contentType.contains("boundary=")) {
            return null;
        }
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd >= 0 && part.substring(0, headersEnd).contains("name=\"" + name + "\"")) {
                return part.substring(headersEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }
}
