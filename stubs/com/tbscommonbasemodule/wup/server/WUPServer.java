// NOT the product's code. Stand-in for the WUP request server that cannot be had here: a small
// HTTP server on 127.0.0.1 that decodes the posted UniPacket and answers from its own rules.
//  - a BrokerSecurityRequest under "req": a BrokerSecurityResponse under "rsp" whose
//    iSecurityLevel is 3 (high risk) when the URL's host is, or is under, one of the risky hosts,
//    1 (safe) for any other host, 0 (unknown) for a URL without a host; return code 0;
//  - an ApkInfoReportReq under "req": kept in memory (getApkReports), return code 0 (-1 without a package name);
//  - anything else: return code -1. The return code is the value under "".
// Port: system property miniqb.wup.port (0 or unset: any free port); start() gives the bound URL.
package com.tbscommonbasemodule.wup.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tbscommonbasemodule.wup.UniPacket;
import com.tencent.mtt.miniqb.basemodule.MTT.ApkInfoReportReq;
import com.tencent.mtt.miniqb.basemodule.MTT.BrokerSecurityRequest;
import com.tencent.mtt.miniqb.basemodule.MTT.BrokerSecurityResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class WUPServer {
    public static final String PORT_PROPERTY = "miniqb.wup.port";

    private static volatile String sUrl;

    private final List<String> riskyHosts = new ArrayList<String>();
    private final List<ApkInfoReportReq> apkReports = new ArrayList<ApkInfoReportReq>();
    private HttpServer server;

    /** The APK info reports received so far. */
    public List<ApkInfoReportReq> getApkReports() {
        synchronized (apkReports) {
            return new ArrayList<ApkInfoReportReq>(apkReports);
        }
    }

    public WUPServer(Collection<String> hosts) {
        for (String h : hosts) {
            riskyHosts.add(h.toLowerCase(Locale.ROOT));
        }
    }

    /** Binds 127.0.0.1 on the configured port and returns the URL to post to. */
    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger(PORT_PROPERTY, 0)), 0);
        server.createContext("/", this::handle);
        server.start();
        sUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return sUrl;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            sUrl = null;
        }
    }

    /** Posts a packet to the running server; its reply, or null when there is none or it failed. */
    public static byte[] post(byte[] body) {
        String url = sUrl;
        if (url == null || body == null) {
            return null;
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/octet-stream");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
            if (c.getResponseCode() != 200) {
                return null;
            }
            try (InputStream in = c.getInputStream()) {
                return readAll(in);
            }
        } catch (IOException e) {
            return null;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] reply;
        try {
            reply = answer(readAll(ex.getRequestBody()));
        } catch (RuntimeException e) {
            reply = null;
        }
        if (reply == null) {
            ex.sendResponseHeaders(400, -1);
        } else {
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
        }
        ex.close();
    }

    private byte[] answer(byte[] body) {
        UniPacket req = new UniPacket();
        req.setClassNamePrefs(BrokerSecurityRequest.class.getPackage().getName());
        req.decode(body);
        UniPacket rsp = new UniPacket();
        rsp.setRequestId(req.getRequestId());
        rsp.setServantName(req.getServantName());
        rsp.setFuncName(req.getFuncName());
        Object arg = req.get("req");
        int ret = -1;
        if (arg instanceof BrokerSecurityRequest) {
            BrokerSecurityResponse r = new BrokerSecurityResponse();
            r.iSecurityLevel = securityLevel(((BrokerSecurityRequest) arg).strUrl);
            rsp.put("rsp", r);
            ret = 0;
        } else if (arg instanceof ApkInfoReportReq) {
            String pkg = ((ApkInfoReportReq) arg).packageName;
            ret = pkg != null && !pkg.isEmpty() ? 0 : -1;
            if (ret == 0) {
                synchronized (apkReports) {
                    apkReports.add((ApkInfoReportReq) arg);
                }
            }
        }
        rsp.put("", ret);
        return rsp.encode();
    }

    private int securityLevel(String url) {
        String host = null;
        try {
            host = url == null ? null : new URI(url.trim()).getHost();
        } catch (Exception e) {
        }
        if (host == null || host.isEmpty()) {
            return 0;
        }
        host = host.toLowerCase(Locale.ROOT);
        for (String risky : riskyHosts) {
            if (host.equals(risky) || host.endsWith("." + risky)) {
                return 3;
            }
        }
        return 1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
