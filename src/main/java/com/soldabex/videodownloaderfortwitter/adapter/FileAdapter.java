/*
 * Drives one RecyclerView list through the shared items list. Fetch download events arrive through
 * updateDownloadItem, onDownloadProgress and onDownloadStatusChanged, which update rows or insert
 * new ones under the Downloading label. loadCompletedPage and appendPage page saved recordings in
 * from RecordingDatabase. When a download reaches COMPLETED, its row is dropped, the download is
 * removed from Fetch, and a recording looked up by file path is placed under the Completed label.
 * Progress events take a lighter payload bind, while card actions (open, rename, delete, share)
 * step down AppPreferences counters that decide when the shared interstitial is loaded or shown.
 */
package com.soldabex.videodownloaderfortwitter.adapter;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Status;

import app.tweet.callbacks.ActionListener;
import app.recordings.db.RecordingDatabase;
import app.fragment.FileListFragment;
import app.tweet.download.DownloadItem;
import app.download.AppPreferences;
import app.download.DownloadUtils;
import app.download.MediaShareBuilder;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.soldabex.videodownloaderfortwitter.R;
import com.soldabex.videodownloaderfortwitter.activities.FullScreenShow;
import com.soldabex.videodownloaderfortwitter.activities.MainActivity;
import com.soldabex.videodownloaderfortwitter.activities.VideoPlayerActivityNew;
import com.soldabex.videodownloaderfortwitter.app.MyApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Backs a list that mixes four kinds of entry in one `items` list: String section labels,
 * DownloadItem rows, app.tweet.download.DownloadItem rows and UnifiedNativeAd entries. Section labels are found by equality
 * with the localized `downloading_` and `completed` strings. The Downloading label goes in at
 * index 0 with active downloads right below it. The Completed label sits above the finished files.
 */
