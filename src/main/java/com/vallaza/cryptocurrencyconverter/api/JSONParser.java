/*
 * URL-encodes params into a query string and appends it to the URL. It then opens an
 * HttpURLConnection with 20-second connect and read timeouts and parses the whole body as one JSON
 * object. Any IOException or JSONException becomes a null return, and the connection is
 * disconnected on every path.
 */
package com.vallaza.cryptocurrencyconverter.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Makes one HTTP request and reads its JSON body. Called off the main thread.
 */
public class JSONParser {

    /**
     * Sends params in the query string. Returns null when the request fails, the server answers
     * with an error status or the body is not a JSON object.
     */
    public JSONObject makeHttpRequest(String url, String method, Map<String, String> params) {
        HttpURLConnection connection = null;
        try {
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                // "&" goes only between pairs: {fsym=BTC, tsym=ETH} gives fsym=BTC&tsym=ETH, in
                // the map's iteration order. A null map throws a NullPointerException, which this
                // catch does not handle.
                query.append(query.length() == 0 ? "" : "&")
                        .append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            if (query.length() > 0) {
                // The separator depends on the URL: "a?x=1" becomes "a?x=1&fsym=BTC", while "a"
                // becomes "a?fsym=BTC".
                url += (url.contains("?") ? "&" : "?") + query;
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod(method);
            // Only 200 is accepted; any other status, including other 2xx codes, gives null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads 8 KB at a time until read() returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8; a top-level array or any non-object text throws a
            // JSONException and gives null.
            return new JSONObject(body.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
