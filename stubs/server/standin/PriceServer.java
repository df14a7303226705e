/*
 * Stand-in for the price API, which can't be reached here: a small HTTP server on 127.0.0.1 that
 * answers the app's endpoints (price, coin list, minute/hour/day history) from its own table of
 * coins and their USD prices. The app reaches it when the system property "api.base" names its
 * base, http://127.0.0.1:PORT/data.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every price is a fixed USD value from COINS, and a rate is the ratio of two of them, where the
 * real service returns live market prices.
 */
public class PriceServer {

    /** Symbol, full name, image path, sort order, price in USD. */
    private static final Object[][] COINS = {
            {"BTC", "Bitcoin", "/media/19633/btc.png", 1, 42000.0},
            {"ETH", "Ethereum", "/media/20646/eth.png", 2, 2500.0},
            {"LTC", "Litecoin", "/media/19782/ltc.png", 3, 80.0},
            {"XRP", "XRP", "/media/19972/ripple.png", 4, 0.5},
            {"DOGE", "Dogecoin", "/media/19684/doge.png", 5, 0.08},
            {"USD", "United States Dollar", "/media/usd.png", 6, 1.0},
            {"EUR", "Euro", "/media/eur.png", 7, 1.1},
    };

    private final HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    /** Starts serving on the port (0 picks a free one). */
    public PriceServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/data/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String apiBase() {
        return "http://127.0.0.1:" + port() + "/data";
    }

    /** Path and query of each request served, oldest first. */
    public List<String> requests() {
        return requests;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(path + (query == null ? "" : "?" + query));
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] nameValue = pair.split("=", 2);
                params.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
            }
        }
        String body;
        switch (path) {
            case "/data/price":
                body = price(params.get("fsym"), params.get("tsyms"));
                break;
            case "/data/all/coinlist":
                body = coinList();
                break;
            case "/data/histominute":
                body = history(params, 60);
                break;
            case "/data/histohour":
                body = history(params, 3600);
                break;
            case "/data/histoday":
                body = history(params, 86400);
                break;
            default:
                body = error("Path " + path + " does not exist");
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Object[] coin(String symbol) {
        for (Object[] coin : COINS) {
            if (coin[0].equals(symbol)) {
                return coin;
            }
        }
        return null;
    }

    /** How many units of to one unit of from buys, or null when either symbol is unknown. */
    public static Double rate(String from, String to) {
        Object[] fromCoin = coin(from);
        Object[] toCoin = coin(to);
        return fromCoin == null || toCoin == null ? null : (Double) fromCoin[4] / (Double) toCoin[4];
    }

    private static String error(String message) {
        return "{\"Response\":\"Error\",\"Message\":\"" + message + "\"}";
    }

    private static String price(String from, String toSymbols) {
        if (from == null || toSymbols == null) {
            return error("fsym and tsyms are required");
        }
        StringBuilder json = new StringBuilder("{");
        for (String to : toSymbols.split(",")) {
            Double rate = rate(from, to);
            if (rate == null) {
                return error("There is no data for the symbol pair " + from + "-" + to);
            }
            json.append(json.length() > 1 ? "," : "").append('"').append(to).append("\":").append(rate);
        }
        return json.append('}').toString();
    }

    /**
     * Only the seven coins of the table are listed, where the real coin list holds thousands.
     */
    private static String coinList() {
        StringBuilder json = new StringBuilder("{\"Response\":\"Success\",\"Data\":{");
        for (Object[] coin : COINS) {
            json.append(json.charAt(json.length() - 1) == '{' ? "" : ",")
                    .append(String.format("\"%1$s\":{\"Symbol\":\"%1$s\",\"FullName\":\"%2$s\",\"ImageUrl\":\"%3$s\",\"SortOrder\":\"%4$d\"}",
                            coin));
        }
        return json.append("}}").toString();
    }

    /** The pair's rate moved along a slow wave of the time, so every range draws a different line. */
    public static double close(double rate, long time, long unitSeconds) {
        // The sine wave stands in for recorded history, which the real service serves.
        return rate * (1 + 0.05 * Math.sin(time / (unitSeconds * 10.0)));
    }

    /**
     * limit + 1 closes spaced aggregate units apart, the last at the current unit.
     */
    private static String history(Map<String, String> params, long unitSeconds) {
        Double rate = rate(params.get("fsym"), params.get("tsym"));
        if (rate == null) {
            return error("There is no data for the symbol pair " + params.get("fsym") + "-" + params.get("tsym"));
        }
        int limit = Integer.parseInt(params.getOrDefault("limit", "30"));
        int aggregate = Integer.parseInt(params.getOrDefault("aggregate", "1"));
        long end = System.currentTimeMillis() / 1000 / unitSeconds * unitSeconds;
        StringBuilder json = new StringBuilder("{\"Response\":\"Success\",\"Data\":[");
        // Each point carries only time and close, where the real history also gives open, high,
        // low and volumes.
        for (int i = 0; i <= limit; i++) {
            long time = end - (long) (limit - i) * aggregate * unitSeconds;
            json.append(i > 0 ? "," : "").append("{\"time\":").append(time)
                    .append(",\"close\":").append(close(rate, time, unitSeconds)).append('}');
        }
        return json.append("]}").toString();
    }
}
