// Stand-in for the outside base library's HTTP request (com.tbscommonbasemodule.tencent.common.http).
package com.tbscommonbasemodule.tencent.common.http;

public class HttpRequest {
    public static final byte METHOD_GET = 0;
    public static final byte METHOD_POST = 1;
    public static final byte METHOD_HEAD = 3;

    String url;
    byte method = METHOD_GET;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMethod(byte method) {
        this.method = method;
    }
}
