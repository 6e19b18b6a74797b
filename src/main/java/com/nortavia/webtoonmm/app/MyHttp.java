/*
 * The builder calls collect the URL, fields, files and headers into insertion-ordered maps, and
 * runTask reads them once. runTask picks the body format from whether any file was added and
 * always ends in exactly one callback. The callbacks run on whatever thread called runTask, so
 * callers must start a thread and post to the UI thread themselves.
 */
package com.nortavia.webtoonmm.app;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A small HTTP client. runTask does the request on the caller's thread and hands the body to
 * onResponse, whatever the status code, or the failure to onError. Fields go as a form, or as a
 * multipart body when a file is added.
 */
public class MyHttp {
    /**
     * name() of each constant is the HTTP method string passed to HttpURLConnection.
     */
    public enum RequesMethod {GET, POST}

    public interface Response {
        void onResponse(String response);

        void onError(String message);
    }

    final RequesMethod method;
    final Response response;
    String url;
    /**
     * Insertion order sets the order of parameters in the body. Adding the same name twice keeps
     * the first position but the last value.
     */
    final Map<String, String> fields = new LinkedHashMap<>();
    final Map<String, String> files = new LinkedHashMap<>();
    final Map<String, String> headers = new LinkedHashMap<>();

    public MyHttp(RequesMethod method, Response response) {
        this.method = method;
        this.response = response;
    }

    public MyHttp url(String url) {
        this.url = url;
        return this;
    }

    public MyHttp field(String name, String value) {
        // Only null is skipped. An empty string is still sent as name=.
        if (value != null) fields.put(name, value);
        return this;
    }

    /**
     * An empty or null path adds nothing, so the request stays a plain form.
     */
    public MyHttp file(String name, String path) {
        if (path != null && !path.isEmpty()) files.put(name, path);
        return this;
    }

    public MyHttp header(String name, String value) {
        // A null value, such as a missing stored token, means the header is left out rather than
        // sent empty.
        if (value != null) headers.put(name, value);
        return this;
    }

    public void runTask() {
        String body;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method.name());
            // Connecting may take up to 15 s and each read up to 30 s. A timeout raises an
            // IOException and ends in onError.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // Fields and files are ignored for GET, since only POST writes a body.
            if (method == RequesMethod.POST) {
                connection.setDoOutput(true);
                byte[] content;
                if (files.isEmpty()) {
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    content = form().getBytes("UTF-8");
                } else {
                    // The boundary comes from the clock, so each multipart request gets its own.
                    String boundary = "----MyHttp" + System.currentTimeMillis();
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    content = multipart(boundary);
                }
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(content);
                }
            }
            // Status 400 and above reads the error stream, so a 404 or 500 body still reaches
            // onResponse. A null error stream gives an empty body.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            if (in != null) {
                byte[] chunk = new byte[8192];
                // read returns -1 at end of stream, and this loop also stops on a zero count.
                for (int n; (n = in.read(chunk)) > 0; ) buffer.write(chunk, 0, n);
                in.close();
            }
            connection.disconnect();
            // The body is always decoded as UTF-8, whatever charset the server declares.
            body = buffer.toString("UTF-8");
        } catch (IOException e) {
            response.onError(e.toString());
            return;
        }
        // The callback runs outside the try, so an IOException thrown inside onResponse is not
        // turned into onError.
        response.onResponse(body);
    }

    private String form() throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (form.length() > 0) form.append('&');
            // Names and values are URL-encoded, so "a b" = "x&y" is sent as a+b=x%26y.
            form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(field.getValue(), "UTF-8"));
        }
        return form.toString();
    }

    private byte[] multipart(String boundary) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            // In multipart, names and values are written as raw UTF-8 text without encoding.
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n\r\n"
                    + field.getValue() + "\r\n").getBytes("UTF-8"));
        }
        for (Map.Entry<String, String> file : files.entrySet()) {
            File f = new File(file.getValue());
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\""
                    + f.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            // The whole file is read into memory. An unreadable path throws IOException, which
            // runTask turns into onError.
            out.write(Files.readAllBytes(f.toPath()));
            out.write("\r\n".getBytes("UTF-8"));
        }
        // The final boundary ends with "--", which closes the multipart body.
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        return out.toByteArray();
    }
}
