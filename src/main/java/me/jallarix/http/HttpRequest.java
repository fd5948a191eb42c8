package me.jallarix.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Posts a form to one URL and hands back the reply's body and status code.
 */
public class HttpRequest {

    private String url;

    public HttpRequest(String url) {
        this.url = url;
    }

    /**
     * Sends the { name, value } pairs as an application/x-www-form-urlencoded UTF-8 body. On an
     * error status the body is read from the error stream.
     */
    public HttpResponse POST(String[][] params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (String[] param : params) {
            if (form.length() > 0) form.append('&');
            form.append(URLEncoder.encode(param[0], StandardCharsets.UTF_8)).append('=').append(URLEncoder.encode(param[1], StandardCharsets.UTF_8));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return new HttpResponse(body, code);
        } finally {
            connection.disconnect();
        }
    }
}
