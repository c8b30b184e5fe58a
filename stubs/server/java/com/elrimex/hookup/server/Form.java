// Stand-in for the app's backend: one request's values (URL query parameters and the multipart file).
package com.elrimex.hookup.server;

import com.sun.net.httpserver.HttpExchange;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class Form {

    /** A request value that is missing or malformed; its message goes back as the response's message. */
    static final class Failure extends RuntimeException {
        Failure(String message) {
            super(message);
        }
    }

    private final Map<String, String> values = new HashMap<>();
    /** The "uploadfile" part: its file name and bytes, or null when the request has none. */
    String fileName;
    byte[] file;

    Form(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            int at = type.indexOf("boundary=");
            if (at >= 0) {
                String boundary = type.substring(at + 9).replace("\"", "").split(";")[0].trim();
                readMultipart(readAll(exchange.getRequestBody()), ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException e) {
            throw new Failure("bad query");
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Each part sits between "--boundary" lines: headers, a blank line, then the content and CRLF. */
    private void readMultipart(byte[] body, byte[] delimiter) {
        byte[] blank = {'\r', '\n', '\r', '\n'};
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                return;
            }
            int headersEnd = indexOf(body, blank, start);
            int next = indexOf(body, delimiter, start);
            if (headersEnd < 0 || next < 0) {
                return;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int contentEnd = next - 2;
            if (headers.contains("name=\"uploadfile\"") && contentEnd >= headersEnd + 4) {
                file = new byte[contentEnd - headersEnd - 4];
                System.arraycopy(body, headersEnd + 4, file, 0, file.length);
                int name = headers.indexOf("filename=\"");
                fileName = name < 0 ? "" : headers.substring(name + 10, headers.indexOf('"', name + 10));
            }
            at = next;
        }
    }

    private static int indexOf(byte[] data, byte[] target, int from) {
        outer:
        for (int i = from; i <= data.length - target.length; i++) {
            for (int j = 0; j < target.length; j++) {
                if (data[i + j] != target[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    String opt(String name) {
        String value = values.get(name);
        return value == null || value.isEmpty() ? null : value;
    }

    String str(String name) {
        String value = opt(name);
        if (value == null) {
            throw new Failure("missing " + name);
        }
        return value;
    }

    Long optLong(String name) {
        String value = opt(name);
        try {
            return value == null ? null : Long.valueOf(value);
        } catch (NumberFormatException e) {
            throw new Failure("bad " + name);
        }
    }

    long lng(String name) {
        str(name);
        return optLong(name);
    }

    Integer optInt(String name) {
        Long value = optLong(name);
        return value == null ? null : (int) (long) value;
    }

    int integer(String name) {
        return (int) lng(name);
    }

    Double optDouble(String name) {
        String value = opt(name);
        try {
            return value == null ? null : Double.valueOf(value);
        } catch (NumberFormatException e) {
            throw new Failure("bad " + name);
        }
    }

    double dbl(String name) {
        str(name);
        return optDouble(name);
    }
}
