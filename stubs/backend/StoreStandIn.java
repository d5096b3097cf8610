/*
 * Stand-in for the store's server (its admin REST API 2022-04 and its product recommendations),
 * which can't be had here. It keeps the store in memory, loaded from stubs/backend/store.json, and
 * listens over https on 127.0.0.1 on a free port: orders (fetch, cancel, refund calculation,
 * refund), products, checkouts, recommendations. Admin calls must carry the store's access token
 * (X-Shopify-Access-Token). Its certificate is self-signed for 127.0.0.1, made with the JDK's keytool
 * once per JVM; starting it writes a trust store holding that certificate and points the JVM's
 * javax.net.ssl.trustStore settings at it, so HTTP clients made afterwards trust it.
 */
package backend;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.OffsetDateTime;
import java.time.temporal.ChronoUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StoreStandIn {

    private static final char[] PASSWORD = "stand-in".toCharArray();
    private static final Pattern ADMIN = Pattern.compile("/admin/api/2022-04/(orders|products|checkouts)/([^/]+?)(/cancel|/refunds/calculate|/refunds)?\\.json");

    private final JsonObject data;
    private final HttpsServer server;
    private int refundIds = 0;

    public StoreStandIn() throws Exception {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/backend/store.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(certificate())) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    /** Host and port of the store, the app's shop_url setting. */
    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** The access token the store expects from the app (its app_token setting). */
    public String token() {
        return data.get("access_token").getAsString();
    }

    /** The store's order with that id as it stands now, or null. */
    public JsonObject order(String id) {
        return find("orders", "id", id);
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The key store with the self-signed certificate, made once per JVM in the temp folder; the
     * trust store beside it holds the certificate and the JVM's trust settings point at it.
     */
    private static synchronized File certificate() throws Exception {
        String base = System.getProperty("java.io.tmpdir") + "/store-stand-in-" + ProcessHandle.current().pid();
        File keyFile = new File(base + ".p12");
        File trustFile = new File(base + "-trust.p12");
        if (!trustFile.exists()) {
            keyFile.delete();
            Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "store", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                    "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", keyFile.getPath(), "-storepass", new String(PASSWORD))
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (keytool.waitFor() != 0) throw new IOException("keytool failed");
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keyFile)) {
                keys.load(in, PASSWORD);
            }
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            trust.setCertificateEntry("store", keys.getCertificate("store"));
            try (OutputStream out = new FileOutputStream(trustFile)) {
                trust.store(out, PASSWORD);
            }
            keyFile.deleteOnExit();
            trustFile.deleteOnExit();
        }
        System.setProperty("javax.net.ssl.trustStore", trustFile.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return keyFile;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        boolean post = exchange.getRequestMethod().equals("POST");
        // Answers with every other product in stored order, unlike the store's recommendations,
        // which choose, rank and limit related products.
        if (path.equals("/recommendations/products.json") && query != null && query.startsWith("product_id=")) {
            String productId = query.substring("product_id=".length());
            if (find("products", "id", productId) == null) {
                send(exchange, 404, error("errors", "Not Found"));
                return;
            }
            JsonArray others = new JsonArray();
            for (JsonElement p : data.getAsJsonArray("products")) {
                if (!p.getAsJsonObject().get("id").getAsString().equals(productId)) others.add(p);
            }
            send(exchange, 200, wrap("products", others));
            return;
        }
        Matcher m = ADMIN.matcher(path);
        if (!m.matches()) {
            send(exchange, 404, error("errors", "Not Found"));
            return;
        }
        if (!token().equals(exchange.getRequestHeaders().getFirst("X-Shopify-Access-Token"))) {
            send(exchange, 401, error("errors", "[API] Invalid API key or access token (unrecognized login or wrong password)"));
            return;
        }
        String kind = m.group(1), action = m.group(3) == null ? "" : m.group(3);
        JsonObject item = kind.equals("checkouts") ? find("checkouts", "token", m.group(2)) : find(kind, "id", m.group(2));
        if (item == null || post == action.isEmpty() || !kind.equals("orders") && !action.isEmpty()) {
            send(exchange, 404, error("errors", "Not Found"));
        } else if (kind.equals("products")) {
            send(exchange, 200, wrap("product", item));
        } else if (kind.equals("checkouts")) {
            send(exchange, 200, wrap("checkout", checkout(item)));
        } else if (action.isEmpty()) {
            // Any query such as fields= is ignored here and the whole order is sent, whereas the
            // admin API trims the answer to the fields asked for.
            send(exchange, 200, wrap("order", item));
        } else if (action.equals("/cancel")) {
            if (!item.get("cancelled_at").isJsonNull()) {
                send(exchange, 422, error("error", "Order has already been cancelled"));
                return;
            }
            item.addProperty("cancelled_at", OffsetDateTime.now().truncatedTo(ChronoUnit.SECONDS).toString());
            // The request body is not read here, so the reason is always "customer", whereas the
            // admin API records the reason the request gives.
            item.addProperty("cancel_reason", "customer");
            String status = item.get("financial_status").getAsString();
            if (status.equals("pending") || status.equals("authorized")) item.addProperty("financial_status", "voided");
            send(exchange, 200, wrap("order", item));
        } else {
            JsonObject refund = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("refund");
            if (action.equals("/refunds/calculate")) {
                send(exchange, 200, wrap("refund", calculate(item, refund)));
            } else {
                record(exchange, item, refund);
            }
        }
    }

    /** A checkout with its order ({id, name, status_url}) once completed, else order null. */
    private JsonObject checkout(JsonObject checkout) {
        JsonObject answer = checkout.deepCopy();
        JsonObject order = checkout.get("order_id").isJsonNull() ? null : order(checkout.get("order_id").getAsString());
        if (order == null) {
            answer.add("order", JsonNull.INSTANCE);
        } else {
            JsonObject summary = new JsonObject();
            summary.add("id", order.get("id"));
            summary.add("name", order.get("name"));
            summary.add("status_url", order.get("order_status_url"));
            answer.add("order", summary);
        }
        return answer;
    }

    /**
     * The refund of the given line items: quantity × price of each, up to what is still
     * refundable; a suggested refund transaction of that amount (none when nothing is refundable).
     */
    private JsonObject calculate(JsonObject order, JsonObject request) {
        JsonObject refund = new JsonObject();
        JsonArray lines = new JsonArray();
        BigDecimal amount = BigDecimal.ZERO;
        JsonArray asked = request.has("refund_line_items") ? request.getAsJsonArray("refund_line_items") : new JsonArray();
        for (JsonElement e : asked) {
            JsonObject line = e.getAsJsonObject().deepCopy();
            JsonObject item = find(order.getAsJsonArray("line_items"), "id", line.get("line_item_id").getAsString());
            if (item == null) continue;
            // Price times quantity only, with no taxes or discounts, unlike the admin API's refund
            // calculation, which takes both into account.
            BigDecimal subtotal = item.get("price").getAsBigDecimal().multiply(line.get("quantity").getAsBigDecimal());
            line.addProperty("price", item.get("price").getAsString());
            line.addProperty("subtotal", subtotal.setScale(2).toPlainString());
            lines.add(line);
            amount = amount.add(subtotal);
        }
        BigDecimal refundable = refundable(order);
        amount = amount.min(refundable).setScale(2);
        JsonArray transactions = new JsonArray();
        if (amount.signum() > 0) {
            JsonObject t = new JsonObject();
            t.add("order_id", order.get("id"));
            t.addProperty("kind", "suggested_refund");
            t.add("gateway", order.get("gateway"));
            t.addProperty("amount", amount.toPlainString());
            t.addProperty("maximum_refundable", refundable.setScale(2).toPlainString());
            transactions.add(t);
        }
        JsonObject shipping = new JsonObject();
        // The refund's shipping is always zero here, whatever shipping the request asks to refund,
        // unlike the admin API, which calculates it from the request.
        shipping.addProperty("amount", "0.00");
        refund.add("currency", order.get("currency"));
        refund.add("shipping", shipping);
        refund.add("refund_line_items", lines);
        refund.add("transactions", transactions);
        return refund;
    }

    /** Records a refund on the order: its "refund" transactions move money, at most what is refundable. */
    private void record(HttpExchange exchange, JsonObject order, JsonObject request) throws IOException {
        BigDecimal amount = BigDecimal.ZERO;
        JsonArray transactions = request.has("transactions") ? request.getAsJsonArray("transactions") : new JsonArray();
        for (JsonElement t : transactions) {
            JsonObject transaction = t.getAsJsonObject();
            if (transaction.get("kind").getAsString().equals("refund")) amount = amount.add(transaction.get("amount").getAsBigDecimal());
        }
        BigDecimal refundable = refundable(order);
        if (amount.compareTo(refundable) > 0) {
            send(exchange, 422, error("errors", "Refund amount exceeds the refundable amount"));
            return;
        }
        JsonObject refund = new JsonObject();
        refund.addProperty("id", order.get("id").getAsLong() * 100 + ++refundIds);
        refund.add("order_id", order.get("id"));
        refund.addProperty("created_at", OffsetDateTime.now().truncatedTo(ChronoUnit.SECONDS).toString());
        refund.add("note", request.get("note"));
        refund.add("refund_line_items", request.has("refund_line_items") ? request.get("refund_line_items") : new JsonArray());
        refund.add("transactions", transactions);
        if (amount.signum() > 0) {
            order.addProperty("financial_status", amount.compareTo(refundable) == 0 ? "refunded" : "partially_refunded");
        }
        order.getAsJsonArray("refunds").add(refund);
        send(exchange, 201, wrap("refund", refund));
    }

    /** What was paid and not yet refunded. */
    private static BigDecimal refundable(JsonObject order) {
        String status = order.get("financial_status").getAsString();
        if (!status.equals("paid") && !status.equals("partially_refunded")) return BigDecimal.ZERO;
        BigDecimal left = order.get("total_price").getAsBigDecimal();
        for (JsonElement r : order.getAsJsonArray("refunds")) {
            for (JsonElement t : r.getAsJsonObject().getAsJsonArray("transactions")) {
                JsonObject transaction = t.getAsJsonObject();
                if (transaction.get("kind").getAsString().equals("refund")) left = left.subtract(transaction.get("amount").getAsBigDecimal());
            }
        }
        return left;
    }

    private JsonObject find(String list, String key, String value) {
        return find(data.getAsJsonArray(list), key, value);
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            JsonElement v = e.getAsJsonObject().get(key);
            if (v != null && !v.isJsonNull() && v.getAsString().equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static JsonObject error(String key, String message) {
        JsonObject o = new JsonObject();
        o.addProperty(key, message);
        return o;
    }

    private static void send(HttpExchange exchange, int code, JsonElement json) throws IOException {
        byte[] bytes = new GsonBuilder().serializeNulls().create().toJson(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
