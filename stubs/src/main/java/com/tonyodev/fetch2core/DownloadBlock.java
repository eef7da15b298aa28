// Stand-in for Fetch2's com.tonyodev.fetch2core.DownloadBlock (the library is not served here). The app only
// receives it as a listener parameter; the stand-in engine passes no blocks.
package com.tonyodev.fetch2core;

public interface DownloadBlock {
}
