// Stand-in for Fetch2's com.tonyodev.fetch2.Download (the library is not served here): a snapshot of one download as listeners and queries get it.
package com.tonyodev.fetch2;

import com.tonyodev.fetch2core.Extras;

public interface Download {
    int getId();

    int getGroup();

    String getUrl();

    String getFile();

    Status getStatus();

    Extras getExtras();

    /** Percent done, 0..100; -1 while the total is unknown. */
    int getProgress();

    long getDownloaded();

    /** Total bytes; -1 while unknown. */
    long getTotal();

    /** When it was enqueued (ms since the epoch). */
    long getCreated();
}
