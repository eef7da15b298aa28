// Stand-in for Fetch2's com.tonyodev.fetch2.Error (the library is not served here): why a download failed.
package com.tonyodev.fetch2;

public enum Error {
    NONE, UNKNOWN, HTTP_NOT_FOUND, REQUEST_NOT_SUCCESSFUL, CONNECTION_TIMED_OUT, UNKNOWN_HOST, FILE_NOT_CREATED
}
