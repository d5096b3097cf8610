/*
 * Stand-in for the servers the app talks to (its own back end), which can't be had here. It keeps
 * the app's data in memory, loaded from stubs/backend/data.json, and listens on 127.0.0.1 on a free
 * port. "{{base}}" in the data stands for this server's own address.
 * As shipped it holds the app expired: app settings answer status 404 with error 1 and a message.
 * Only a test's own call to activateApp marks it active.
 */
package backend;

import com.google.gson.Gson;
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
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInBackend {

    private final JsonObject data;
    private final HttpServer server;
    private boolean appActive = false;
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

    public void activateApp(String appId) {
        if (app().get("app_id").getAsString().equals(appId)) appActive = true;
    }

    public void stop() {
        server.stop(0);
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
                    JsonObject answer = new JsonObject();
                    answer.addProperty("status", 200);
                    answer.addProperty("error", 0);
                    answer.addProperty("message", "OK");
                    answer.add("app", app.get("settings"));
                    send(exchange, 200, answer);
                } else {
                    JsonObject answer = new JsonObject();
                    answer.addProperty("status", 404);
                    answer.addProperty("error", 1);
                    answer.addProperty("message", known ? app.get("expired_message").getAsString() : "Unknown app.");
                    send(exchange, 404, answer);
                }
                return;
            }
            case "customer-account-settings":
            case "shop-settings":
            case "limespot-config":
            case "currency-rates":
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
            case "onboarding":
                sendText(exchange, 200, "text/html", app.get("onboarding_page").getAsString());
                return;
            default:
                sendText(exchange, 404, "text/plain", "Not found: " + path);
        }
    }

    private void send(HttpExchange exchange, int code, JsonElement json) throws IOException {
        sendText(exchange, code, "application/json", new Gson().toJson(json).replace("{{base}}", baseUrl()));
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
