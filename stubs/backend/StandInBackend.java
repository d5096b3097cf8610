/*
 * Stand-in for the servers the app talks to (its own back end), which can't be had here. It keeps
 * the app's data in memory, loaded from stubs/backend/data.json, and listens on 127.0.0.1 on a free
 * port. "{{base}}" in the data stands for this server's own address.
 * As shipped it holds the app expired: app settings answer status 404 with error 1 and a message.
 * Only a test's own call to activateApp marks it active.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInBackend {

    private final JsonObject data;
    private final HttpServer server;
    private boolean appActive = false;
    /** The store's stand-in that Host starts beside it; "{{store}}" in the data stands for its host:port. */
    public StoreStandIn store;
    private long lastCustomerId = 7100;
    /** Bodies the app posted to device-register and error-report, in order. */
    public final List<JsonObject> devices = new CopyOnWriteArrayList<>();
    public final List<String> errorReports = new CopyOnWriteArrayList<>();

    public StandInBackend() throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/backend/data.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** This server's address, ending in "/": the app's base URL. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public JsonObject app() {
        return data.getAsJsonObject("app");
    }

    /** The shop's countries (GET countries); a test may change them, e.g. add the "*" code for all countries. */
    public JsonArray countries() {
        return data.getAsJsonArray("countries");
    }

    public JsonArray customers() {
        return data.getAsJsonArray("customers");
    }

    public void activateApp(String appId) {
        if (app().get("app_id").getAsString().equals(appId)) appActive = true;
    }

    public void stop() {
        server.stop(0);
        if (store != null) store.stop();
    }

    /** The stored customer whose field equals the given non-empty value, or null. */
    private JsonObject customer(String field, JsonElement value) {
        for (JsonElement c : customers()) {
            if (value != null && !value.getAsString().isEmpty() && value.equals(c.getAsJsonObject().get(field))) return c.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject answer(int status, int error, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("error", error);
        answer.addProperty("message", message);
        return answer;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject app = app();
        switch (path) {
            case "app-settings": {
                JsonObject details = JsonParser.parseString(body).getAsJsonObject();
                boolean known = details.has("app_key") && app.get("app_key").equals(details.get("app_key"));
                if (known && appActive) {
                    JsonObject answer = answer(200, 0, "OK");
                    answer.add("app", app.get("settings"));
                    send(exchange, 200, answer);
                } else {
                    send(exchange, 404, answer(404, 1, known ? app.get("expired_message").getAsString() : "Unknown app."));
                }
                return;
            }
            case "customer-account-settings":
            case "shop-settings":
            case "limespot-config":
            case "currency-rates":
            case "config":
                send(exchange, 200, app.get(path));
                return;
            case "device-register":
                devices.add(JsonParser.parseString(body).getAsJsonObject());
                send(exchange, 200, JsonParser.parseString("{\"status\":200,\"error\":0}"));
                return;
            case "error-report":
                errorReports.add(body);
                send(exchange, 200, JsonParser.parseString("{\"status\":200}"));
                return;
            case "countries": {
                // Basic auth with the app's API key and token, else 401.
                String key = app.get("api_key").getAsString() + ":" + app.get("api_token").getAsString();
                if (!("Basic " + Base64.getEncoder().encodeToString(key.getBytes(StandardCharsets.UTF_8)))
                        .equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                    exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"shop\"");
                    sendText(exchange, 401, "text/plain", "Unauthorized");
                    return;
                }
                JsonObject answer = new JsonObject();
                answer.add("countries", countries());
                send(exchange, 200, answer);
                return;
            }
            case "all-countries":
                send(exchange, 200, data.get("all_countries"));
                return;
            case "extra-details/countries.json":
                send(exchange, 200, data.get("countries_extra_details"));
                return;
            case "customer-delete": {
                JsonElement id = JsonParser.parseString(body).getAsJsonObject().get("customer_id");
                JsonObject customer = customer("id", id);
                if (customer == null) {
                    send(exchange, 200, answer(404, 1, "No such customer."));
                } else {
                    customers().remove(customer);
                    send(exchange, 200, answer(200, 0, "Your account has been deleted."));
                }
                return;
            }
            case "social-login": {
                // POST finds the customer by fb_user_id or email, or creates one; PUT sets its password. The
                // password travels both ways as its base64 written twice. A preview app's ?code= must be the app's.
                JsonObject details = JsonParser.parseString(body).getAsJsonObject();
                String query = exchange.getRequestURI().getQuery();
                boolean put = "PUT".equals(exchange.getRequestMethod());
                JsonObject customer = customer("fb_user_id", details.get("fb_user_id"));
                if (customer == null) customer = customer("email", details.get("email"));
                String error = !app.get("app_key").equals(details.get("app_key")) ? "Unknown app."
                        : query != null && !query.equals("code=" + app.get("preview_code").getAsString()) ? "Wrong preview code."
                        : put && customer == null ? "Unknown customer." : null;
                if (error != null) {
                    send(exchange, 200, answer(404, 1, error));
                    return;
                }
                if (customer == null) {
                    customer = new JsonObject();
                    customer.addProperty("id", String.valueOf(++lastCustomerId));
                    for (String field : new String[] {"fb_user_id", "email", "first_name", "last_name"}) customer.add(field, details.get(field));
                    customer.addProperty("password", UUID.randomUUID().toString().substring(0, 12));
                    customers().add(customer);
                } else if (put) {
                    String twice = details.get("password").getAsString();
                    customer.addProperty("password", new String(Base64.getDecoder().decode(twice.substring(0, twice.length() / 2)), StandardCharsets.UTF_8));
                }
                JsonObject answer = answer(200, 0, "OK");
                JsonObject found = customer.deepCopy();
                String encoded = Base64.getEncoder().encodeToString(found.get("password").getAsString().getBytes(StandardCharsets.UTF_8));
                found.addProperty("password", encoded + encoded);
                answer.add("data", found);
                send(exchange, 200, answer);
                return;
            }
            case "onboarding":
                sendText(exchange, 200, "text/html", app.get("onboarding_page").getAsString());
                return;
            default:
                sendText(exchange, 404, "text/plain", "Not found: " + path);
        }
    }

    private void send(HttpExchange exchange, int code, JsonElement json) throws IOException {
        sendText(exchange, code, "application/json", new Gson().toJson(json).replace("{{base}}", baseUrl())
                .replace("{{store}}", store == null ? "" : store.host()));
    }

    private static void sendText(HttpExchange exchange, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
