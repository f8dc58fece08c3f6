// Stand-in for the outside base library's HTTP client (com.tbscommonbasemodule.tencent.common.http),
// on HttpURLConnection.
package com.tbscommonbasemodule.tencent.common.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequester {
    private int timeout = 30000;
    private HttpURLConnection conn;

    public static class Response {
        private final int statusCode;

        Response(int statusCode) {
            this.statusCode = statusCode;
        }

        public int getStatusCode() {
            return statusCode;
        }
    }

    public void setTimeout(int ms) {
        timeout = ms;
    }

    public Response execute(HttpRequest request) throws IOException {
        conn = (HttpURLConnection) new URL(request.url).openConnection();
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        conn.setRequestMethod(request.method == HttpRequest.METHOD_POST ? "POST"
                : request.method == HttpRequest.METHOD_HEAD ? "HEAD" : "GET");
        return new Response(conn.getResponseCode());
    }

    public void close() {
        if (conn != null) {
            conn.disconnect();
        }
    }
}