public final class FileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Shared backing list. getItemViewType picks the row type from each entry's runtime class, so
     * a new entry type needs matching branches there, in onCreateViewHolder and in
     * onBindViewHolder. Each add or remove here must be followed by a notify call at the same
     * index before the next layout pass.
     */
    private final List<Object> items = new ArrayList<>();
    /**
     * Kept as passed in. The parse paths cast it to MainActivity, and the ad, sheet and
     * external-launch code cast it to AppCompatActivity, so those paths need an activity of that
     * kind.
     */
    Context context;

    /**
     * Receives the Fetch download id of the row whose button, dialog or menu item was used. Which
     * callback each status reaches is decided in the two bind paths.
     */
    private final ActionListener actionListener;
    /**
     * Source of every saved-recording row (findByFilePath, getRecentRecordings, getRecordingsPage)
     * and target of the rename and delete updates. It is built on the application context, not on
     * the adapter's context.
     */
    private RecordingDatabase downloadHelper;
    /**
     * Used here only to scroll to a row that was just inserted or changed.
     */
    private LinearLayoutManager layoutManager;
    /**
     * Hidden, with recyclerView shown, by updateDownloadItem whenever a download event arrives.
     */
    LinearLayout emptyLayout;
    RecyclerView recyclerView;
    /**
     * One interstitial shared by the delete and share flows. loadInterstitialAd and
     * prepareInterstitialAd replace it, and each share that shows it installs its own listener
     * over any earlier one.
     */
    private InterstitialAd interstitialAd;


    /**
     * The interstitial is preloaded here only when the delete countdown is already at zero or
     * below.
     */
    public FileAdapter(Context context, RecyclerView recyclerView, LinearLayout emptyLayout, LinearLayoutManager layoutManager, ActionListener actionListener) {
        this.actionListener = actionListener;
        downloadHelper = new RecordingDatabase(MyApplication.appContext);
        this.layoutManager = layoutManager;
        this.context = context;
        this.emptyLayout = emptyLayout;
        this.recyclerView = recyclerView;
        loadInterstitialAd();
    }

    /**
     * Takes the group list Fetch reports after a removal. When that list is empty, the Downloading
     * label, matched by its localized text, is removed and its slot notified. A non-empty list
     * leaves items untouched.
     */
    private void removeDownloadingHeader(List<?> downloadList) {
        if (downloadList.size() == 0) {
            int startPosition = items.indexOf(context.getString(R.string.downloading_));
            // An earlier callback with the same empty list may have dropped the label already.
            if (startPosition == -1) return;
            items.remove(startPosition);
            notifyItemRemoved(startPosition);
        }
    }

    /**
     * Runs as the callback of the Fetch group query made after a completion, with the group's
     * remaining downloads. It places the finished recording directly below the Completed label,
     * creating that label at index 0 when absent, then scrolls to it. Example: items = [Completed,
     * A, B] gives startPosition 0, so the record goes to index 1, notifyItemInserted(1) fires and
     * the list scrolls to 1.
     */
    private void addCompletedItems(String path, Download info, List<?> downloadList) {
        try {
            boolean isCreate = false;
            // With no downloads left, the Downloading label is found by its text and removed.
            if (downloadList.size() == 0) {
                removeDownloadingHeader(downloadList);
            }

            // The label is matched by its localized text, so the Completed string has to differ
            // from every other string entry in the list.
            if (!items.contains(context.getString(R.string.completed))) {
                items.add(0, context.getString(R.string.completed));
                isCreate = true;
            }

            int startPosition = items.indexOf(context.getString(R.string.completed));
            // The path handed to onDownloadStatusChanged is preferred. When it is null or empty,
            // the lookup falls back to the Fetch download's own file path.
            if (path != null && !path.equalsIgnoreCase("")) {
                items.add(startPosition + 1, downloadHelper.findByFilePath(path));
            } else {
                items.add(startPosition + 1, downloadHelper.findByFilePath(info.getFile()));
            }

            // When the label was just created, two entries shifted in at the top, so the whole
            // list is refreshed instead of notifying a single insert.
            if (isCreate) {
                notifyDataSetChanged();
            } else {
                notifyItemInserted(startPosition + 1);
            }

            layoutManager.scrollToPosition(startPosition + 1);
        } catch (Exception ex) {
            // Any failure along the way, such as a failed lookup, is only logged and the remaining
            // steps are skipped.
            ex.printStackTrace();
        }
    }


    /**
     * Builds a fresh interstitial and shows it as soon as it finishes loading. updateAdCounter
     * uses this when an ad is due but none is ready.
     */
    private void prepareInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd = new InterstitialAd(MyApplication.appDelegate);
        interstitialAd.setAdUnitId(MyApplication.appContext.getResources().getString(R.string.interstitial_full_screen));
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (interstitialAd != null) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                }
            }
        });
    }


    /**
     * Preloads a new interstitial only while the delete countdown is at zero or below; otherwise
     * the field is left as it is. The share flows call this too, so their reloads also depend on
     * the delete countdown.
     */
    private void loadInterstitialAd() {
        if (AppPreferences.getShowAdsForDelete(context) <= 0) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd = new InterstitialAd(MyApplication.appDelegate);
            interstitialAd.setAdUnitId(MyApplication.appContext.getResources().getString(R.string.interstitial_full_screen));
            interstitialAd.loadAd(adRequest);
        }
    }


    /**
     * Binds a saved recording card. The size comes from getMediaType() when that is positive.
     * Otherwise it is the length of the file at getDisplayName() below Android Q, or at
     * getSubtitle() on Q and above; a missing file gives length 0.
     */
    private void bindCardViewHolder(final RecyclerView.ViewHolder holder1, final int i) {
        final CardViewHolder holder = (CardViewHolder) holder1;
        final app.tweet.download.DownloadItem item = (app.tweet.download.DownloadItem) items.get(i);
        float flength;
        if (item.getMediaType() > 0) {
            flength = item.getMediaType();
        } else {
            long length = new File(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? item.getDisplayName() : item.getSubtitle()).length();
            flength = length;
        }
        // Bytes become KB, then MB past 1024 KB. Example: 3,145,728 bytes is 3072 KB, which is
        // above 1024, so it shows 3.00MB. 512,000 bytes is 500 KB and shows 500.00KB.
        flength /= 1024;
        float flength2;
        String lengthStr;
        if (flength > 1024) {
            flength2 = (flength / 1024);
            lengthStr = "%sMB";
        } else {
            flength2 = (flength);
            lengthStr = "%sKB";
        }
        holder.fileLengthText.setText(String.format(lengthStr, String.format(Locale.US, "%.2f", flength2)));

        // Each extension is removed wherever it appears in the title, not only at the end.
        holder.fileNameText.setText(item.getTitle().replace(".mp3", "").replace(".mp4", "").replace(".jpg", ""));
        holder.fileDescText.setText(item.getAuthor());

        // Index 0 is the thumbnail height and index 1 its width, matching the holder sizing and
        // the override(width, height) call below.
        int[] size = DownloadUtils.getThumbnailSizes(context);

        // The value of getCaption() is loaded as a circle-cropped avatar.
        com.bumptech.glide.Glide.with(context).load(item.getCaption()).apply(new RequestOptions().optionalCircleCrop())
                .into(holder.profileImage);

        // Image files (display name containing .jpg) load their thumbnail from the file itself and
        // hide the duration. Other files prefer getFileName() and fall back to the
        // version-dependent file path when it is null or blank.
        String path = item.getDisplayName();
        try {
            if (item.getDisplayName().contains(".jpg")) {
                holder.durationText.setVisibility(View.GONE);
                path = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? item.getDisplayName()
                        : item.getSubtitle();
            } else {
                path = item.getFileName();
                if (path == null || path.trim().equalsIgnoreCase("")) {
                    path = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? item.getDisplayName()
                            : item.getSubtitle();
                }

                // Formats getDurationMs() as mm:ss. Example: 125,000 ms is 2 minutes, and 125 -
                // 120 = 5 seconds, giving 02:05. Minutes do not wrap at 60, so 65 minutes shows as
                // 65:00.
                String timeText = String.format(Locale.US, "%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(item.getDurationMs()),
                        TimeUnit.MILLISECONDS.toSeconds(item.getDurationMs()) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(item.getDurationMs()))
                );

                holder.durationText.setText(timeText);
                holder.durationText.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // A CustomTarget is used so the loaded bitmap can be wrapped in a rounded drawable before
        // it reaches the ImageView.
        RequestBuilder<Bitmap> glideRequest = com.bumptech.glide.Glide.with(context).asBitmap();
        glideRequest.load(path);
        glideRequest.apply(new RequestOptions().override(size[1], size[0]).centerCrop())
                .into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                        // If building the rounded drawable fails, the plain bitmap is shown
                        // instead.
                        try {
                            holder.thumbnailImage.setBackgroundColor(context.getResources().getColor(R.color.colorTransparent));
                            androidx.core.graphics.drawable.RoundedBitmapDrawable roundedDrawable = androidx.core.graphics.drawable.RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                            roundedDrawable.setCornerRadius(12.0F);
                            holder.thumbnailImage.setImageDrawable(roundedDrawable);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            holder.thumbnailImage.setImageBitmap(resource);
                        }
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }

                    // When Glide cannot load the source, a frame is taken from the file itself. If
                    // that yields nothing, the view gets the primary color as its background.
                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {

                        String filePath = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? item.getDisplayName() : item.getSubtitle();
                        Bitmap thumb = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);
                        if (thumb != null) {
                            holder.thumbnailImage.setBackgroundColor(context.getResources().getColor(R.color.colorTransparent));
                            androidx.core.graphics.drawable.RoundedBitmapDrawable roundedDrawable = androidx.core.graphics.drawable.RoundedBitmapDrawableFactory.create(context.getResources(), thumb);
                            roundedDrawable.setCornerRadius(12.0F);
                            holder.thumbnailImage.setImageDrawable(roundedDrawable);
                        } else {
                            holder.thumbnailImage.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                        }

                    }
                });

        // The value from getFileSize() goes to DateFormat.format(Object), which treats a Number as
        // epoch milliseconds, so it is shown as a date and time.
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyy hh:mm a", Locale.US);
        holder.fileDateText.setText(formatter.format(item.getFileSize()));

        // Opens the full-screen viewer for images and the video player for everything else. The
        // item is cast to Parcelable and passed under the twitterFile key.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (item.getDisplayName().contains(".jpg")) {
                        Intent intent = new Intent(context, FullScreenShow.class);
                        intent.putExtra("twitterFile", (Parcelable) item);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, VideoPlayerActivityNew.class);
                        intent.putExtra("twitterFile", (Parcelable) item);
                        context.startActivity(intent);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // The listener carries this adapter, the item and the holder, so the sheet's actions can
        // reach rename, delete and share for this card.
        holder.moreButton.setOnClickListener(new ImageMoreClickListener(this, item, holder));

        // A long press opens the same options sheet. Returning false reports the long click as not
        // consumed.
        holder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                try {
                    // performClick runs the more button's listener, so the sheet opens exactly as
                    // it does on a tap.
                    holder.moreButton.performClick();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return false;
            }
        });

    }

    /**
     * Binds an active download row. Holders are recycled, so the old action listener is cleared
     * and the button re-enabled first. Statuses without a case below, and rows whose Download is
     * null, end up with no action listener.
     */
    private void bindDownloadViewHolder(final RecyclerView.ViewHolder holder1, final int i) {
        final DownloadViewHolder holder = (DownloadViewHolder) holder1;
        holder.actionButton.setOnClickListener(null);
        holder.actionButton.setEnabled(true);
        final DownloadItem downloadItem = (DownloadItem) items.get(i);

        if (downloadItem.item == null) return;
        // getFile() is parsed only to name the row by its last path segment when no author is
        // stored.
        Uri uri = Uri.parse(downloadItem.item.getFile());
        Status downloadStatus = downloadItem.item.getStatus();
        com.tonyodev.fetch2core.Extras map = downloadItem.item.getExtras();
        // Display values come from the download's extras, each with a fallback: the file's last
        // path segment for the author, the source URL for the cover, and .jpg for the extension.
        String authorName = map.getString("auther", uri.getLastPathSegment());
        String imageSrc = map.getString("videoCoverSrc", downloadItem.item.getUrl());
        String ext = map.getString("ext", ".jpg");
        holder.titleText.setText(authorName);

        setStatusText(downloadStatus, holder.statusText);

        // Any extension other than .jpg (ignoring case), including an empty one, gets the resume
        // icon; only .jpg gets the picture icon.
        if (ext == null || ext.equalsIgnoreCase("") || !ext.equalsIgnoreCase(".jpg")) {
            holder.downloadTypeIcon.setImageResource(R.drawable.ic_resume_download);
        } else {
            holder.downloadTypeIcon.setImageResource(R.drawable.ic_picture_download);
        }

        int[] size = DownloadUtils.getThumbnailSizes(context);

        RequestBuilder<Bitmap> glideRequest = com.bumptech.glide.Glide.with(context).asBitmap();
        glideRequest.load(imageSrc);
        glideRequest.apply(new RequestOptions().override(size[1], size[0]).centerCrop())
                .into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {

                        holder.thumbnailImage.setBackgroundColor(context.getResources().getColor(R.color.colorTransparent));
                        androidx.core.graphics.drawable.RoundedBitmapDrawable roundedDrawable = androidx.core.graphics.drawable.RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        roundedDrawable.setCornerRadius(12.0F);
                        holder.thumbnailImage.setImageDrawable(roundedDrawable);

                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        Bitmap thumb = ThumbnailUtils.createVideoThumbnail(downloadItem.item.getFile(), MediaStore.Video.Thumbnails.MINI_KIND);
                        if (thumb != null) {
                            holder.thumbnailImage.setBackgroundColor(context.getResources().getColor(R.color.colorTransparent));
                            androidx.core.graphics.drawable.RoundedBitmapDrawable roundedDrawable = androidx.core.graphics.drawable.RoundedBitmapDrawableFactory.create(context.getResources(), thumb);
                            roundedDrawable.setCornerRadius(12.0F);
                            holder.thumbnailImage.setImageDrawable(roundedDrawable);
                        } else {
                            holder.thumbnailImage.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                        }

                    }
                });

        // A progress of -1 is shown as an empty bar rather than passed on.
        int progress = downloadItem.item.getProgress();
        if (progress == -1) progress = 0;
        holder.progressBar.setProgress(progress);
        try {
            // Shows the downloaded size, plus the total when it is known. Example: 1,572,864 bytes
            // downloaded is 1536 KB, so 1.50MB; a total of 10,485,760 bytes is 10240 KB, so
            // 10.00MB, and the text reads 1.50MB/10.00MB. With a total of 0 or below, only 1.50MB
            // is shown.
            float fileSizeInKB = (float) downloadItem.item.getDownloaded() / 1024;
            float sizeFloat;
            String s;
            if (fileSizeInKB > 1024) {
                sizeFloat = (float) (fileSizeInKB) / 1024;
                s = "%sMB";
            } else {
                sizeFloat = (float) (fileSizeInKB);
                s = "%sKB";
            }

            float totalFileSizeInKB = (float) downloadItem.item.getTotal() / 1024;
            float totalFileSizeFloat = (float) (totalFileSizeInKB);
            String totalFS = "%sKB";
            if (totalFileSizeInKB > 1024) {
                totalFileSizeFloat = (float) (totalFileSizeInKB) / 1024;
                totalFS = "%sMB";
            }

            String totalFileSizeInKBS = String.valueOf(totalFileSizeFloat);
            if (downloadItem.item.getTotal() <= 0 || totalFileSizeInKBS.equalsIgnoreCase("0") || totalFileSizeInKBS.equalsIgnoreCase("-1") || totalFileSizeInKBS.equalsIgnoreCase("")) {
                holder.remainingText.setText(String.format(s, String.format(Locale.US, "%.2f", sizeFloat)));
            } else {
                if (totalFileSizeInKBS.equalsIgnoreCase("")) {
                    totalFileSizeInKBS = "0";
                }
                holder.remainingText.setText(String.format(s.concat("/").concat(totalFS), String.format(Locale.US, "%.2f", sizeFloat),
                        String.format(Locale.US, "%.2f", Float.parseFloat(totalFileSizeInKBS))));

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // remainingTime is passed to DownloadUtils.formatSpeed, and a value of 0 hides the text
        // entirely.
        if (downloadItem.remainingTime == 0) {
            holder.speedText.setText("");
            holder.speedText.setVisibility(View.GONE);
        } else {
            holder.speedText.setVisibility(View.VISIBLE);
            holder.speedText.setText(DownloadUtils.formatSpeed(context, downloadItem.remainingTime));
        }

        // Button per status in the full bind. PAUSED and ADDED go to onPlay, FAILED opens the
        // parse-or-retry choice, CANCELLED goes to onShare, and DOWNLOADING and QUEUED go to
        // onDownload. The remaining statuses keep the cleared listener.
        switch (downloadStatus) {
            case PAUSED:
            case ADDED: {
                holder.actionButton.setImageResource(R.drawable.ic_added_download);
                holder.actionButton.setOnClickListener(view -> onAddedClick(holder, downloadItem, view));
                break;
            }
            case FAILED: {
                holder.actionButton.setImageResource(R.drawable.ic_retry_download);
                holder.actionButton.setOnClickListener(view -> onFailedActionClick(holder, map, downloadItem, view));
                break;
            }
            case CANCELLED: {
                holder.actionButton.setImageResource(R.drawable.ic_retry_download);
                holder.actionButton.setOnClickListener(view -> onCancelledActionClick(holder, downloadItem, view));
                break;
            }
            case DOWNLOADING:
            case QUEUED: {
                holder.actionButton.setImageResource(R.drawable.ic_pause_download);
                holder.actionButton.setOnClickListener(view -> onQueuedClick(holder, downloadItem, view));
                break;
            }
            case COMPLETED:
                break;
            case DELETED:
                break;
            case NONE:
                break;
            case REMOVED:
                break;
        }

        // A long press asks to remove the download; the more button opens the popup menu for this
        // row.
        holder.itemView.setOnLongClickListener((view) -> onItemLongClick(downloadItem, view));
        holder.moreButton.setOnClickListener((view -> showItemMenu(holder, downloadItem, view)));
    }

    /**
     * Requests one native ad and inserts it at index i once it arrives. The index is fixed at
     * request time, so if the list changed in between, the ad lands wherever that index now
     * points. A destroyed activity, or a failed cast, destroys the ad instead.
     */
    private void loadNativeAd(final int i) {
        // The AdChoices placement value below is 1 for any language other than Arabic and 0 for
        // Arabic.
        boolean langEn = !Locale.getDefault().getLanguage().equalsIgnoreCase("ar");

        com.google.android.gms.ads.AdLoader.Builder builder = new com.google.android.gms.ads.AdLoader.Builder(context, context.getResources().getString(R.string.admob_native));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {

            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                try {
                    if (((androidx.appcompat.app.AppCompatActivity) context).isDestroyed()) {
                        nativeAd.destroy();
                    } else {
                        addNativeAd(nativeAd, i);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    nativeAd.destroy();
                }

            }
        });

        // Load failures are ignored, so no ad row is added.
        com.google.android.gms.ads.AdListener adListener = new com.google.android.gms.ads.AdListener() {

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
            }
        };
        builder.withAdListener(adListener);

        com.google.android.gms.ads.formats.NativeAdOptions.Builder adOptionsBuilder = new com.google.android.gms.ads.formats.NativeAdOptions.Builder();
        adOptionsBuilder.setAdChoicesPlacement(langEn ? 1 : 0);
        builder.withNativeAdOptions(adOptionsBuilder.build());

        com.google.android.gms.ads.AdLoader adLoader = builder.build();
        AdRequest adRequest = new AdRequest.Builder().build();
        adLoader.loadAd(adRequest);
    }

    /**
     * Hands the file at getDisplayName() and the item's author text to MediaShareBuilder and calls
     * share(). Any exception is only logged.
     */
    final void saveToGallery(app.tweet.download.DownloadItem downloadItem) {
        try {
            MediaShareBuilder media = new MediaShareBuilder(context);
            media.setText(downloadItem.getAuthor());
            media.setUri(Uri.fromFile(new File(downloadItem.getDisplayName())));
            media.share();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Deletes the file directly by its getDisplayName() path. If that fails, getSubtitle() is
     * parsed as a Uri and deleted through the content resolver. The row is then removed by
     * equality rather than by index, its record deleted by id, and the removal notified at the
     * position captured when the dialog was built.
     */
    private void deleteFile(Context context, int position, app.tweet.download.DownloadItem item) {

        if (!new File(item.getDisplayName()).delete()) {
            String pathForV = "";
            try {
                pathForV = item.getSubtitle();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            MyApplication.appDelegate.getContentResolver().delete(Uri.parse(pathForV), null, null);
        }

        Toast.makeText(context,
                String.format(context.getString(R.string.toast_file_delete), item.getTitle()),
                Toast.LENGTH_SHORT)
                .show();

        items.remove(item);
        downloadHelper.deleteRecording(item.getId());
        notifyItemRemoved(position);
    }

    /**
     * Shares a saved file through the system chooser, showing the interstitial first when the
     * share countdown is due. The AppPreferences counter is shared with shareToSocialApp: at 0 or
     * below an ad is due and the counter resets to 2; otherwise it drops by one. Example: 2 stores
     * 1, then 1 stores 0, then 0 shows an ad and stores 2, so every third share has one due.
     */
    final void shareFile(app.tweet.download.DownloadItem downloadItem) {
        try {
            boolean showAds = false;
            int showAdsCounter = AppPreferences.getShowAdsForShare(context);
            if (showAdsCounter <= 0) {
                showAds = true;
                AppPreferences.setShowAdsForShare(context, 2);
            } else {
                AppPreferences.setShowAdsForShare(context, showAdsCounter - 1);
            }

            // An ad is shown only if one is already loaded, and the share then starts from
            // onAdClosed, so the chooser opens after the ad is dismissed. This listener replaces
            // any earlier one on the same ad, including the auto-show listener from
            // prepareInterstitialAd.
            if (showAds && interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        // The MIME type follows the display name's ending: .jpg as image, .mp3 as
                        // audio, .mp4 as video. Any other ending shares nothing.
                        if (downloadItem.getDisplayName().endsWith(".jpg")) {
                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(downloadItem.getDisplayName())));
                            shareIntent.setType("image/*");
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            try {
                                context.startActivity(Intent.createChooser(shareIntent,
                                        context.getString(R.string.share)));
                            } catch (android.content.ActivityNotFoundException ex) {
                                Toast.makeText(context,
                                        R.string.not_found, Toast.LENGTH_LONG).show();
                            }

                        } else if (downloadItem.getDisplayName().endsWith(".mp4") || downloadItem.getDisplayName().endsWith(".mp3")) {
                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(downloadItem.getDisplayName())));
                            shareIntent.setType(downloadItem.getDisplayName()
                                    .endsWith(".mp3") ? "audio/*" : "video/*");
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            try {
                                context.startActivity(Intent.createChooser(shareIntent,
                                        context.getString(R.string.share)));
                            } catch (android.content.ActivityNotFoundException ex) {
                                Toast.makeText(context,
                                        R.string.not_found, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });

                interstitialAd.show();
            } else {
                // When no ad was shown, a missing or unloaded ad triggers loadInterstitialAd,
                // which only acts while the delete countdown is at zero or below.
                if (interstitialAd == null || !interstitialAd.isLoaded()) {
                    loadInterstitialAd();
                }

                if (downloadItem.getDisplayName().endsWith(".jpg")) {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(downloadItem.getDisplayName())));
                    shareIntent.setType("image/*");
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        context.startActivity(Intent.createChooser(shareIntent,
                                context.getString(R.string.share)));
                    } catch (android.content.ActivityNotFoundException ex) {
                        Toast.makeText(context,
                                R.string.not_found, Toast.LENGTH_LONG).show();
                    }

                } else if (downloadItem.getDisplayName().endsWith(".mp4") || downloadItem.getDisplayName().endsWith(".mp3")) {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(downloadItem.getDisplayName())));
                    shareIntent.setType(downloadItem.getDisplayName()
                            .endsWith(".mp3") ? "audio/*" : "video/*");
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        context.startActivity(Intent.createChooser(shareIntent,
                                context.getString(R.string.share)));
                    } catch (android.content.ActivityNotFoundException ex) {
                        Toast.makeText(context,
                                R.string.not_found, Toast.LENGTH_LONG).show();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Delete-side ad countdown, run after each confirmed delete. At 0 or below, it resets to 4 and
     * shows the loaded ad, or builds one that shows itself once loaded. Otherwise it drops by one
     * and preloads as soon as it reaches 0. Example: 4, 3, 2, 1, then 0 triggers a preload, and
     * the next delete shows the ad and resets to 4.
     */
    private void updateAdCounter() {
        int showAdsCounter = AppPreferences.getShowAdsForDelete(context);
        if (showAdsCounter <= 0) {
            AppPreferences.setShowAdsForDelete(context, 4);
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                prepareInterstitialAd();
            }
        } else {
            AppPreferences.setShowAdsForDelete(context, showAdsCounter - 1);
            if (AppPreferences.getShowAdsForDelete(context) <= 0) {
                loadInterstitialAd();
            }
        }
    }

    /**
     * Copies the item's author text to the clipboard and shows a toast. Nothing happens for an
     * empty text, and an exception, such as from a null text, is only logged.
     */
    private void copyDescription(app.tweet.download.DownloadItem item) {

        try {
            if (item != null && !item.getAuthor().equalsIgnoreCase("")) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("desc", item.getAuthor());
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                }
                Toast.makeText(MyApplication.appDelegate, MyApplication.appDelegate.getString(R.string.copied), Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Confirms and deletes a saved file. The position is captured when the dialog is built, not
     * when Yes is pressed. updateAdCounter runs after the delete even if the delete threw, because
     * that exception is caught and logged first.
     */
    final void showDeleteDialog(final Context context, final int position, final app.tweet.download.DownloadItem item) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(context.getString(R.string.dialog_title_delete));
        dialog.setMessage(context.getString(R.string.dialog_text_delete));
        dialog.setCancelable(true);
        dialog.setPositiveButton(context.getString(R.string.dialog_action_yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            deleteFile(context, position, item);
                        } catch (Exception ex) {
                            Log.e("LOG_TAG", "exception", ex);
                        }
                        updateAdCounter();
                        dialog.cancel();
                    }
                });

        dialog.setNegativeButton(context.getString(R.string.dialog_action_no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    /**
     * Maps a Fetch status to its label text and color. Every status without a case, such as ADDED
     * or DELETED, falls through to the unknown text in gray.
     */
    private void setStatusText(Status downloadStatus, TextView statusText) {
        int textString;
        switch (downloadStatus) {
            case COMPLETED: {
                textString = R.string.done;
                statusText.setTextColor(context.getResources().getColor(R.color.color_green));
                break;
            }
            case DOWNLOADING: {
                textString = R.string.downloading_;
                statusText.setTextColor(context.getResources().getColor(R.color.color_green));
                break;
            }
            case CANCELLED: {
                textString = R.string.cancelled;
                statusText.setTextColor(context.getResources().getColor(R.color.color_gray));
                break;
            }
            case FAILED: {
                textString = R.string.error;
                statusText.setTextColor(context.getResources().getColor(R.color.colorRed));
                break;
            }
            case NONE: {
                textString = R.string.not_queued;
                statusText.setTextColor(context.getResources().getColor(R.color.color_gray));
                break;
            }
            case PAUSED: {
                textString = R.string.paused;
                statusText.setTextColor(context.getResources().getColor(R.color.color_orange));
                break;
            }
            case QUEUED: {
                textString = R.string.waiting;
                statusText.setTextColor(context.getResources().getColor(R.color.color_orange));
                break;
            }
            case REMOVED: {
                textString = R.string.removed;
                statusText.setTextColor(context.getResources().getColor(R.color.color_gray));
                break;
            }
            default: {
                textString = R.string.unknown;
                statusText.setTextColor(context.getResources().getColor(R.color.color_gray));
                break;
            }
        }
        statusText.setText(context.getString(textString));
    }

    /**
     * Copies the post link to the clipboard, starts a fresh download for it through MainActivity,
     * then hands the old download's id to onClose. A clipboard failure is logged and does not stop
     * the restart.
     */
    private void copyLinkAndParse(String link, DownloadItem downloadItem, DialogInterface dialog, int id) {
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("downloader_for_twitter", link);
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        ((MainActivity) context).startDownload(link);
        actionListener.onClose(downloadItem.item.getId());
    }

    /**
     * The Retry choice of the failure dialog opened from the payload bind path.
     */
    private void retryFromFailedDialog(DownloadItem downloadItem, DialogInterface dialog, int id) {
        actionListener.onShare(downloadItem.item.getId());
    }
    /**
     * Confirmed removal from the long-press dialog.
     */
    private void deleteFromDialog(DownloadItem downloadItem, DialogInterface dialog, int id) {
        actionListener.onClose(downloadItem.item.getId());
    }
    /**
     * Same steps as copyLinkAndParse, for the failure dialog opened from the full bind path.
     */
    private void copyLinkAndParseFromAction(String link, DownloadItem downloadItem, DialogInterface dialog, int id) {
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("downloader_for_twitter", link);
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        ((MainActivity) context).startDownload(link);
        actionListener.onClose(downloadItem.item.getId());
    }

    /**
     * The Retry choice of the failure dialog opened from the full bind path.
     */
    private void retryFromFailedActionDialog(DownloadItem downloadItem, DialogInterface dialog, int id) {
        actionListener.onShare(downloadItem.item.getId());
    }


    /**
     * Failed-row action in the payload bind path. With a stored post link, the user chooses
     * between parsing the link again and a plain retry. Without one, the id goes straight to
     * onShare.
     */
    private void onFailedClick(DownloadViewHolder holder, DownloadItem item, View clickedView) {
        holder.actionButton.setEnabled(true);
        String firstUrl = item.item.getExtras().getString("twitterPostLink", "");
        if (!firstUrl.equalsIgnoreCase("")) {
            androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.unknown));
            alertDialog.setMessage(context.getString(R.string.parse_again));
            alertDialog.setPositiveButton(R.string.parse,
                            (dialog, id) -> copyLinkAndParse(firstUrl, item, dialog, id)
                    )
                    .setNegativeButton(R.string.retry,
                            (dialog, id) -> retryFromFailedDialog(item, dialog, id)
                    )
                    .show();
        } else {
            actionListener.onShare(item.item.getId());
        }
    }

    /**
     * Cancelled-row action in the payload path; the id goes to onShare.
     */
    private void onCancelledClick(DownloadViewHolder holder, DownloadItem item, View clickedView) {
        holder.actionButton.setEnabled(true);
        actionListener.onShare(item.item.getId());
    }

    /**
     * Added or paused row in the payload path; the id goes to onPlay.
     */
    private void onPausedClick(DownloadViewHolder holder, DownloadItem item, View clickedView) {
        holder.actionButton.setEnabled(true);
        actionListener.onPlay(item.item.getId());
    }

    /**
     * Downloading or queued row in the payload path; the id goes to onDownload, the callback
     * behind the pause icon.
     */
    private void onDownloadingClick(DownloadViewHolder holder, DownloadItem item, View clickedView) {
        holder.actionButton.setEnabled(true);
        actionListener.onDownload(item.item.getId());
    }

    /**
     * Added or paused row in the full bind; same callback as onPausedClick.
     */
    private void onAddedClick(DownloadViewHolder holder, DownloadItem item, View clickedView) {
        holder.actionButton.setEnabled(true);
        actionListener.onPlay(item.item.getId());
    }

    /**
     * Downloading or queued row in the full bind; same callback as onDownloadingClick.
     */
    private void onQueuedClick(DownloadViewHolder holder, DownloadItem item, View clickedView) {
        holder.actionButton.setEnabled(true);
        actionListener.onDownload(item.item.getId());
    }

    /**
     * Asks to remove the download, naming its file's last path segment, and confirming calls
     * onClose. Returns true so the long press is consumed.
     */
    private boolean onItemLongClick(DownloadItem item, View clickedView) {
        Uri uri = Uri.parse(item.item.getFile());
        androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(context);
        alertDialog.setMessage(context.getString(R.string.delete_title, uri.getLastPathSegment()));
        alertDialog.setPositiveButton(R.string.delete,
                (dialog, id) -> deleteFromDialog(item, dialog, id)
        )
                .setNegativeButton(R.string.cancel,
                        null
                )

                .show();
        return true;
    }

    /**
     * Popup menu for an active download, offering Parse again and Delete. It is themed through a
     * ContextThemeWrapper with menuStyle and anchored to the row's more button.
     */
    private void showItemMenu(DownloadViewHolder holder, DownloadItem item, View clickedView) {
        androidx.appcompat.view.ContextThemeWrapper wrapper = new androidx.appcompat.view.ContextThemeWrapper(context, R.style.menuStyle);
        PopupMenu popupMenu = new PopupMenu(wrapper, holder.moreButton);
        // Force the popup menu to show the icons of its items
        try {
            // Looks for the mPopup field and calls setForceShowIcon(true) on its helper. If the
            // field is absent, the loop ends with no change. Any reflection error is logged and
            // the menu shows without icons.
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.popup_menu_downloading, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            private void copyAndParseFromMenu(String link, DownloadItem downloadItem, DialogInterface dialog, int id) {
                try {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("downloader_for_twitter", link);
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(clip);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                ((MainActivity) context).startDownload(link);
                actionListener.onClose(downloadItem.item.getId());
            }

            private void closeFromMenu(DownloadItem downloadItem, DialogInterface dialog, int id) {
                actionListener.onClose(downloadItem.item.getId());
            }
            private void deleteFromMenu(DownloadItem downloadItem, DialogInterface dialog, int id) {
                actionListener.onClose(downloadItem.item.getId());
            }

            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                int id = menuItem.getItemId();
                // With a stored post link, OK copies it, starts a new download and removes the old
                // one. Without a link, the dialog offers removal instead.
                if (id == R.id.parse_again) {
                    try {
                        String link = item.item.getExtras().getString("twitterPostLink", "");

                        androidx.appcompat.app.AlertDialog.Builder alertDialog;
                        if (!link.equalsIgnoreCase("")) {
                            alertDialog = new androidx.appcompat.app.AlertDialog.Builder(context)
                                    .setTitle(context.getString(R.string.parse));
                            alertDialog.setMessage(context.getString(R.string.parse_again));
                            alertDialog.setPositiveButton(R.string.ok,
                                            (dialog, i) -> copyAndParseFromMenu(link, item, dialog, i)
                                    )
                                    .setNegativeButton(R.string.cancel, null);

                        } else {
                            alertDialog = new androidx.appcompat.app.AlertDialog.Builder(context)
                                    .setTitle(context.getString(R.string.not_found));
                            alertDialog.setMessage(context.getString(R.string.would_delete));
                            alertDialog.setPositiveButton(R.string.delete,
                                            (dialog, i) -> closeFromMenu(item, dialog, i)
                                    )
                                    .setNegativeButton(R.string.cancel, null);

                        }
                        alertDialog.show();

                        // Every branch returns true, including those whose dialog failed to build,
                        // so the click always counts as handled.
                        return true;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (id == R.id.delete) {
                    try {
                        Uri uri = Uri.parse(item.item.getFile());
                        androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(context);
                        alertDialog.setMessage(context.getString(R.string.delete_title, uri.getLastPathSegment()));
                        alertDialog.setPositiveButton(R.string.delete,
                                (dialog, i) -> deleteFromMenu(item, dialog, i)
                        )
                                .setNegativeButton(R.string.cancel,
                                        null
                                )
                                .show();
                        return true;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Failed-row action in the full bind path. It works like onFailedClick but reads the extras
     * captured at bind time and shows the retry-specific message.
     */
    private void onFailedActionClick(DownloadViewHolder holder, com.tonyodev.fetch2core.Extras extras, DownloadItem downloadItem, View clickView) {
        holder.actionButton.setEnabled(true);
        String firstUrl = extras.getString("twitterPostLink", "");
        if (!firstUrl.equalsIgnoreCase("")) {
            androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.unknown));
            alertDialog.setMessage(context.getString(R.string.unknown_error_retry));
            alertDialog.setPositiveButton(R.string.parse,
                            (dialog, id) -> copyLinkAndParseFromAction(firstUrl, downloadItem, dialog, id)
                    )
                    .setNegativeButton(R.string.retry,
                            (dialog, id) -> retryFromFailedActionDialog(downloadItem, dialog, id)
                    )
                    .show();
        } else {
            actionListener.onShare(downloadItem.item.getId());
        }
    }

    /**
     * Cancelled-row action in the full bind; the id goes to onShare.
     */
    private void onCancelledActionClick(final DownloadViewHolder holder, DownloadItem downloadItem, View clickedView) {
        holder.actionButton.setEnabled(true);
        actionListener.onShare(downloadItem.item.getId());
    }


    /**
     * Asks for a new name and moves the file into a fixed folder chosen by its type, then updates
     * the item, its row and its database record.
     */
    public void showRenameDialog(final app.tweet.download.DownloadItem item, final CardViewHolder holder) {

        final LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setPadding(32, 32, 32, 32);
        layout.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        layout.setLayoutParams(layoutParams);
        final EditText input = new EditText(context);
        input.setLayoutParams(layoutParams);
        layout.addView(input);
        // Prefilled with the current title minus its extensions, matching what the card shows.
        input.setText(item.getTitle().replace(".mp3", "").replace(".mp4", "")
                .replace(".jpg", ""));

        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(context);

        alertDialogBuilder.setTitle(context.getString(R.string.rename));
        alertDialogBuilder.setView(layout);

        alertDialogBuilder.setPositiveButton(context.getString(R.string.rename), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                String title = input.getText().toString();
                // Colons are stripped, then the display name's extension (ignoring case) is
                // appended: .mp3 and .jpg are kept, and anything else becomes .mp4. Example: the
                // input My: song for a file ending .MP3 gives My song.mp3.
                title = title.replace(":", "");
                title = title.concat(
                        item.getDisplayName()
                                .substring(item.getDisplayName().lastIndexOf("."))
                                .equalsIgnoreCase(".mp3") ? ".mp3" :
                                item.getDisplayName()
                                        .substring(item.getDisplayName().lastIndexOf("."))
                                        .equalsIgnoreCase(".jpg") ? ".jpg" : ".mp4");

                // The target folder comes from the same extension test: TwitterMusic under the
                // public Music folder, TwitterImages under Pictures, TwitterVideos under Movies.
                // Example: My song.mp3 becomes <Music>/TwitterMusic/My song.mp3.
                String path = (item.getDisplayName()
                        .substring(item.getDisplayName().lastIndexOf(".")).equalsIgnoreCase(".mp3") ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath() :
                        item.getDisplayName()
                                .substring(item.getDisplayName().lastIndexOf("."))
                                .equalsIgnoreCase(".jpg") ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath()) +
                        (item.getDisplayName()
                                .substring(item.getDisplayName().lastIndexOf(".")).equalsIgnoreCase(".mp3") ? "/TwitterMusic/" :
                                item.getDisplayName()
                                        .substring(item.getDisplayName().lastIndexOf("."))
                                        .equalsIgnoreCase(".jpg") ? "/TwitterImages/" : "/TwitterVideos/") + title;

                File newFile = new File(path);
                // An existing regular file at the target stops the rename with a toast naming the
                // new title.
                if (newFile.exists() && !newFile.isDirectory()) {
                    Toast.makeText(context,
                            String.format(
                                    context.getString(R.string.toast_file_exists),
                                    title
                            ),
                            Toast.LENGTH_LONG
                    ).show();

                    DownloadUtils.hideKeyboard(holder.fileNameText);
                } else {
                    try {
                        // When a direct renameTo fails, the MediaStore entry at the Uri from
                        // getSubtitle() gets the new DISPLAY_NAME and TITLE instead. Failures
                        // there are only logged.
                        if (!new File(item.getDisplayName()).renameTo(newFile)) {
                            String pathForV = "";
                            try {
                                pathForV = item.getSubtitle();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            try {
                                ContentResolver resolver = MyApplication.appDelegate.getContentResolver();
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, title);
                                values.put(MediaStore.Audio.Media.TITLE, title);
                                resolver.update(Uri.parse(pathForV), values, null, null);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }

                        // The item, its row and the database record take the new title and path
                        // whichever rename route was taken.
                        item.setTitle(title);
                        item.setDisplayName(path);
                        // Replaced at the holder's current position, which is where the row sits
                        // now.
                        items.set(holder.getAdapterPosition(), item);
                        downloadHelper.updateAuthorAndPath(item, title, path);
                        notifyItemChanged(holder.getAdapterPosition());

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // The keyboard is hidden on every Rename outcome, as it is on Cancel.
                DownloadUtils.hideKeyboard(holder.fileNameText);
            }
        });

        alertDialogBuilder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                DownloadUtils.hideKeyboard(holder.fileNameText);

            }
        });

        alertDialogBuilder.show();

    }

    /**
     * Shares a saved image or video to one of two fixed app packages, chosen by isFacebook, and
     * refuses .mp3 files with a toast. The author text is copied to the clipboard first. The same
     * share countdown as in shareFile then decides whether the interstitial runs before the
     * chooser.
     */
    public void shareToSocialApp(app.tweet.download.DownloadItem item, boolean isFacebook) {
        try {
            if (item.getDisplayName()
                    .substring(item.getDisplayName().lastIndexOf("."))
                    .equalsIgnoreCase(".mp3")) {
                Toast.makeText(context,
                        R.string.not_sharable,
                        Toast.LENGTH_SHORT).show();
            } else {
                copyDescription(item);
                boolean showAds = false;
                int showAdsCounter = AppPreferences.getShowAdsForShare(context);
                if (showAdsCounter <= 0) {
                    showAds = true;
                    AppPreferences.setShowAdsForShare(context, 2);
                } else {
                    AppPreferences.setShowAdsForShare(context, showAdsCounter - 1);
                }

                if (showAds && interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            // Only .jpg and .mp4 endings are shared. Setting the package restricts
                            // the intent to that one app.
                            if (item.getDisplayName().endsWith(".jpg")) {
                                Intent shareIntent = new Intent();
                                shareIntent.setAction(Intent.ACTION_SEND);
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(item.getDisplayName())));
                                shareIntent.setType("image/*");
                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                if (isFacebook == true) {
                                    shareIntent.setPackage("com.facebook.katana");
                                } else {
                                    shareIntent.setPackage("com.instagram.android");
                                }
                                try {
                                    context.startActivity(Intent.createChooser(shareIntent,
                                            context.getString(R.string.share)));
                                } catch (android.content.ActivityNotFoundException ex) {
                                    Toast.makeText(context,
                                            R.string.not_found, Toast.LENGTH_LONG).show();
                                }

                            } else if (item.getDisplayName().endsWith(".mp4")) {
                                Intent shareIntent = new Intent();
                                shareIntent.setAction(Intent.ACTION_SEND);
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(item.getDisplayName())));
                                shareIntent.setType("video/*");
                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                if (isFacebook == true) {
                                    shareIntent.setPackage("com.facebook.katana");
                                } else {
                                    shareIntent.setPackage("com.instagram.android");
                                }
                                try {
                                    context.startActivity(Intent.createChooser(shareIntent,
                                            context.getString(R.string.share)));
                                } catch (android.content.ActivityNotFoundException ex) {
                                    Toast.makeText(context,
                                            R.string.not_found, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    });

                    interstitialAd.show();
                } else {
                    // Same reload rule as in shareFile.
                    if (interstitialAd == null || !interstitialAd.isLoaded()) {
                        loadInterstitialAd();
                    }
                    if (item.getDisplayName().endsWith(".jpg")) {
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(item.getDisplayName())));
                        shareIntent.setType("image/*");
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        if (isFacebook == true) {
                            shareIntent.setPackage("com.facebook.katana");
                        } else {
                            shareIntent.setPackage("com.instagram.android");
                        }
                        try {
                            context.startActivity(Intent.createChooser(shareIntent,
                                    context.getString(R.string.share)));
                        } catch (android.content.ActivityNotFoundException ex) {
                            Toast.makeText(context,
                                    R.string.not_found, Toast.LENGTH_LONG).show();
                        }

                    } else if (item.getDisplayName().endsWith(".mp4")) {
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(item.getDisplayName())));
                        shareIntent.setType("video/*");
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        if (isFacebook == true) {
                            shareIntent.setPackage("com.facebook.katana");
                        } else {
                            shareIntent.setPackage("com.instagram.android");
                        }
                        try {
                            context.startActivity(Intent.createChooser(shareIntent,
                                    context.getString(R.string.share)));
                        } catch (android.content.ActivityNotFoundException ex) {
                            Toast.makeText(context,
                                    R.string.not_found, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure, such as a display name without a dot, ends in the not-found toast.
            ex.printStackTrace();
            Toast.makeText(context, R.string.not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Puts a batch of active downloads under the Downloading label, adding the label at index 0
     * only for a non-empty batch. The batch is sorted in place by creation time, ascending. Each
     * entry goes in right below the label, so the newest ends on top. Example: created 10, 20, 30
     * gives [Downloading, 30, 20, 10]. An empty batch with no label yields index -1 and an empty
     * loop.
     */
    public void addDownloadItems(ArrayList<Download> downloads) {
        if (downloads.size() > 0) {
            if (!items.contains(context.getString(R.string.downloading_))) {
                items.add(0, context.getString(R.string.downloading_));
            }
        }
        int startPosition = items.indexOf(context.getString(R.string.downloading_));
        Collections.sort(downloads, (u1, u2) -> Long.compare(u1.getCreated(), u2.getCreated()));

        for (Download download : downloads) {
            DownloadItem item = new DownloadItem();
            item.downloadId = download.getId();
            item.item = download;
            items.add(startPosition + 1, item);
        }

        notifyDataSetChanged();

    }

    /**
     * Inserts the ad at the given index only when the list holds at least two entries. An index
     * past the end throws, and that is caught and logged.
     */
    public void addNativeAd(UnifiedNativeAd ad, int position) {
        try {
            if (items.size() >= 2) {
                items.add(position, ad);
                notifyItemInserted(position);

                layoutManager.scrollToPosition(items.size());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Applies one Fetch update. It refreshes the matching row in place, or inserts a new row right
     * below the Downloading label, creating that label when missing. It then scrolls to the row
     * and shows the list over the empty layout.
     */
    public void updateDownloadItem(Download baseDownload, boolean showDataSavingToast) {
        boolean isCreate = false;
        if (!items.contains(context.getString(R.string.downloading_))) {
            items.add(0, context.getString(R.string.downloading_));
            isCreate = true;
        }

        int position = 0;
        // found is needed because item and position keep the last DownloadItem scanned even when
        // no id matched.
        boolean found = false;
        DownloadItem item = null;
        for (int i = 0; i < items.size(); i++) {
            if (!(items.get(i) instanceof DownloadItem)) {
                continue;
            }

            item = (DownloadItem) items.get(i);
            position = i;
            if (item.downloadId == baseDownload.getId()) {
                found = true;
                break;
            }
        }
        if (!found) {
            item = new DownloadItem();
            item.downloadId = baseDownload.getId();
            item.item = baseDownload;
            int startPosition = items.indexOf(context.getString(R.string.downloading_));

            items.add(startPosition + 1, item);
            if (isCreate) {
                // A new label plus the new row are two inserts starting at the label's index,
                // which is 0 here.
                notifyItemRangeInserted(startPosition, 2);
            } else {
                notifyItemInserted(startPosition + 1);
            }

            position = startPosition + 1;
        } else {
            item.item = baseDownload;
            notifyItemChanged(position);
        }
        // Scrolling and visibility changes run for both new and updated rows.
        layoutManager.scrollToPosition(position);
        recyclerView.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);

    }

    /**
     * Loads the first page of saved recordings after anything already listed, adding the Completed
     * label at the end if it is missing. Returns true when fewer than limit came back, meaning
     * there are no more pages. Null or empty gives false. Example: limit 20 with 12 returned gives
     * true.
     */
    public boolean loadCompletedPage(int limit) {
        List<app.tweet.download.DownloadItem> fileList = downloadHelper.getRecentRecordings(limit);
        if (fileList != null && fileList.size() > 0) {
            if (!items.contains(context.getString(R.string.completed))) {
                items.add(context.getString(R.string.completed));
            }
            // Rows are appended after existing entries, so a Downloading section added earlier
            // stays above them.
            items.addAll(fileList);
            notifyDataSetChanged();

            // Once the list holds 7 or more entries, an ad is requested for the end of the list.
            if (items.size() >= 7) {
                loadNativeAd(items.size());
            }

            return (fileList.size() < limit);
        }

        return false;
    }

    /**
     * Appends the page starting at offset and returns true when it was short, including an empty
     * page. For offsets below 7, a native ad is requested two entries before the end. Example: 30
     * entries after the append put the ad at index 28, if nothing changed meanwhile.
     */
    public boolean appendPage(int offset, int limit) {
        List<app.tweet.download.DownloadItem> fileList = downloadHelper.getRecordingsPage(offset, limit);

        if (fileList.size() > 0) {
            int position = items.size();
            items.addAll(fileList);
            // Only the new range is notified, leaving rows already bound alone.
            notifyItemRangeInserted(position, fileList.size());

            if (offset < 7) {
                loadNativeAd(items.size() - 2);
            }
        }

        return (fileList.size() < limit);
    }

    /**
     * Handles a status change for an active download matched by downloadId. Only the first match
     * is handled, since the removals below shift later indexes.
     */
    public void onDownloadStatusChanged(Download download, long speed, long remainingTime, String path) {

        for (int i = 0; i < items.size(); i++) {
            if (!(items.get(i) instanceof DownloadItem)) {
                continue;
            }

            DownloadItem item = (DownloadItem) items.get(i);
            if (item.downloadId == download.getId()) {

                switch (download.getStatus()) {
                    case REMOVED:
                    case DELETED: {
                        // The row goes before the group query runs, so the label check sees the
                        // list without it.
                        items.remove(i);
                        notifyItemRemoved(i);
                        // Fetch reports the group's remaining downloads asynchronously, and only
                        // an empty group removes the Downloading label.
                        MyApplication.getFetch().getDownloadsInGroup(FileListFragment.requestId, downloadList -> removeDownloadingHeader(downloadList));
                        break;
                    }
                    case COMPLETED: {
                        try {
                            items.remove(i);
                            notifyItemRemoved(i);
                            // If the shared Fetch instance was closed, it is re-created before the
                            // finished download is removed from it.
                            if (MyApplication.getFetch().isClosed()) {
                                MyApplication.initFetch();
                            }

                            MyApplication.getFetch().remove(download.getId());

                            // addCompletedItems then places the finished file, looked up by path,
                            // under the Completed label.
                            MyApplication.getFetch().getDownloadsInGroup(FileListFragment.requestId, downloadList -> addCompletedItems(path, download, downloadList));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        break;
                    }
                    // Any other status refreshes the stored download, speed and remaining time,
                    // and rebinds the whole row, since no payload is passed.
                    default: {
                        item.item = download;
                        item.speed = speed;
                        item.remainingTime = remainingTime;
                        notifyItemChanged(i);
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Progress tick. It updates every row with this id and notifies with the item as payload, so
     * only the payload bind runs and re-maps the action button to the current status.
     */
    public void onDownloadProgress(Download download, long speed, long remainingTime) {
        for (int i = 0; i < items.size(); i++) {
            if (!(items.get(i) instanceof DownloadItem)) {
                continue;
            }

            DownloadItem item = (DownloadItem) items.get(i);
            if (item.downloadId == download.getId()) {
                item.item = download;
                item.speed = speed;
                item.remainingTime = remainingTime;
                notifyItemChanged(i, item);
            }
        }
    }

    /**
     * Labels and ad entries count too, so a list holding only a label still reports items.
     */
    public boolean hasItems() {
        return (items.size() > 0);
    }

    /**
     * Wrapper for one Fetch download. Equality and hash use downloadId only, so contains, indexOf
     * and remove match any wrapper with the same id.
     */
    static class DownloadItem {
        public int downloadId;
        public Download item;
        long speed;
        /**
         * Passed to formatSpeed by both bind paths, where 0 hides the speed text.
         */
        long remainingTime = 0;

        DownloadItem() {
        }

        @Override
        public boolean equals(Object obj) {
            return obj == this || (obj instanceof DownloadItem && ((DownloadItem) obj).downloadId == downloadId);
        }

        @Override
        public int hashCode() {
            return downloadId;
        }

        /**
         * Returns an empty string while no download is attached.
         */
        @Override
        public String toString() {
            if (item == null) {
                return "";
            }

            return item.toString();
        }
    }

    /**
     * Views of an active download row. The thumbnail is sized once at creation from
     * getThumbnailSizes, with height from index 0 and width from index 1.
     */
    class DownloadViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleText;
        final TextView statusText;
        public final ProgressBar progressBar;
        public final ImageView actionButton;
        public final ImageView downloadTypeIcon;
        public final ImageView moreButton;
        public final ImageView thumbnailImage;
        final TextView remainingText;
        final TextView speedText;


        DownloadViewHolder(View v) {
            super(v);
            titleText = v.findViewById(R.id.titleTextView);
            statusText = v.findViewById(R.id.status_TextView);
            progressBar = v.findViewById(R.id.progressBar);
            actionButton = v.findViewById(R.id.actionButton);
            downloadTypeIcon = v.findViewById(R.id.image_download_type);
            moreButton = v.findViewById(R.id.imageViewMore);
            thumbnailImage = v.findViewById(R.id.imageView);
            remainingText = v.findViewById(R.id.remaining_TextView);
            speedText = v.findViewById(R.id.downloadSpeedTextView);

            int[] size = DownloadUtils.getThumbnailSizes(context);

            thumbnailImage.getLayoutParams().height = size[0];
            thumbnailImage.getLayoutParams().width = size[1];

        }
    }

    /**
     * Holds the template view that receives the native ad on bind.
     */
    class NativeAdViewHolder extends RecyclerView.ViewHolder {
        TemplateView templateView;

        NativeAdViewHolder(View v) {
            super(v);
            templateView = v.findViewById(R.id.my_template);

        }
    }

    /**
     * Shows one section label string.
     */
    class LabelViewHolder extends RecyclerView.ViewHolder {
        TextView labelText;

        LabelViewHolder(View v) {
            super(v);
            labelText = v.findViewById(R.id.textLabel);

        }
    }

    /**
     * Views of a saved recording card. The thumbnail container, not the image, is sized from
     * getThumbnailSizes.
     */
    class CardViewHolder extends RecyclerView.ViewHolder {
        TextView fileNameText, fileDescText, fileLengthText, fileDateText, durationText;
        View cardView;
        RelativeLayout thumbnailLayout;
        ImageView moreButton, thumbnailImage, profileImage;


        CardViewHolder(View v) {
            super(v);

            fileNameText = v.findViewById(R.id.file_name_text);
            fileDescText = v.findViewById(R.id.file_desc_text);

            fileLengthText = v.findViewById(R.id.file_length_text);
            fileDateText = v.findViewById(R.id.file_date_added_text);
            thumbnailImage = v.findViewById(R.id.imageView);
            cardView = v.findViewById(R.id.card_view);
            moreButton = v.findViewById(R.id.imageViewMore);
            thumbnailLayout = v.findViewById(R.id.rlImageView);
            durationText = v.findViewById(R.id.file_duration);
            profileImage = v.findViewById(R.id.imageViewProfile);

            int[] size = DownloadUtils.getThumbnailSizes(context);

            thumbnailLayout.getLayoutParams().height = size[0];
            thumbnailLayout.getLayoutParams().width = size[1];
        }
    }

    /**
     * View type codes: 0 active download, 1 saved recording, 2 section label, 3 native ad.
     * Anything else gives -1, for which onCreateViewHolder returns null.
     */
    @Override
    public int getItemViewType(final int position) {
        if (items.get(position) instanceof DownloadItem) {
            return 0;
        }
        if (items.get(position) instanceof app.tweet.download.DownloadItem) {
            return 1;
        }

        if (items.get(position) instanceof String) {
            return 2;
        }

        if (items.get(position) instanceof UnifiedNativeAd) {
            return 3;
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Full bind, dispatched on the holder's view type. A label bind that fails is only logged.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int i) {
        switch (holder.getItemViewType()) {
            case 0: {
                bindDownloadViewHolder(holder, i);
                break;
            }
            case 1: {
                bindCardViewHolder(holder, i);
                break;
            }
            case 2: {
                try {
                    LabelViewHolder viewHolder = (LabelViewHolder) holder;
                    viewHolder.labelText.setText((String) items.get(i));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            }
            case 3: {
                final NativeAdViewHolder holder1 = (NativeAdViewHolder) holder;
                // The ad object itself is the list entry, so the template binds it directly.
                holder1.templateView.setNativeAd((UnifiedNativeAd) items.get(i));
                break;
            }
        }
    }

    /**
     * Payload bind. Only the first payload is checked. A DownloadItem payload from
     * onDownloadProgress refreshes progress, sizes, speed, thumbnail, status and action button
     * without touching the title, the type icon, or the long-press and menu listeners. Other
     * payloads do nothing, and an empty list goes through super to the full bind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (!payloads.isEmpty()) {
            if (payloads.get(0) instanceof DownloadItem) {
                DownloadItem item = (DownloadItem) payloads.get(0);
                DownloadViewHolder itemHolder = (DownloadViewHolder) holder;
                if (itemHolder != null) {
                    // The cover is requested again on every progress payload.
                    String imageSrc = item.item.getExtras().getString("videoCoverSrc", item.item.getUrl());

                    // Same -1 handling and size text as the full bind.
                    int progress = item.item.getProgress();
                    if (progress == -1) progress = 0;
                    itemHolder.progressBar.setProgress(progress);

                    try {
                        float fileSizeInKB = (float) item.item.getDownloaded() / 1024;
                        float sizeFloat;
                        String s;
                        if (fileSizeInKB > 1024) {
                            sizeFloat = (float) fileSizeInKB / 1024;
                            s = "%sMB";
                        } else {
                            sizeFloat = fileSizeInKB;
                            s = "%sKB";
                        }

                        float totalFileSizeInKB = (float) item.item.getTotal() / 1024;
                        float totalFileSizeFloat = (float) totalFileSizeInKB;
                        String totalFS = "%sKB";
                        if (totalFileSizeInKB > 1024) {
                            totalFileSizeFloat = (float) totalFileSizeInKB / 1024;
                            totalFS = "%sMB";
                        }

                        String totalFileSizeInKBS = String.valueOf(totalFileSizeFloat);
                        if (item.item.getTotal() <= 0 || totalFileSizeInKBS.equalsIgnoreCase("0") || totalFileSizeInKBS.equalsIgnoreCase("-1") || totalFileSizeInKBS.equalsIgnoreCase("")) {
                            itemHolder.remainingText.setText(String.format(s, String.format(Locale.US, "%.2f", sizeFloat)));
                        } else {
                            if (totalFileSizeInKBS.equalsIgnoreCase("")) {
                                totalFileSizeInKBS = "0";
                            }
                            itemHolder.remainingText.setText(String.format(s.concat("/").concat(totalFS), String.format(Locale.US, "%.2f", sizeFloat),
                                    String.format(Locale.US, "%.2f", Float.parseFloat(totalFileSizeInKBS))));

                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    if (item.remainingTime == 0) {
                        itemHolder.speedText.setText("");
                        itemHolder.speedText.setVisibility(View.GONE);
                    } else {
                        itemHolder.speedText.setVisibility(View.VISIBLE);
                        itemHolder.speedText.setText(DownloadUtils.formatSpeed(context, item.remainingTime));
                    }

                    int[] size = DownloadUtils.getThumbnailSizes(context);

                    RequestBuilder<Bitmap> glideRequest = com.bumptech.glide.Glide.with(context).asBitmap();
                    glideRequest.load(imageSrc);
                    glideRequest.apply(new RequestOptions().override(size[1], size[0]).centerCrop())
                            .into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {

                                    itemHolder.thumbnailImage.setBackgroundColor(context.getResources().getColor(R.color.colorTransparent));
                                    androidx.core.graphics.drawable.RoundedBitmapDrawable roundedDrawable = androidx.core.graphics.drawable.RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                                    roundedDrawable.setCornerRadius(12.0F);
                                    itemHolder.thumbnailImage.setImageDrawable(roundedDrawable);

                                }

                                @Override
                                public void onLoadCleared(Drawable placeholder) {

                                }

                                @Override
                                public void onLoadFailed(Drawable errorDrawable) {
                                    Bitmap thumb = ThumbnailUtils.createVideoThumbnail(item.item.getFile(), MediaStore.Video.Thumbnails.MINI_KIND);
                                    if (thumb != null) {
                                        itemHolder.thumbnailImage.setBackgroundColor(context.getResources().getColor(R.color.colorTransparent));
                                        androidx.core.graphics.drawable.RoundedBitmapDrawable roundedDrawable = androidx.core.graphics.drawable.RoundedBitmapDrawableFactory.create(context.getResources(), thumb);
                                        roundedDrawable.setCornerRadius(12.0F);
                                        itemHolder.thumbnailImage.setImageDrawable(roundedDrawable);
                                    } else {
                                        itemHolder.thumbnailImage.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                                    }

                                }
                            });
                }

                Status downloadStatus = item.item.getStatus();
                setStatusText(downloadStatus, itemHolder.statusText);

                // Unlike the full bind, the listener is not cleared first, so statuses without a
                // case keep whatever listener the holder already had. DOWNLOADING and QUEUED both
                // map to onDownloadingClick.
                switch (downloadStatus) {
                    case DOWNLOADING: {
                        itemHolder.actionButton.setImageResource(R.drawable.ic_pause_download);
                        itemHolder.actionButton.setOnClickListener(view -> onDownloadingClick(itemHolder, item, view));
                        break;
                    }
                    case ADDED:
                    case PAUSED: {
                        itemHolder.actionButton.setImageResource(R.drawable.ic_added_download);
                        itemHolder.actionButton.setOnClickListener(view -> onPausedClick(itemHolder, item, view));
                        break;
                    }
                    case QUEUED: {
                        itemHolder.actionButton.setImageResource(R.drawable.ic_pause_download);
                        itemHolder.actionButton.setOnClickListener(view -> onDownloadingClick(itemHolder, item, view));
                        break;
                    }
                    case FAILED: {
                        itemHolder.actionButton.setImageResource(R.drawable.ic_retry_download);
                        itemHolder.actionButton.setOnClickListener(view -> onFailedClick(itemHolder, item, view));
                        break;
                    }
                    case CANCELLED: {
                        itemHolder.actionButton.setImageResource(R.drawable.ic_retry_download);
                        itemHolder.actionButton.setOnClickListener(view -> onCancelledClick(itemHolder, item, view));
                        break;
                    }
                    default:
                        break;
                }
            }

        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    /**
     * Inflates the layout for each view type; an unknown type leaves the holder null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 0: {
                View v = inflater.inflate(R.layout.m_download_item_view, parent, false);
                holder = new DownloadViewHolder(v);
                break;
            }
            case 1: {
                View v = inflater.inflate(R.layout.m_card_view, parent, false);
                holder = new CardViewHolder(v);
                break;
            }
            case 2: {
                View v = inflater.inflate(R.layout.m_label_view, parent, false);
                holder = new LabelViewHolder(v);
                break;
            }
            case 3: {
                View v = inflater.inflate(R.layout.m_native_ads_small_view_item, parent, false);
                holder = new NativeAdViewHolder(v);
                break;
            }
            default:
                break;
        }
        return holder;
    }
}
