// Stand-in for Fetch2's com.tonyodev.fetch2.Status (the library is not served here): a download's state.
package com.tonyodev.fetch2;

public enum Status {
    NONE, QUEUED, DOWNLOADING, PAUSED, COMPLETED, CANCELLED, FAILED, REMOVED, DELETED, ADDED
}
