/*
 * Blocking HTTP helpers that send a request with HttpURLConnection, read the whole UTF-8 reply
 * through readAll and parse it into one org.json JSONObject. fetchJson issues a plain GET and
 * postJson writes a form body first, and both disconnect in a finally block whether parsing
 * succeeds or not.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonFetcher {

    private JsonFetcher() {
    }

    // HTTP GET of a backend URL, its body parsed as one JSON object
    public static JSONObject fetchJson(String url) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // A 4xx or 5xx status makes getInputStream throw IOException, so only success bodies reach
        // the parser.
        try (Reader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            return new JSONObject(readAll(reader));
        } finally {
            connection.disconnect();
        }
    }

    // HTTP POST of a form body (name=value&...) to a backend URL, the reply parsed as one JSON object
    public static JSONObject postJson(String url, String formBody) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Asking for output switches the connection from GET to POST.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The body is written and its stream closed before getInputStream, which sends the request
        // and waits for the reply.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(formBody.getBytes(StandardCharsets.UTF_8));
        }
        try (Reader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            return new JSONObject(readAll(reader));
        } finally {
            connection.disconnect();
        }
    }

    public static String readAll(Reader reader) throws IOException {
        StringBuilder sb = new StringBuilder();
        char[] buffer = new char[4096];
        int n;
        // Reads 4096-char chunks until read returns -1; an empty body yields an empty string,
        // which JSONObject rejects with JSONException.
        while ((n = reader.read(buffer)) != -1) {
            sb.append(buffer, 0, n);
        }
        return sb.toString();
    }
}
