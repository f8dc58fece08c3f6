// Stand-in for the outside base library's HTTP factory (com.tbscommonbasemodule.tencent.common.http).
package com.tbscommonbasemodule.tencent.common.http;

public class HttpFactory {
    public static HttpRequester createRequester(int type, int flags) {
        return new HttpRequester();
    }

    public static HttpRequest createRequest() {
        return new HttpRequest();
    }
}
