/*
 * Holds the host list of one rule and answers whether a URL or host falls under it. Both stored
 * rules and queried hosts are lower-cased, the latter through HostUtils, so matching ignores case.
 */
package com.tencent.mtt.miniqb.basemodule.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The hosts one scheme block rule applies to. "*" matches every host; a listed host also
 * matches its subdomains.
 */
public class HostRule {
    private final List<String> hosts = new ArrayList<String>();

    public void add(String host) {
        // Lower-cased to match the lower-cased hosts that HostUtils returns.
        hosts.add(host.toLowerCase());
    }

    public boolean matches(String host) {
        // The wildcard is checked before parsing, so with "*" even an empty or unparsable input
        // matches.
        if (hosts.contains("*")) {
            return true;
        }
        String h = HostUtils.getHost(host);
        if (h == null) {
            return false;
        }
        for (String rule : hosts) {
            // The leading dot makes rule "b.c" match "a.b.c" but not "ab.c".
            if (h.equals(rule) || h.endsWith("." + rule)) {
                return true;
            }
        }
        return false;
    }
}
