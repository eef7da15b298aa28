// Stand-in for Fetch2's com.tonyodev.fetch2.Request (the library is not served here): what to download (url) and where to (file path).
package com.tonyodev.fetch2;

public class Request extends RequestInfo {
    private final String url;
    private final String file;

    public Request(String url, String file) {
        this.url = url;
        this.file = file;
    }

    public String getUrl() {
        return url;
    }

    public String getFile() {
        return file;
    }
}
