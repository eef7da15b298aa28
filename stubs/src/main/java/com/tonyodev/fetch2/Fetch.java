// Stand-in for Fetch2's com.tonyodev.fetch2.Fetch (the library is not served here): the download manager's
// interface. Fetch.Impl.getInstance(configuration) hands out a handle on the in-memory engine (FetchImpl).
package com.tonyodev.fetch2;

import com.tonyodev.fetch2core.Func;

import java.util.List;

import kotlin.Pair;

public interface Fetch {

    boolean isClosed();

    /** Drops this handle and its listeners; when no handle is left open, running downloads go back to the queue. */
    void close();

    Fetch addListener(FetchListener listener);

    Fetch removeListener(FetchListener listener);

    /** Gives each request an id, reports ADDED then QUEUED, and starts downloads up to the concurrent limit. */
    Fetch enqueue(List<? extends Request> requests, Func<List<Pair<Request, Error>>> func);

    Fetch pause(int id);

    Fetch resume(int id);

    Fetch retry(int id);

    Fetch delete(int id);

    Fetch remove(int id);

    Fetch removeAllWithStatus(Status status);

    Fetch getDownloadsInGroup(int groupId, Func<List<Download>> func);

    final class Impl {
        private Impl() {
        }

        public static Fetch getInstance(FetchConfiguration configuration) {
            return FetchImpl.open(configuration);
        }
    }
}
