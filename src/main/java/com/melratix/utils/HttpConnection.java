/*
 * Sends a map of form fields as a URL-encoded POST and parses the whole response body as one JSON
 * object.
 */
package com.melratix.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpConnection {

    // blocking form post; call it from a background thread, it throws on a network or parse failure
    public static JSONObject setConnection(String url, HashMap<String, String> params) throws Exception {
        StringBuilder body = new StringBuilder();
        // HashMap gives no fixed order, so field order in the body may vary. A null value is sent
        // empty: {"a":"x y","b":null} yields a=x+y&b= in some order.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (body.length() > 0)
                body.append('&');
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // On a 4xx or 5xx status getInputStream throws, so error replies reach the caller as
            // exceptions, never as JSON.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; )
                response.write(buffer, 0, n);
            in.close();
            // The body must be one JSON object; an array or plain text throws JSONException.
            return new JSONObject(response.toString("UTF-8"));
        } finally {
            // Runs on success and on any throw from writing, reading or parsing.
            conn.disconnect();
        }
    }
}
