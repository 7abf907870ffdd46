// Stand-in for the Capacitor Android bridge (not served by any registry here): only the members this app calls.
package com.getcapacitor;

/**
 * A link the bridge took out of page navigation to be downloaded: its url and the file name
 * guessed from the url's last path segment.
 */
public class DownloadInfo {
    public final String url;
    public final String fileName;

    public DownloadInfo(String url, String fileName) {
        this.url = url;
        this.fileName = fileName;
    }
}
