/*
 * Runs media downloads through the Fetch library from queueing to completion. enqueueDownloads
 * builds one request per DownloadItem, picks a target path from the item's extension and packs the
 * item's fields into request extras. When a download finishes, addDownloadedFile unpacks those
 * extras into a DownloadItem and gets a thumbnail and duration. On Android Q and later it moves
 * the file into MediaStore, then records it in the recordings database and posts a completion
 * notification. The extras keys written in enqueueDownloads and read in addDownloadedFile must
 * stay identical.
 */
package app.download;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2.Priority;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2.RequestInfo;
import com.tonyodev.fetch2core.Extras;

import app.recordings.db.RecordingDatabase;
import app.fragment.FileListFragment;
import app.tweet.download.DownloadItem;

import com.soldabex.videodownloaderfortwitter.R;
import com.soldabex.videodownloaderfortwitter.activities.MainActivity;
import com.soldabex.videodownloaderfortwitter.app.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Has only static members; its shared state is idCounter plus the application-wide objects reached
 * through MyApplication.
 */
public class DownloadUtils {


    /**
     * Backs nextNotificationId and starts at 0, so the first completion notification gets id 1 and
     * each later one a new id, so earlier notifications are not replaced; being atomic, concurrent
     * completions still get distinct ids.
     */
    public static AtomicInteger idCounter = new AtomicInteger(0);

    /**
     * Copies a finished download into shared storage through MediaStore and returns "path ---
     * uri". addDownloadedFile splits on " --- ", so that separator must stay in step with it.
     * RELATIVE_PATH and IS_PENDING need Android Q (API 29) or later, which is the only case the
     * caller uses.
     * When the copy fails, it returns the download's own path and file uri instead.
     */
    private static String saveToMediaStore(Download downloadInfo, DownloadItem item) {
        // This File is used for its name and for the fallback uri; the bytes themselves are read
        // from a file of the same name in the app's external Movies/TwitterVideos directory, which
        // is where enqueueDownloads puts every download on Q and later.
        File file = new File(downloadInfo.getFile());

        ContentValues values = new ContentValues();
        String location = "";
        String mimeType = "";
        Uri collection = null;
        // The extension kept in postId picks the collection, case-insensitively: ".mp3" goes to
        // Audio under Music/TwitterMusic, ".jpg" to Images under Pictures/TwitterImages, and
        // anything else, ".mp4" included, to Video under Movies/TwitterVideos.
        if (item.getPostId().equalsIgnoreCase(".mp3")) {
            location = Environment.DIRECTORY_MUSIC + "/TwitterMusic/";
            mimeType = "audio/*";
            collection = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            values.put(MediaStore.Audio.Media.RELATIVE_PATH, location);
            values.put(MediaStore.Audio.Media.TITLE, file.getName());
            values.put(MediaStore.Audio.Media.DISPLAY_NAME, file.getName());
        } else if (item.getPostId().equalsIgnoreCase(".jpg")) {
            location = Environment.DIRECTORY_PICTURES + "/TwitterImages/";
            mimeType = "image/*";
            collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            values.put(MediaStore.Images.Media.RELATIVE_PATH, location);
            values.put(MediaStore.Images.Media.TITLE, file.getName());
            values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        } else {
            collection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            location = Environment.DIRECTORY_MOVIES + "/TwitterVideos/";
            mimeType = "video/*";
            values.put(MediaStore.Video.Media.RELATIVE_PATH, location);
            values.put(MediaStore.Video.Media.TITLE, file.getName());
            values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());

        }

        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        // DATE_ADDED is in seconds while DATE_TAKEN is in milliseconds, hence the division on one
        // only; integer division drops the remainder, so 1500 ms becomes 1 s.
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
        // IS_PENDING set to 1 keeps the new entry hidden from other apps while its bytes are
        // written; it is set back to 0 after the copy succeeds.
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        // If insert gives back null, the null check in the catch keeps delete from being called
        // with it.
        Uri uriSavedMedia = MyApplication.appDelegate.getContentResolver().insert(collection, values);
        try {

            ParcelFileDescriptor pfd = MyApplication.appDelegate.getContentResolver().openFileDescriptor(uriSavedMedia, "w");

            FileOutputStream fos = new FileOutputStream(pfd.getFileDescriptor());
            File myFileDir = new File(MyApplication.appDelegate.getExternalFilesDir(Environment.DIRECTORY_MOVIES),
                    "/TwitterVideos/");
            File sourceFile = new File(myFileDir, file.getName());
            FileInputStream is = new FileInputStream(sourceFile);
            byte[] mBuffer = new byte[8192];
            int count;
            // Copies in 8 KB chunks; read returns -1 at end of stream, which ends the loop, and
            // each write uses count so a short last chunk is not padded.
            while ((count = is.read(mBuffer)) > 0) {
                fos.write(mBuffer, 0, count);
            }
            fos.close();
            is.close();
            pfd.close();
        } catch (Exception e) {
            e.printStackTrace();
            // The copy failed: the pending entry goes and the download stays where it is.
            if (uriSavedMedia != null) MyApplication.appDelegate.getContentResolver().delete(uriSavedMedia, null, null);
            return downloadInfo.getFile() + " --- " + Uri.fromFile(file);
        }
        values.clear();
        if (item.getPostId().equalsIgnoreCase(".mp3")) {
        } else if (item.getPostId().equalsIgnoreCase(".jpg")) {
        } else {
        }
        // values was cleared just before, so this update changes only IS_PENDING, which publishes
        // the finished entry.
        values.put(MediaStore.MediaColumns.IS_PENDING, 0);
        MyApplication.appDelegate.getContentResolver().update(uriSavedMedia, values, null, null);

