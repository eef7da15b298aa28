/*
 * Receives Fetch download events and forwards them to the FileAdapter of MainActivity's download
 * fragment. Each handled callback takes the same path: when MyApplication.appDelegate is a
 * MainActivity, it uses downloadFragment's adapter, or it first replaces downloadFragment with
 * pager item 1 if the fragment or its adapter is missing. When appDelegate is non-null but not a
 * MainActivity, it sets AppPrefs.firstRun to true instead. Status events call
 * onDownloadStatusChanged, onAdded calls updateDownloadItem and onProgress calls
 * onDownloadProgress. onCompleted first records the file, cancels its notification and drops it
 * from the active downloads. Each handler body except onAdded's log call runs inside a try block
 * whose exceptions are printed, not rethrown.
 */
package app.download;

import android.util.Log;

import app.fragment.FileListFragment;

import com.tonyodev.fetch2.Error;
import com.tonyodev.fetch2.FetchListener;

import com.soldabex.videodownloaderfortwitter.activities.MainActivity;
import com.soldabex.videodownloaderfortwitter.adapter.FileAdapter;
import com.soldabex.videodownloaderfortwitter.app.AppPrefs;
import com.soldabex.videodownloaderfortwitter.app.MyApplication;

import java.util.List;

/**
 * Has no fields; everything it reads or changes is static state in MyApplication and AppPrefs or
 * fields on the MainActivity instance.
 */
public class DownloadStatusListener implements FetchListener {


    /**
     * Start and per-block events are ignored, so the list changes only through the status,
     * progress and added handlers.
     */
    @Override
    public void onStarted(com.tonyodev.fetch2.Download download, List<? extends com.tonyodev.fetch2core.DownloadBlock> downloadBlocks, int totalBlocks) {
    }

