package app.download;

import android.util.Log;

import app.fragment.FileListFragment;

import c.f.a.g_2;
import c.f.a.o;

import com.soldabex.videodownloaderfortwitter.activities.MainActivity;
import com.soldabex.videodownloaderfortwitter.adapter.FileAdapter;
import com.soldabex.videodownloaderfortwitter.app.AppPrefs;
import com.soldabex.videodownloaderfortwitter.app.MyApplication;

import java.util.List;

/**
 * Forwards download events to the download list page's adapter in MainActivity. Every handler
 * reads MyApplication.appDelegate afresh and does nothing when it is null. When the delegate is
 * any other kind of object, the handler only sets AppPrefs.firstRun and no row is updated. Any
 * exception is printed and swallowed, so none reaches the caller of the callback.
 */
public class DownloadStatusListener implements o {


    /**
     * Block-level events are ignored.
     */
    @Override
    public void a(c.f.a.c_2 download, List<? extends c.f.b.c_2> downloadBlocks, int totalBlocks) {
    }

    /**
     * error and throwable are not read; the row gets the same refresh as the other status
     * handlers.
     */
    @Override
    public void b(c.f.a.c_2 download, g_2 error, Throwable throwable) {
        try {
            if (MyApplication.appDelegate != null) {
                if (MyApplication.appDelegate instanceof MainActivity) {
                    FileAdapter fileAdapter;
                    // When the fragment or its adapter is missing, pager page 1 is fetched and
                    // cast to FileListFragment. If that page is another type, or its adapter is
                    // still null, the exception lands in the catch below and the event is lost.
                    if (((MainActivity) MyApplication.appDelegate).downloadFragment != null && ((MainActivity) MyApplication.appDelegate).downloadFragment.fileAdapter != null) {
                        fileAdapter = ((MainActivity) MyApplication.appDelegate).downloadFragment.fileAdapter;
                    } else {
                        ((MainActivity) MyApplication.appDelegate).downloadFragment = (FileListFragment) ((MainActivity) MyApplication.appDelegate).pagerAdapter.getItem(1);
                        fileAdapter = ((MainActivity) MyApplication.appDelegate).downloadFragment.fileAdapter;
                    }
                    // Only the completion handler passes a real file path here; every other status
                    // passes an empty string with -1 and 0.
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
     * etaInMilliseconds and downloadedBytesPerSecond are passed through unchanged.
     */
    @Override
    public void c(c.f.a.c_2 download, long etaInMilliseconds, long downloadedBytesPerSecond) {
        try {
            if (MyApplication.appDelegate != null) {
                if (MyApplication.appDelegate instanceof MainActivity) {
                    // When the adapter is missing, this progress event is dropped. Only the
                    // fragment reference is repaired, so a later progress event can reach the
                    // adapter.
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

    /**
     * Block-level progress is ignored.
     */
    @Override
    public void d(c.f.a.c_2 download, c.f.b.c_2 downloadBlock, int totalBlocks) {
    }

    /**
     * Unlike the other handlers, this refreshes the row through updateDownloadItem with false
     * rather than a status change.
     */
    @Override
    public void h(c.f.a.c_2 download) {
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
     * Ignored; no row update for this event.
     */
    @Override
    public void k(c.f.a.c_2 download) {

    }

    /**
     * n, o, q, s and u share one body: each issues the same status refresh as b, with no progress
     * data.
     */
    @Override
    public void n(c.f.a.c_2 download) {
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
    public void o(c.f.a.c_2 download) {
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
    public void q(c.f.a.c_2 download) {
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
    public void s(c.f.a.c_2 download) {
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
    public void u(c.f.a.c_2 download) {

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
    public void x(c.f.a.c_2 download) {

        try {
            // Register the finished file, then drop the download from the tracked ones
            String filePath = DownloadUtils.addDownloadedFile(MyApplication.appDelegate, download);
            // These run before the appDelegate null check, so tracking is cleared even when no
            // screen is showing. If addDownloadedFile throws, both removals and the row update are
            // skipped.
            MyApplication.fetchConfig.d(download.w());
            MyApplication.getActiveDownloads().remove(download.w());

            if (MyApplication.appDelegate != null) {
                if (MyApplication.appDelegate instanceof MainActivity) {
                    FileAdapter fileAdapter;
                    if (((MainActivity) MyApplication.appDelegate).downloadFragment != null && ((MainActivity) MyApplication.appDelegate).downloadFragment.fileAdapter != null) {
                        fileAdapter = ((MainActivity) MyApplication.appDelegate).downloadFragment.fileAdapter;
                    } else {
                        ((MainActivity) MyApplication.appDelegate).downloadFragment = (FileListFragment) ((MainActivity) MyApplication.appDelegate).pagerAdapter.getItem(1);
                        fileAdapter = ((MainActivity) MyApplication.appDelegate).downloadFragment.fileAdapter;
                    }
                    // This is the only handler that hands the stored file path to the row.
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
     * waitingOnNetwork is not read; both cases refresh the row the same way.
     */
    @Override
    public void y(c.f.a.c_2 download, boolean waitingOnNetwork) {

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
