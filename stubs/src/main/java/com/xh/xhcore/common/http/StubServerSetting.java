// Stand-in helper (no original): points every http(s) URL the app names at the local stand-in server given by -Dxh.stub.server.
package com.xh.xhcore.common.http;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServerSetting {
    private static final Pattern ORIGIN = Pattern.compile("^https?://[^/?#]*", Pattern.CASE_INSENSITIVE);

    private StubServerSetting() {
    }

    /** Replaces scheme://host[:port] of url (or prefixes a bare path) with xh.stub.server when that property is set. */
    public static String rewrite(String url) {
        String server = System.getProperty("xh.stub.server");
        if (url == null || server == null || server.isEmpty()) return url;
        String base = server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
        Matcher m = ORIGIN.matcher(url);
        if (m.find()) return base + url.substring(m.end());
        return url.startsWith("/") ? base + url : url;
    }
}
