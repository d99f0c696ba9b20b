/*
 * Builds HTTP requests to the web service and returns the raw response text. Each public method
 * gets a connection from open, which sets the method, timeouts and optional headers, then writes
 * its body (none for GET, a url-encoded form for the plain POST, multipart parts for the POST with
 * images) and passes the connection to read. Any exception goes to failure, which disconnects the
 * connection if open had already returned it and builds the fallback JSON. Connections are local
 * to each call, so the class keeps no state besides the boundary constant.
 */
package com.valsatec.myproject.util;

import android.content.Context;

import com.valsatec.myproject.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HTTP client of the web service. Each parameter map holds a "name" and a "value" entry; image
 * maps hold the form field as "name" and a local file path as "value". The auth token goes in the
 * "token" header and the language in the "language" header when they are not empty. Every
 * method returns the response body; when no response arrives it returns a JSON object with
 * success false and the server-error text as message.
 */
public class RemoteRequestResponseNew {
    /**
     * Separates the multipart parts; the same text goes into the Content-Type header and into
     * every part delimiter, so both uses change together, and no part may contain it.
     */
    private static final String BOUNDARY = "----ValsatecFormBoundary7MA4YWxkTrZu0gW";

    /**
     * Appends the encoded pairs to the URL with "&" when it already has a "?" and with "?"
     * otherwise; e.g. "a/list" with name "id", value "5" becomes "a/list?id=5". A null or empty
     * list leaves the URL as given.
     */
    public String doGetAndExecute(Context context, String url, List<? extends Map<String, String>> parameterList,
                                  String token, String language) {
        HttpURLConnection connection = null;
        try {
            // Runs before any connection exists, so an exception here reaches failure with
            // connection still null.
            String query = encode(parameterList);
            if (!query.isEmpty()) {
                url += (url.contains("?") ? "&" : "?") + query;
            }
            connection = open(url, "GET", token, language);
            return read(connection);
        } catch (Exception e) {
            e.printStackTrace();
            // The caller only sees the generic server-error JSON; the stack trace goes to standard
            // error.
            return failure(context, connection);
        }
    }

    /**
     * Sends the pairs as a url-encoded form body; a null or empty list sends an empty body.
     */
    public String doPostAndExecute(Context context, String url, List<? extends Map<String, String>> parameterList,
                                   String token, String language) {
        HttpURLConnection connection = null;
        try {
            connection = open(url, "POST", token, language);
            // Must come before getOutputStream, because request headers cannot be changed once the
            // connection is made.
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // getOutputStream connects; the whole body is written before read asks for the
            // response code.
            connection.getOutputStream().write(encode(parameterList).getBytes("UTF-8"));
            return read(connection);
        } catch (Exception e) {
            e.printStackTrace();
            return failure(context, connection);
        }
    }

    /**
     * Posts the parameters and the image files as multipart/form-data.
     */
    public String doPostAndExecute(Context context, String url, List<? extends Map<String, String>> parameterList,
                                   ArrayList<HashMap<String, String>> imageList, String token, String language) {
        HttpURLConnection connection = null;
        try {
            connection = open(url, "POST", token, language);
            // The boundary here must match the delimiters written below.
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            // Each text pair becomes one part: delimiter line, Content-Disposition with the field
            // name, blank line, the value, CRLF.
            if (parameterList != null) {
                for (Map<String, String> param : parameterList) {
                    out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + param.get("name")
                            + "\"\r\n\r\n" + value(param) + "\r\n").getBytes("UTF-8"));
                }
            }
            if (imageList != null) {
                for (HashMap<String, String> image : imageList) {
                    File file = new File(value(image));
                    // Guessed from the file name extension; when it is unknown, for example with
                    // no extension, application/octet-stream is sent.
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + image.get("name")
                            + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: "
                            + (type == null ? "application/octet-stream" : type) + "\r\n\r\n").getBytes("UTF-8"));
                    // A missing or unreadable path throws here and the whole upload ends in
                    // failure.
                    InputStream in = new FileInputStream(file);
                    try {
                        copy(in, out);
                    } finally {
                        // Closes the file even when copying fails.
                        in.close();
                    }
                    // CRLF ends the file bytes before the next delimiter.
                    out.writeBytes("\r\n");
                }
            }
            // The closing delimiter with trailing "--" is written once after all parts, even when
            // both lists are null.
            out.writeBytes("--" + BOUNDARY + "--\r\n");
            out.flush();
            return read(connection);
        } catch (Exception e) {
            e.printStackTrace();
            return failure(context, connection);
        }
    }

    private HttpURLConnection open(String url, String method, String token, String language) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        // Connecting may take up to 30 s and each read up to 60 s; going over either throws and
        // the caller falls into failure.
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(60000);
        // Only POST requests open a body stream.
        connection.setDoOutput(method.equals("POST"));
        // Null and empty token or language behave the same: no header is sent.
        if (token != null && !token.isEmpty()) {
            connection.setRequestProperty("token", token);
        }
        if (language != null && !language.isEmpty()) {
            connection.setRequestProperty("language", language);
        }
        return connection;
    }

    /**
     * Reads the body, also for an error status, since the service answers errors with JSON.
     */
    private String read(HttpURLConnection connection) throws Exception {
        // Status 400 and above is read from the error stream, which can be null when the error has
        // no body; then an empty string is returned.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            copy(in, body);
            in.close();
        }
        // Released here on success; on an exception failure releases it instead.
        connection.disconnect();
        // Decoded as UTF-8 whatever charset the response declares.
        return body.toString("UTF-8");
    }

    /**
     * Joins pairs with "&", URL-encoding name and value as UTF-8; e.g. name "q" value "a b" then
     * name "n" with no value gives "q=a+b&n=". A map without "name" makes URLEncoder throw, which
     * sends the caller to failure.
     */
    private String encode(List<? extends Map<String, String>> parameterList) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (parameterList != null) {
            for (Map<String, String> param : parameterList) {
                // Puts "&" only between pairs, never before the first.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(param.get("name"), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value(param), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static String value(Map<String, String> param) {
        // A missing or null "value" becomes an empty string.
        String value = param.get("value");
        return value == null ? "" : value;
    }

    private static void copy(InputStream in, java.io.OutputStream out) throws Exception {
        // Moves bytes in 8 KB chunks until end of stream; neither stream is closed here, so
        // callers close their own.
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    /**
     * Releases the connection, if one was opened, and answers as the service does on failure.
     */
    private String failure(Context context, HttpURLConnection connection) {
        // Null when open itself threw, for example on a malformed URL.
        if (connection != null) {
            connection.disconnect();
        }
        // The JSON has the same success and message keys as a service answer, so callers parse
        // both cases alike.
        try {
            JSONObject object = new JSONObject();
            object.put("success", false);
            object.put("message", context.getString(R.string.server_error));
            return object.toString();
        } catch (Exception e) {
            // Reached if building the JSON or reading the string resource throws; the caller then
            // gets an empty string instead of JSON.
            return "";
        }
    }
}