        // The download's own file is removed only after the copy succeeded, so from here on the
        // MediaStore entry is the only copy.
        deleteLocalFile(downloadInfo);
        // resolveFilePath returns "" when its query fails, so the path half of the returned pair
        // can be empty while the uri half is still set.
        return resolveFilePath(uriSavedMedia)+" --- "+uriSavedMedia;
    }


    /**
     * Returns the fixed channel id used by showCompletedNotification. On Android O and later the
     * channel is created with high importance the first time and found on later calls, so creation
     * happens once; below O no channel is created and only the id is returned.
     */
    private static String ensureNotificationChannel(Context context) {
        String channelName = context.getResources().getString(R.string.complete_channel_name);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (mgr != null) {
                if (mgr.getNotificationChannel("keep_it_download_complete_listener") == null) {
                    NotificationChannel channel = new NotificationChannel("keep_it_download_complete_listener",
                            channelName, NotificationManager.IMPORTANCE_HIGH);
                    mgr.createNotificationChannel(channel);
                }
            }
        }
        return "keep_it_download_complete_listener";
    }

    /**
     * Deletes the download's own file if it exists; success and failure are both only logged under
     * the "Fetch" tag, nothing is thrown or returned.
     */
    private static void deleteLocalFile(Download downloadInfo) {
        File file = new File(downloadInfo.getFile());
        if (file.exists()) {
            if (file.delete()) {
                Log.e("Fetch", "file path -- file Deleted : " + downloadInfo.getFile());
            } else {
                Log.e("Fetch", "file path -- file not Deleted : " + downloadInfo.getFile());
            }
        }
    }


    /**
     * Builds one Request per item and enqueues them all in a single call at the end. Each file
     * name is the current time in milliseconds plus a counter read from AppPreferences,
     * incremented and written back each pass. With the counter at 5 and time t, the first item
     * becomes video_(t+5).mp4 and 6 is stored, so items created in the same millisecond still get
     * different names.
     */
    public static void enqueueDownloads(List<DownloadItem> requestDataList) {
        final List<Request> requests = new ArrayList<>();
        int fileName = 0;
        String fPath = "";
        for (int i = 0; i < requestDataList.size(); i++) {

            fileName = AppPreferences.getFileName(MyApplication.appDelegate);
            // On Q and later files go to app-specific external storage and saveToMediaStore moves
            // them into shared storage afterwards; below Q they go straight to public folders,
            // with audio placed under Movies/TwitterVideos like video. mkdirs also returns false
            // when the directory already exists, so the log line appears on runs after the first
            // without any failure.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                File myFileDir = new File(MyApplication.appDelegate.getExternalFilesDir(Environment.DIRECTORY_MOVIES),
                        "/TwitterVideos/");
                boolean isDirectoryCreated = myFileDir.mkdirs();
                if (!isDirectoryCreated)
                    Log.e("Fetch", "Directory not created");
                if (requestDataList.get(i).getPostId().equalsIgnoreCase(".mp3"))
                    fPath = myFileDir.getPath() + File.separator + "audio_" + (new Date().getTime() + fileName) + ".mp3";
                else if (requestDataList.get(i).getPostId().equalsIgnoreCase(".jpg"))
                    fPath = myFileDir.getPath() + File.separator + "image_" + (new Date().getTime() + fileName) + ".jpg";
                else
                    fPath = myFileDir.getPath() + File.separator + "video_" + (new Date().getTime() + fileName) + ".mp4";
            } else {
                if (requestDataList.get(i).getPostId().equalsIgnoreCase(".mp3"))
                    fPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
                            + "/TwitterVideos/" + "audio_" + (new Date().getTime() + fileName) + ".mp3";
                else if (requestDataList.get(i).getPostId().equalsIgnoreCase(".jpg"))
                    fPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                            + "/TwitterImages/" + "image_" + (new Date().getTime() + fileName) + ".jpg";
                else
                    fPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
                            + "/TwitterVideos/" + "video_" + (new Date().getTime() + fileName) + ".mp4";
            }
            // Each request gets HIGH priority, any network type, and FileListFragment.requestId as
            // group id, so the whole batch shares one group.
            final Request request = new Request(requestDataList.get(i).getUrl(), fPath);
            request.setPriority(Priority.HIGH);
            request.setNetworkType(NetworkType.ALL);
            request.setGroupId(FileListFragment.requestId);

            // The extras keys do not match the getters they carry ("fileDesc" holds getAuthor(),
            // "auther" holds getTitle(), and so on); addDownloadedFile reads each key back into
            // the matching setter, so a key or getter changed here must be changed there too.
            // Duration is stored as text and read back with getLong.
            final HashMap<String, String> map = new HashMap<>();
            map.put("ext", requestDataList.get(i).getPostId());
            map.put("downloadableUrl", requestDataList.get(i).getUrl());
            map.put("fileDesc", requestDataList.get(i).getAuthor());
            map.put("twitterPostLink", requestDataList.get(i).getQuality());
            map.put("auther", requestDataList.get(i).getTitle());
            map.put("twitterProfileImageLink", requestDataList.get(i).getCaption());
            map.put("autherID", requestDataList.get(i).getThumbnail());
            map.put("downloadableFileId", requestDataList.get(i).getSourceUrl());
            map.put("duration", requestDataList.get(i).getDurationMs() + "");
            map.put("videoCoverSrc", requestDataList.get(i).getFileName());
            request.setExtras(new Extras(map));

            requests.add(request);
            ++fileName;
            AppPreferences.setFileName(MyApplication.appDelegate, fileName);
        }
        // The null second argument means no callback; whether the enqueue succeeded is not
        // reported back here.
        MyApplication.getFetch().enqueue(requests, null);

    }


    /**
     * Each call yields the next value of idCounter, used as the notification id so each completion
     * gets its own notification.
     */
    private static int nextNotificationId() {
        return idCounter.incrementAndGet();
    }


    /**
     * Decodes the whole image at full size as ARGB_8888 with no down-sampling; a missing file or a
     * failed decode gives null after the exception is printed.
     */
    static public Bitmap decodeBitmap(String imagePath) {
        Bitmap bitmap = null;
        BitmapFactory.Options opt;
        try {
            File f = new File(imagePath);
            opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
            FileInputStream stream = new FileInputStream(f);
            bitmap = BitmapFactory.decodeStream(stream, null, opt);
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Uses decimal units, 1000 not 1024, and a US-locale pattern so the separator is always a dot.
     * For 2,345,678 B/s, mb is 2.345678 and ".##" yields "2.35" in the MB string; 1500 B/s gives
     * "1.5" KB; 999 B/s falls through to the byte string with the raw count. Negative input
     * returns "".
     */
    public static String formatSpeed(Context context, long bytesPerSecond) {
        if (bytesPerSecond < 0) {
            return "";
        }
        final double kb = (double) bytesPerSecond / 1000.0D;
        final double mb = kb / 1000.0D;
        final DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        final DecimalFormat decimalFormat = new DecimalFormat(".##", symbols);

        if (mb >= 1) {
            return context.getString(R.string.download_speed_mb, decimalFormat.format(mb));
        } else if (kb >= 1) {
            return context.getString(R.string.download_speed_kb, decimalFormat.format(kb));
        } else {
            return context.getString(R.string.download_speed_bytes, bytesPerSecond);
        }
    }

    /**
     * Null uri gives ""; a null cursor falls back to uri.getPath(); otherwise the DATA column of
     * the first row is returned. An empty cursor or a missing DATA column makes getString throw,
     * which is caught and also gives "".
     */
    public static String resolveFilePath(final Uri uri) {
        if (uri == null) {
            return "";
        }
        try {
            final Cursor cursor = MyApplication.appDelegate.getContentResolver().query(uri, null, null, null, null);
            if (cursor == null) {
                return uri.getPath();
            } else {
                cursor.moveToFirst();
                final int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                String path = cursor.getString(idx);
                cursor.close();
                return path;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * The longer side becomes targetWidth and the other keeps the ratio, truncated: 1920x1080 at
     * 200 gives ratio 1.78 and 200x112, 1080x1920 gives 112x200, and a square (ratio exactly 1)
     * takes the else branch, giving 200x200.
     */
    private static Bitmap scaleBitmap(Bitmap sourceBitmap, int targetWidth) {
        // Scale bitmap maintaining aspect ratio
        float aspectRatio = sourceBitmap.getWidth() / (float) sourceBitmap.getHeight();

        int width, height;
        if (aspectRatio > 1) {
            width = targetWidth;
            height = (int) (targetWidth / aspectRatio);
        } else {
            height = targetWidth;
            width = (int) (targetWidth * aspectRatio);
        }

        return Bitmap.createScaledBitmap(sourceBitmap, width, height, true);
    }


    /**
     * The context must be an Activity or the cast throws. The array holds height first, then
     * width: a 1080 px wide screen gives {216, 270}.
     */
    public static int[] getThumbnailSizes(Context context) {
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        float width = metrics.widthPixels;
        int thumbHeight = (int) (width / 5.0f);
        int thumbWidth = (int) (width / 4.0f);
        final int[] sizes = {thumbHeight, thumbWidth};
        return sizes;
    }


    /**
     * Uses the application context's input method manager, so any view with a window token works;
     * the keyboard is hidden only when the manager reports itself active.
     */
    public static void hideKeyboard(final View view) {
        final InputMethodManager imm = (InputMethodManager) MyApplication.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    /**
     * Returns true as soon as any network reports CONNECTED; a missing manager or a null network
     * list gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        // if connected to internet
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            final NetworkInfo[] netInfos = cm.getAllNetworkInfo();
            if (netInfos != null) {
                for (final NetworkInfo info : netInfos) {
                    if (info.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Called once per completed download; a null context falls back to MyApplication.appContext.
     * postType receives the download's url and is stored as the first argument to addRecording.
     * The returned value is the final recorded path: the MediaStore path on Q and later, the
     * download's own path below Q.
     */
    public static String addDownloadedFile(final Context context, final Download downloadInfo) {
        final Context appContext = (context == null) ? MyApplication.appContext : context;


        String postType = "video";
        long downloadedSize = 0L;
        String filePath = downloadInfo.getFile();
        try {
            final File file = new File(downloadInfo.getFile());
            postType = downloadInfo.getUrl();
            downloadedSize = file.length();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bitmap thumbnail = null;
        String uri = "";
        final Extras extras = downloadInfo.getExtras();
        DownloadItem item = new DownloadItem();
        // Keys missing from the extras give "" or 0, so a download enqueued without them still
        // records, just with empty fields.
        item.setPostId(extras.getString("ext", ""));
        item.setUrl(extras.getString("downloadableUrl", ""));
        item.setAuthor(extras.getString("fileDesc", ""));
        item.setQuality(extras.getString("twitterPostLink", ""));
        item.setTitle(extras.getString("auther", ""));
        item.setCaption(extras.getString("twitterProfileImageLink", ""));
        item.setThumbnail(extras.getString("autherID", ""));
        item.setSourceUrl(extras.getString("downloadableFileId", ""));
        item.setDurationMs(extras.getLong("duration", 0L));
        item.setFileName(extras.getString("videoCoverSrc", ""));
        long videoLength = item.getDurationMs();
        try {
            // Images are decoded directly; other media take the frame at 1 microsecond and, only
            // when the extras duration was 0, the metadata duration in milliseconds. If no frame
            // comes back, ThumbnailUtils makes a MICRO_KIND thumbnail instead.
            if (item.getPostId().equalsIgnoreCase(".jpg")) {
                thumbnail = DownloadUtils.decodeBitmap(downloadInfo.getFile());
            } else {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(MyApplication.appDelegate, Uri.fromFile(new File(downloadInfo.getFile())));
                    String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    thumbnail = retriever.getFrameAtTime(1);
                    if (videoLength == 0 && duration != null && !duration.equalsIgnoreCase(""))
                        videoLength = Long.parseLong(duration);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (thumbnail == null) {
                    thumbnail = ThumbnailUtils.createVideoThumbnail(downloadInfo.getFile(), MediaStore.Images.Thumbnails.MICRO_KIND);
                }
            }
            // Split on " --- ", index 0 is the path and index 1 the uri; if the copy failed, this
            // is the download's own path and file uri. Below Q, uri stays "".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                filePath = saveToMediaStore(downloadInfo, item);
                String[] filePathUri =  filePath.split(" --- ");
                filePath = filePathUri[0];
                uri = filePathUri[1];
                Log.e("Fetch", "file path 2 " + filePath);
            }

            // The database is created lazily and closed after each recording. If creating it
            // fails, cacheManager stays null, the next call throws into the outer catch, and
            // nothing is recorded or scanned.
            if (MyApplication.cacheManager == null) {
                try {
                    MyApplication.cacheManager = new RecordingDatabase(MyApplication.appDelegate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            MyApplication.cacheManager.addRecording(postType, filePath, downloadedSize, item.getAuthor(), item.getTitle(), item.getCaption(), item.getQuality(), item.getThumbnail(), item.getSourceUrl(), videoLength, item.getFileName(),uri,item.getUrl());
            MyApplication.cacheManager.close();
            MediaScannerConnection.scanFile(appContext, new String[]{downloadInfo.getFile()}, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sits outside the try, so the notification is posted even when saving or recording failed
        // above.
        showCompletedNotification(appContext, thumbnail, item.getPostId());
        return filePath;
    }


    /**
     * Posts a tappable notification that opens MainActivity, with request code 0 and no flags.
     * Only ".mp4" gets the video text; every other extension gets the generic text. Any thumbnail
     * is scaled so its longer side is 200 px before use as the large icon, and all errors are
     * printed and swallowed.
     */
    private static void showCompletedNotification(final Context context, final Bitmap thumbnail, String fileExtension) {
        try {
            final Intent notificationIntent = new Intent(context, MainActivity.class);
            final PendingIntent contentIntent = PendingIntent.getActivity(context,
                    0,
                    notificationIntent,
                    0);

            String body = context.getString(R.string.download_click_video);
            Bitmap bitmap = thumbnail;
            try {
                if (fileExtension.equalsIgnoreCase(".mp4")) {
                    body = context.getString(R.string.download_click_video);
                } else {
                    body = context.getString(R.string.download_click);
                }

                if (bitmap != null) {
                    bitmap = scaleBitmap(bitmap, 200);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            final String channelId = ensureNotificationChannel(context);
            final String title = context.getString(R.string.download_completed);
            final String contentText = body;
            final Uri notificationSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
            builder.setSmallIcon(R.drawable.ic_notification_small);
            if (bitmap != null) {
                builder.setLargeIcon(bitmap);
            }
            builder.setContentTitle(title);
            builder.setContentText(contentText);
            builder.setAutoCancel(true);
            builder.setSound(notificationSoundUri);
            builder.setChannelId(channelId);
            builder.setContentIntent(contentIntent);
            builder.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
            // The vibration pattern alternates 100 ms wait and 100 ms vibrate; the light blinks in
            // the primary color, 300 ms on and 300 ms off.
            builder.setVibrate(new long[]{100, 100, 100, 100, 100});
            builder.setLights(ContextCompat.getColor(context, R.color.colorPrimary), 300, 300);
            final NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (mgr != null) {
                mgr.notify(DownloadUtils.nextNotificationId(), builder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and shows a non-cancelable dialog with a spinner and "Checking URL..." text; it is
     * already showing when returned, so the caller must dismiss it.
     */
    public static AlertDialog showCheckingDialog(Context context) {

        // Create LinearLayout
        LinearLayout llDialog = new LinearLayout(context);
        llDialog.setOrientation(LinearLayout.HORIZONTAL);
        llDialog.setPadding(30, 30, 30, 30);
        llDialog.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        params.gravity = Gravity.CENTER;  // Move LinearLayout to center
        llDialog.setLayoutParams(params);

        // Spinner / Progress Bar
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setPadding(30, 0, 30, 0);
        progressBar.setLayoutParams(params);

        // Text
        LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        textParam.gravity = Gravity.CENTER;
        TextView tvText = new TextView(context);
        tvText.setText("Checking URL...");
        tvText.setTextColor(Color.parseColor("#666666"));
        tvText.setTextSize(16);
        tvText.setLayoutParams(textParam);

        llDialog.addView(progressBar);
        llDialog.addView(tvText);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setView(llDialog);

        AlertDialog dialog = builder.create();
        dialog.show();

        // Adjust dialog window size to fit content
        if (dialog.getWindow() != null) {
            // Done after show(), and starts from a copy of the window's attributes so only width
            // and height change to wrap the content.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(layoutParams);
        }
        return dialog;
    }


}
