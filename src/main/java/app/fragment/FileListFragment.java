/*
 * Lists the downloads of one download group in a RecyclerView, with paging, a native ad row and
 * per-item actions that drive the download manager from MyApplication.getFetch(). onCreateView
 * wires the list and calls loadFiles. loadFiles builds a new FileAdapter, installs the scroll
 * pager through setupPaging, optionally requests an ad, and asks the download manager for the
 * group's downloads, which showFiles hands to the adapter. onResume reloads without an ad when
 * AppPrefs.firstRun is set. The scroll listener, its delayed task and each reload all share page,
 * isLoading and isLoadingMore, and each reload resets them.
 */
package app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.tweet.callbacks.ActionListener;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.LoadAdError;
import com.soldabex.videodownloaderfortwitter.R;
import com.soldabex.videodownloaderfortwitter.adapter.FileAdapter;
import com.soldabex.videodownloaderfortwitter.app.AppPrefs;
import com.soldabex.videodownloaderfortwitter.app.MyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FileListFragment extends Fragment {
    public FileAdapter fileAdapter;
    RecyclerView recyclerView;
    LinearLayout emptyView;
    LinearLayoutManager layoutManager;
    /**
     * Scratch values that the scroll listener rewrites on each downward scroll.
     */
    int firstVisibleItem, totalItemCount, visibleItemCount;
    /**
     * Holds the last boolean returned by the adapter's loadCompletedPage or appendPage. While it
     * is true, scrolling requests no further pages.
     */
    private boolean isLoading = false;
    private int page = 0;
    private int pageSize = 10;

    /**
     * Adapter position given to addNativeAd when the ad arrives.
     */
    private int adPosition = 2;

    /**
     * Group id passed to getDownloadsInGroup, so every load reads this same group.
     */
    public static final int requestId = -1246295935;

    public FileListFragment() {
        // Required empty public constructor
    }

    private void showFiles(final List downloads) {
        final ArrayList items = new ArrayList();

        items.addAll(downloads);

        // An empty result changes nothing, so the list and the empty view keep whatever visibility
        // they already had.
        if (items.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            fileAdapter.addDownloadItems(items);
        }

    }

    /**
     * The id argument is not used, so every instance lists the same group.
     */
    public static FileListFragment newInstance(int id) {
        FileListFragment fileListFragment = new FileListFragment();

        return fileListFragment;
    }

    // Blocks further page requests while one is pending
    private boolean isLoadingMore = false;

    private void loadFiles(final boolean loadAd) {

        page = 0;
        isLoading = false;

        // A new adapter per load drops any earlier items and ad. Each action forwards the clicked
        // position to the download manager: onClose deletes, onPlay resumes, onDownload pauses and
        // onShare retries.
        fileAdapter = new FileAdapter(MyApplication.appDelegate, recyclerView, emptyView, layoutManager, new ActionListener() {
            @Override
            public void onClose(int position) {

                MyApplication.getFetch().delete(position);

            }

            @Override
            public void onPlay(int position) {

                MyApplication.getFetch().resume(position);

            }

            @Override
            public void onDownload(int position) {
                MyApplication.getFetch().pause(position);

            }

            @Override
            public void onShare(int position) {
                MyApplication.getFetch().retry(position);

            }


        });
        recyclerView.setAdapter(fileAdapter);

        // setupPaging reads the fileAdapter field, so it has to run after the new adapter is
        // assigned.
        setupPaging();

        if (loadAd)
            loadNativeAd(adPosition);

        try {
            // The downloads arrive through a callback, so showFiles may run after this method has
            // returned. An exception thrown while starting the request is only printed.
            MyApplication.getFetch().getDownloadsInGroup(requestId, downloads -> {
                showFiles(downloads);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Load native ads.
     *
     * @param position Position to add.
     */
    private void loadNativeAd(int position) {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        // Arabic gives 0 and every other language gives 1. The value is passed below as the
        // AdChoices placement.
        int isRtl = (language.equalsIgnoreCase("ar")) ? 0 : 1;
        com.google.android.gms.ads.AdLoader.Builder builder = new com.google.android.gms.ads.AdLoader.Builder(MyApplication.appDelegate, getString(R.string.admob_native));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                try {
                    // If the activity is gone, or the check itself throws, the ad is destroyed
                    // instead of being added.
                    if (MyApplication.appDelegate.isDestroyed()) {

                        unifiedNativeAd.destroy();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    unifiedNativeAd.destroy();
                    return;
                }

                // The ad goes into whichever adapter the field holds when the ad arrives, which
                // after a reload is the newer one.
                fileAdapter.addNativeAd(unifiedNativeAd, position);
            }
        });
        builder.withAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
            }
        });
        com.google.android.gms.ads.formats.NativeAdOptions.Builder optionsBuilder = new com.google.android.gms.ads.formats.NativeAdOptions.Builder();
        optionsBuilder.setAdChoicesPlacement(isRtl);
        com.google.android.gms.ads.formats.NativeAdOptions adOptions = optionsBuilder.build();
        builder.withNativeAdOptions(adOptions);
        builder.build().loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
    }

    public void setupPaging() {

        isLoadingMore = false;
        // A reload replaces the adapter, so the listener of the earlier one goes.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = layoutManager.getChildCount();

                    totalItemCount = layoutManager.getItemCount();

                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                    if (isLoadingMore || isLoading) {

                    } else {
                        // Fires once the end of the list is on screen. For example, a first
                        // visible position of 6 plus 4 visible children reaches a total of 10.
                        if ((firstVisibleItem + visibleItemCount >= totalItemCount)) {
                            Log.v("TagsActivity", "Last Item Wow !, load more now");
                            isLoadingMore = true;

                            // The page number is advanced before the delayed task runs, so the
                            // task reads the new value.
                            page = page + 1;

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // isLoadingMore is cleared only after the adapter call, so
                                    // scroll events during the 500 ms delay cannot start a second
                                    // request.
                                    isLoading = fileAdapter.appendPage(page, pageSize);

                                    isLoadingMore = false;
                                }
                            }, 500);

                        }

                    }
                }
            }
        });

        // Now call initial load
        isLoading = fileAdapter.loadCompletedPage(pageSize);
        // This only switches the views to the list. With no items, their visibility is left
        // unchanged.
        if (fileAdapter.hasItems()) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(
                R.layout.m_view_files, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        emptyView = (LinearLayout) view.findViewById(R.id.ll_no_items);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());

        loadFiles(true);


        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();
        if (AppPrefs.firstRun) {
            AppPrefs.firstRun = false;
            // Passing false skips a second native ad request. The flag is cleared first, so later
            // resumes do not reload.
            loadFiles(false);

        }


    }
}