    @Override
    public void onError(com.tonyodev.fetch2.Download download, Error error, Throwable throwable) {
        try {
            // When no appDelegate is set, the event is dropped with no other effect.
            if (MyApplication.appDelegate != null) {
                if (MyApplication.appDelegate instanceof MainActivity) {
                    FileAdapter fileAdapter;
                    // Both the fragment and its fileAdapter must be non-null for the cached
                    // reference to be used; either one being null sends control to the pager
                    // fallback.
                    if (((MainActivity) MyApplication.appDelegate).downloadFragment != null && ((MainActivity) MyApplication.appDelegate).downloadFragment.fileAdapter != null) {
                        fileAdapter = ((MainActivity) MyApplication.appDelegate).downloadFragment.fileAdapter;
                    } else {
                        ((MainActivity) MyApplication.appDelegate).downloadFragment = (FileListFragment) ((MainActivity) MyApplication.appDelegate).pagerAdapter.getItem(1);
                        // If the fragment from the pager has no adapter yet, the call below throws
                        // and the catch block absorbs it, so this event does not reach the list.
                        fileAdapter = ((MainActivity) MyApplication.appDelegate).downloadFragment.fileAdapter;
                    }
                    // The same -1L, 0L and empty path are passed for error, pause, resume, cancel,
                    // remove, delete and queue, so only the Download object tells these events
                    // apart.
                    fileAdapter.onDownloadStatusChanged(download, -1L, 0L, "");
                } else {
                    // The flag is set while nothing is forwarded, so this event itself is not kept
                    // for later delivery.
                    AppPrefs.firstRun = true;
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Called repeatedly during a transfer; the ETA in milliseconds and the bytes-per-second figure
     * are passed through unchanged.
     */
    @Override
    public void onProgress(com.tonyodev.fetch2.Download download, long etaInMilliseconds, long downloadedBytesPerSecond) {
        try {
            if (MyApplication.appDelegate != null) {
                if (MyApplication.appDelegate instanceof MainActivity) {
                    // Unlike the other handlers, the fallback branch here only reassigns
                    // downloadFragment and does not forward this update; a later progress event
                    // uses the new reference once its adapter is set.
                    if (((MainActivity) MyApplication.appDelegate).downloadFragment != null && ((MainActivity) MyApplication.appDelegate).downloadFragment.fileAdapter != null) {
                        ((MainActivity) MyApplication.appDelegate).downloadFragment.fileAdapter.onDownloadProgress(download, etaInMilliseconds, downloadedBytesPerSecond);
                    } else {
                        ((MainActivity) MyApplication.appDelegate).downloadFragment = (FileListFragment) ((MainActivity) MyApplication.appDelegate).pagerAdapter.getItem(1);
                    }
                } else {
                    AppPrefs.firstRun = true;
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }

    }

    @Override
    public void onDownloadBlockUpdated(com.tonyodev.fetch2.Download download, com.tonyodev.fetch2core.DownloadBlock downloadBlock, int totalBlocks) {
    }

    @Override
    public void onAdded(com.tonyodev.fetch2.Download download) {
        // This log call sits outside the try block, unlike the rest of the handler.
        Log.i("CustomFetchListener", "onAdded called");
        try {
            if (MyApplication.appDelegate != null) {
                if (MyApplication.appDelegate instanceof MainActivity) {
                    FileAdapter fileAdapter;
                    if (((MainActivity) MyApplication.appDelegate).downloadFragment != null && ((MainActivity) MyApplication.appDelegate).downloadFragment.fileAdapter != null) {
                        fileAdapter = ((MainActivity) MyApplication.appDelegate).downloadFragment.fileAdapter;
                    } else {
                        ((MainActivity) MyApplication.appDelegate).downloadFragment = (FileListFragment) ((MainActivity) MyApplication.appDelegate).pagerAdapter.getItem(1);
                        fileAdapter = ((MainActivity) MyApplication.appDelegate).downloadFragment.fileAdapter;
                    }
                    // New downloads go through updateDownloadItem rather than
                    // onDownloadStatusChanged, and false is passed as given.
                    fileAdapter.updateDownloadItem(download, false);
                } else {
                    AppPrefs.firstRun = true;
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Waiting for the network produces no list update here; the queued handler below is the only
     * one that receives a waitingOnNetwork flag.
     */
    @Override
    public void onWaitingNetwork(com.tonyodev.fetch2.Download download) {

    }

    /**
     * Uses the same adapter lookup and status call as onError; only the event that triggers it
     * differs.
     */
    @Override
    public void onPaused(com.tonyodev.fetch2.Download download) {
        try {
            if (MyApplication.appDelegate != null) {
                if (MyApplication.appDelegate instanceof MainActivity) {
                    FileAdapter fileAdapter;
                    if (((MainActivity) MyApplication.appDelegate).downloadFragment != null && ((MainActivity) MyApplication.appDelegate).downloadFragment.fileAdapter != null) {
                        fileAdapter = ((MainActivity) MyApplication.appDelegate).downloadFragment.fileAdapter;
                    } else {
                        ((MainActivity) MyApplication.appDelegate).downloadFragment = (FileListFragment) ((MainActivity) MyApplication.appDelegate).pagerAdapter.getItem(1);
                        fileAdapter = ((MainActivity) MyApplication.appDelegate).downloadFragment.fileAdapter;
                    }
                    fileAdapter.onDownloadStatusChanged(download, -1L, 0L, "");
                } else {
                    AppPrefs.firstRun = true;
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }


    /**
     * Handled the same way as a pause, so after a resume the adapter receives the Download in its
     * new state with the same fixed arguments.
     */
    @Override
    public void onResumed(com.tonyodev.fetch2.Download download) {
        try {

            if (MyApplication.appDelegate != null) {
                if (MyApplication.appDelegate instanceof MainActivity) {
                    FileAdapter fileAdapter;
                    if (((MainActivity) MyApplication.appDelegate).downloadFragment != null && ((MainActivity) MyApplication.appDelegate).downloadFragment.fileAdapter != null) {
                        fileAdapter = ((MainActivity) MyApplication.appDelegate).downloadFragment.fileAdapter;
                    } else {
                        ((MainActivity) MyApplication.appDelegate).downloadFragment = (FileListFragment) ((MainActivity) MyApplication.appDelegate).pagerAdapter.getItem(1);
                        fileAdapter = ((MainActivity) MyApplication.appDelegate).downloadFragment.fileAdapter;
                    }
                    fileAdapter.onDownloadStatusChanged(download, -1L, 0L, "");
                } else {
                    AppPrefs.firstRun = true;
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Cancelled, removed and deleted downloads below all use the lookup from onError, and none of
     * them clears the notification or the active-downloads entry, which only onCompleted does.
     */
    @Override
    public void onCancelled(com.tonyodev.fetch2.Download download) {
        try {
            if (MyApplication.appDelegate != null) {
                if (MyApplication.appDelegate instanceof MainActivity) {
                    FileAdapter fileAdapter;
                    if (((MainActivity) MyApplication.appDelegate).downloadFragment != null && ((MainActivity) MyApplication.appDelegate).downloadFragment.fileAdapter != null) {
                        fileAdapter = ((MainActivity) MyApplication.appDelegate).downloadFragment.fileAdapter;
                    } else {
                        ((MainActivity) MyApplication.appDelegate).downloadFragment = (FileListFragment) ((MainActivity) MyApplication.appDelegate).pagerAdapter.getItem(1);
                        fileAdapter = ((MainActivity) MyApplication.appDelegate).downloadFragment.fileAdapter;
                    }
                    fileAdapter.onDownloadStatusChanged(download, -1L, 0L, "");
                } else {
                    AppPrefs.firstRun = true;
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    @Override
    public void onRemoved(com.tonyodev.fetch2.Download download) {
        try {

            if (MyApplication.appDelegate != null) {
                if (MyApplication.appDelegate instanceof MainActivity) {
                    FileAdapter fileAdapter;
                    if (((MainActivity) MyApplication.appDelegate).downloadFragment != null && ((MainActivity) MyApplication.appDelegate).downloadFragment.fileAdapter != null) {
                        fileAdapter = ((MainActivity) MyApplication.appDelegate).downloadFragment.fileAdapter;
                    } else {
                        ((MainActivity) MyApplication.appDelegate).downloadFragment = (FileListFragment) ((MainActivity) MyApplication.appDelegate).pagerAdapter.getItem(1);
                        fileAdapter = ((MainActivity) MyApplication.appDelegate).downloadFragment.fileAdapter;
                    }
                    fileAdapter.onDownloadStatusChanged(download, -1L, 0L, "");
                } else {
                    AppPrefs.firstRun = true;
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }


    @Override
    public void onDeleted(com.tonyodev.fetch2.Download download) {

        try {

            if (MyApplication.appDelegate != null) {
                if (MyApplication.appDelegate instanceof MainActivity) {
                    FileAdapter fileAdapter;
                    if (((MainActivity) MyApplication.appDelegate).downloadFragment != null && ((MainActivity) MyApplication.appDelegate).downloadFragment.fileAdapter != null) {
                        fileAdapter = ((MainActivity) MyApplication.appDelegate).downloadFragment.fileAdapter;
                    } else {
                        ((MainActivity) MyApplication.appDelegate).downloadFragment = (FileListFragment) ((MainActivity) MyApplication.appDelegate).pagerAdapter.getItem(1);
                        fileAdapter = ((MainActivity) MyApplication.appDelegate).downloadFragment.fileAdapter;
                    }
                    fileAdapter.onDownloadStatusChanged(download, -1L, 0L, "");
                } else {
                    AppPrefs.firstRun = true;
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }


    @Override
    public void onCompleted(com.tonyodev.fetch2.Download download) {

        try {
            // Register the finished file, then drop the download from the tracked ones
            String filePath = DownloadUtils.addDownloadedFile(MyApplication.appDelegate, download);
            // The notification is cancelled by the download's id before the UI is touched, so it
            // goes away even if the list update later fails.
            MyApplication.fetchNotificationManager.cancelNotification(download.getId());
            // These three steps share the try block with the UI update; if any of them throws, the
            // remaining steps and the list update are skipped.
            MyApplication.getActiveDownloads().remove(download.getId());

            if (MyApplication.appDelegate != null) {
                if (MyApplication.appDelegate instanceof MainActivity) {
                    FileAdapter fileAdapter;
                    if (((MainActivity) MyApplication.appDelegate).downloadFragment != null && ((MainActivity) MyApplication.appDelegate).downloadFragment.fileAdapter != null) {
                        fileAdapter = ((MainActivity) MyApplication.appDelegate).downloadFragment.fileAdapter;
                    } else {
                        ((MainActivity) MyApplication.appDelegate).downloadFragment = (FileListFragment) ((MainActivity) MyApplication.appDelegate).pagerAdapter.getItem(1);
                        fileAdapter = ((MainActivity) MyApplication.appDelegate).downloadFragment.fileAdapter;
                    }
                    // The only call that passes a real path; every other handler passes an empty
                    // string in this position.
                    fileAdapter.onDownloadStatusChanged(download, -1L, 0L, filePath);
                } else {
                    AppPrefs.firstRun = true;
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * The waitingOnNetwork argument is not read, so a download queued for the network is reported
     * exactly like any other queued one.
     */
    @Override
    public void onQueued(com.tonyodev.fetch2.Download download, boolean waitingOnNetwork) {

        try {
            if (MyApplication.appDelegate != null) {
                if (MyApplication.appDelegate instanceof MainActivity) {
                    FileAdapter fileAdapter;
                    if (((MainActivity) MyApplication.appDelegate).downloadFragment != null && ((MainActivity) MyApplication.appDelegate).downloadFragment.fileAdapter != null) {
                        fileAdapter = ((MainActivity) MyApplication.appDelegate).downloadFragment.fileAdapter;
                    } else {
                        ((MainActivity) MyApplication.appDelegate).downloadFragment = (FileListFragment) ((MainActivity) MyApplication.appDelegate).pagerAdapter.getItem(1);
                        fileAdapter = ((MainActivity) MyApplication.appDelegate).downloadFragment.fileAdapter;
                    }
                    fileAdapter.onDownloadStatusChanged(download, -1L, 0L, "");
                } else {
                    AppPrefs.firstRun = true;
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }
}
