// Stand-in for the Capacitor Android bridge (not served by any registry here): only the members this app calls.
package com.getcapacitor.util;

import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class URLUtil {
    private static final Pattern EXTENDED =
            Pattern.compile("filename\\*\\s*=\\s*([^']*)'[^']*'([^;\\s]+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern PLAIN =
            Pattern.compile("filename\\s*=\\s*(?:\"([^\"]*)\"|([^;\\s]+))", Pattern.CASE_INSENSITIVE);

    /**
     * The file name a Content-Disposition header gives (filename*=charset''encoded first, then
     * filename=, percent-decoded when it is encoded), or defaultName when it gives none.
     */
    public static String guessFileName(String contentDisposition, String defaultName) {
        if (contentDisposition == null) {
            return defaultName;
        }
        Matcher m = EXTENDED.matcher(contentDisposition);
        if (m.find()) {
            return decode(m.group(2), m.group(1).isEmpty() ? "UTF-8" : m.group(1), defaultName);
        }
        m = PLAIN.matcher(contentDisposition);
        if (m.find()) {
            return decode(m.group(1) != null ? m.group(1) : m.group(2), "UTF-8", defaultName);
        }
        return defaultName;
    }

    private static String decode(String name, String charset, String defaultName) {
        String decoded;
        try {
            decoded = URLDecoder.decode(name.replace("+", "%2B"), charset);
        } catch (Exception e) {
            // not percent-encoded (a bare %) or an unknown charset: keep the name as sent
            decoded = name;
        }
        return decoded.isEmpty() ? defaultName : decoded;
    }
}
