/*
 * Shows a tweet's video in a bottom sheet and lets the user pick one of up to three MP4 variants
 * or play one. newInstance and setup keep the Tweet and a QualityListener in fields, and onAttach
 * keeps the Context used by Glide and by the size threads. onCreateView fills in the author, text
 * and duration and loads the avatar and a rounded thumbnail. It then sorts the MP4 variants by
 * bitrate and shows a row for each of the first three, each row fetching its file size on a
 * background thread. Tapping a row reports its index and URL to the listener, and the watch row
 * opens the player with selectedUrl.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.DialogFragment;

import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.models.VideoInfo;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.soldabex.videodownloaderfortwitter.R;
import com.soldabex.videodownloaderfortwitter.activities.VideoPlayerActivityNew;

import app.tweet.callbacks.QualityListener;
import app.tweet.download.DownloadItem;
import app.download.DownloadUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class QualitySheet extends BottomSheetDialogFragment {

    private QualityListener listener;
    private Tweet mediaInfo;
    /**
     * Set in onAttach. The size threads cast it to AppCompatActivity, so the host must be one for
     * those casts to succeed.
     */
    private Context context;
    /**
     * Holds the MP4 variants of the first media item, sorted by descending bitrate. The rows and
     * their click handlers read indices 0 to 2 from it.
     */
    List<VideoInfo.Variant> mediaOptions = new ArrayList<>();
    /**
     * The URL the watch row plays. The first row that fills in successfully sets it; if it stays
     * empty, no row did, and the watch row stays hidden.
     */
    String selectedUrl = "";

    public static QualitySheet newInstance(Tweet mediaInfo, QualityListener listener) {
        QualitySheet qualitySheet = new QualitySheet();
        qualitySheet.setup(mediaInfo, listener);
        return qualitySheet;
    }

    private void setup(Tweet mediaInfo, QualityListener listener) {
        this.listener = listener;
        this.mediaInfo = mediaInfo;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before onCreateDialog builds the dialog, or the theme would not reach it.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        // With a transparent window, only the layout's own background shows around the sheet.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = inflater.inflate(R.layout.m_quality_bottom_sheet, container, false);

        ImageView imageView = (ImageView) v.findViewById(R.id.imageView);
        ImageView imageViewProfile = (ImageView) v.findViewById(R.id.imageViewProfile);
        TextView file_name = (TextView) v.findViewById(R.id.file_name_text);
        TextView desc = (TextView) v.findViewById(R.id.desc);
        TextView file_duration = (TextView) v.findViewById(R.id.file_duration);
        RelativeLayout rlImageView = (RelativeLayout) v.findViewById(R.id.rlImageView);
        RelativeLayout llCancel = (RelativeLayout) v.findViewById(R.id.llCancel);
        RelativeLayout llWatch = (RelativeLayout) v.findViewById(R.id.llWatch);
        RelativeLayout llFirstHD = (RelativeLayout) v.findViewById(R.id.llFirstHD);
        TextView firstExt = (TextView) v.findViewById(R.id.text1);
        TextView hdString = (TextView) v.findViewById(R.id.hdString);
        TextView firstSize = (TextView) v.findViewById(R.id.size1);
        RelativeLayout llMedium = (RelativeLayout) v.findViewById(R.id.llMedium);
        TextView secondExt = (TextView) v.findViewById(R.id.text2);
        TextView secondSize = (TextView) v.findViewById(R.id.size2);
        RelativeLayout llLow = (RelativeLayout) v.findViewById(R.id.llLow);
        TextView thirdExt = (TextView) v.findViewById(R.id.text3);
        TextView thirdSize = (TextView) v.findViewById(R.id.size3);

        llCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Everything below reads the first media item of extendedEntities. Without a Tweet, the
        // else branch closes the sheet instead.
        if (mediaInfo != null) {
            try {

                file_name.setText(mediaInfo.user.name);
                desc.setText(mediaInfo.text);
                // Shows minutes and leftover seconds, each padded to two digits. For example,
                // 95,000 ms gives 1 minute and 95 − 60 = 35 seconds, shown as 01:35. If any link
                // in this chain is missing, the exception is printed and the fields already set
                // stay as they are.
                file_duration.setText(String.format(Locale.US, "%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(mediaInfo.extendedEntities.media.get(0).videoInfo.durationMillis),
                        TimeUnit.MILLISECONDS.toSeconds(mediaInfo.extendedEntities.media.get(0).videoInfo.durationMillis) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mediaInfo.extendedEntities.media.get(0).videoInfo.durationMillis))
                ));


            } catch (Exception e) {
                e.printStackTrace();
            }

            // ratios[0] is used as the height and ratios[1] as the width, both here and in the
            // Glide override below, which takes width first.
            int[] ratios = DownloadUtils.getThumbnailSizes(context);
            rlImageView.getLayoutParams().height = ratios[0];
            rlImageView.getLayoutParams().width = ratios[1];

            // optionalCircleCrop crops the avatar to a circle.
            Glide.with(context)
                    .load(mediaInfo.user.profileImageUrlHttps)
                    .apply(new RequestOptions().optionalCircleCrop())
                    .into(imageViewProfile);

            RequestBuilder<Bitmap> fullImage = Glide.with(context).asBitmap();
            // The first media item's image is loaded as a Bitmap so it can be wrapped in a rounded
            // drawable, at the same size as rlImageView.
            fullImage.load(mediaInfo.extendedEntities.media.get(0).mediaUrlHttps);
            fullImage.apply(new RequestOptions().override(ratios[1], ratios[0]).centerCrop())
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

                            try {

                                // Clears the view's background before the image is set. The 12
                                // passed below is a corner radius in pixels.
                                imageView.setBackgroundColor(context.getResources().getColor(R.color.colorTransparent));
                                RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(
                                        context.getResources(), resource);
                                roundedBitmapDrawable.setCornerRadius(12f);
                                imageView.setImageDrawable(roundedBitmapDrawable);

                            }catch (Exception e){
                                e.printStackTrace();
                                // If the rounded drawable cannot be built, the plain bitmap is
                                // shown with square corners.
                                imageView.setImageBitmap(resource);
                            }

                                }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            try {

                                // When the load fails, the thumbnail area is filled with
                                // colorPrimary.
                                imageView.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));

                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });


            // keep only the mp4 variants
            for (VideoInfo.Variant medias : mediaInfo.extendedEntities.media.get(0).videoInfo.variants) {

                if (medias.contentType.equalsIgnoreCase("video/mp4")) {
                    mediaOptions.add(medias);
                }

            }

            // highest value first
            Collections.sort(mediaOptions, (f1, f2) -> Long.compare(f2.bitrate, f1.bitrate));

            // Only indices 0, 1 and 2 have a case. Variants past the third stay in mediaOptions
            // but get no row, and with fewer than three variants the unused rows keep the
            // visibility they were inflated with.
            for (int i = 0; i < mediaOptions.size(); i++) {

                // only a failure to show a row falls back to the first option and closes the sheet
                try {
                    switch (i) {
                        case 0:

                            llFirstHD.setVisibility(View.VISIBLE);

                            try {
                                // The label is the path segment right after vid/; for a path
                                // containing vid/1280x720/name.mp4 it is 1280x720. The number
                                // after the x, 720, keeps hdString visible, while any value below
                                // 720 hides it. A URL without vid/ throws here, so this row leaves
                                // selectedUrl unset.
                                String m = mediaOptions.get(0).url.split("vid/")[1].split("/")[0];
                                firstExt.setText(m);
                                if (Integer.parseInt(m.split("x")[1]) < 720)
                                    hdString.setVisibility(View.GONE);
                                // These are copied into effectively final locals so the anonymous
                                // Runnable can capture them; the loop variable i cannot be
                                // captured.
                                int index = 0;
                                TextView finalSize = firstSize;
                                // read the file size off the main thread
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Requests the variant and reads only its
                                            // Content-Length. getContentLength gives -1 when that
                                            // header is absent, which shows as -0.00 MB.
                                            URL location = new URL(mediaOptions.get(index).url);
                                            URLConnection urlConnection = location.openConnection();
                                            urlConnection.connect();
                                            int fileLength = urlConnection.getContentLength();
                                            ((HttpURLConnection) urlConnection).disconnect();
                                            // Converts bytes to megabytes by dividing by 1024
                                            // twice; 5,242,880 bytes gives 5.00 MB.
                                            final float file_size = fileLength / (float) 1024 / (float) 1024;

                                            // A TextView may only be changed on the UI thread, so
                                            // the result is posted back through the host activity.
                                            Log.i("TwitterExtractor", "file_size = " + file_size);
                                            ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Locale.US keeps a dot as the decimal separator
                                                    // whatever the device locale is.
                                                    finalSize.setText(String.format("%s MB", String.format(Locale.US, "%.2f", file_size)));
                                                }
                                            });

                                        } catch (IOException e) {
                                            // On a network failure the error is only printed, and
                                            // the size label keeps its inflated text.
                                            e.printStackTrace();
                                        }
                                    }

                                }).start();


                                // This is set only after the label and the thread start succeed,
                                // so a parse failure above leaves selectedUrl empty for the next
                                // row to fill.
                                selectedUrl = mediaOptions.get(0).url;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;

                        case 1:

                            llMedium.setVisibility(View.VISIBLE);

                            try {
                                // Same label and size steps as the first row, without the hdString
                                // check.
                                secondExt.setText(mediaOptions.get(1).url.split("vid/")[1].split("/")[0]);
                                int index1 = 1;
                                TextView finalSize1 = secondSize;
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            URL location = new URL(mediaOptions.get(index1).url);
                                            URLConnection urlConnection = location.openConnection();
                                            urlConnection.connect();
                                            int fileLength = urlConnection.getContentLength();
                                            ((HttpURLConnection) urlConnection).disconnect();
                                            final float file_size = fileLength / (float) 1024 / (float) 1024;

                                            Log.i("TwitterExtractor", "file_size = " + file_size);
                                            ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    finalSize1.setText(String.format("%s MB", String.format(Locale.US, "%.2f", file_size)));
                                                }
                                            });

                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }).start();

                                // Takes selectedUrl only if the first row did not set it, so the
                                // watch row plays the highest-bitrate variant whose label parsed.
                                if(selectedUrl == null || selectedUrl.equalsIgnoreCase(""))
                                    selectedUrl = mediaOptions.get(1).url;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;

                        case 2:

                            llLow.setVisibility(View.VISIBLE);

                            try {
                                String[] ss = mediaOptions.get(2).url.split("vid/");
                                // A URL without vid/ fails at ss[1] and leaves this row without a
                                // label.
                                thirdExt.setText(ss[1].split("/")[0]);
                                int index2 = 2;
                                TextView finalSize2 = thirdSize;
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            URL location = new URL(mediaOptions.get(index2).url);
                                            URLConnection urlConnection = location.openConnection();
                                            urlConnection.connect();
                                            int fileLength = urlConnection.getContentLength();
                                            ((HttpURLConnection) urlConnection).disconnect();
                                            final float file_size = fileLength / (float) 1024 / (float) 1024;

                                            Log.i("TwitterExtractor", "file_size = " + file_size);
                                            ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    finalSize2.setText(String.format("%s MB", String.format(Locale.US, "%.2f", file_size)));
                                                }
                                            });

                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }).start();

                                // The last fallback for selectedUrl, used when neither earlier row
                                // set it.
                                if(selectedUrl == null || selectedUrl.equalsIgnoreCase(""))
                                    selectedUrl = mediaOptions.get(2).url;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The report always names index 0 and the top variant, whichever row failed.
                    // dismiss does not stop the loop, so later rows are still filled in.
                    listener.onQualityChosen(0, mediaOptions.get(0).url);
                    dismiss();
                }
            }

            // The index sent matches the row's place in the bitrate order: 0 for the highest, 1
            // and 2 for the next two. The URL is read from mediaOptions at tap time.
            llFirstHD.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    listener.onQualityChosen(0, mediaOptions.get(0).url);
                    dismiss();
                }
            });

            llMedium.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    listener.onQualityChosen(1, mediaOptions.get(1).url);
                    dismiss();
                }
            });

            llLow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onQualityChosen(2, mediaOptions.get(2).url);
                    dismiss();
                }
            });


            // The watch row appears only when some row has set selectedUrl.
            if (selectedUrl!= null && !selectedUrl.equalsIgnoreCase("")) {
                llWatch.setVisibility(View.VISIBLE);
            }

            llWatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        // selectedUrl is checked again at tap time; with none set, the tap only
                        // dismisses the sheet.
                        if (selectedUrl != null
                                && !selectedUrl.equalsIgnoreCase("")) {

                            DownloadItem downloadItem =
                                    new DownloadItem();
                            // The player receives the stream URL as the display name of a
                            // DownloadItem, passed as a Parcelable extra under the key
                            // twitterFile.
                            downloadItem.setDisplayName(selectedUrl);

                            Intent intent = new Intent(getActivity(), VideoPlayerActivityNew.class);
                            intent.putExtra("twitterFile",
                                    (Parcelable) downloadItem);
                            QualitySheet.this.startActivity(intent);


                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The sheet closes after every watch tap, whether or not the player started.
                    dismiss();
                }
            });

        } else {
            // Nothing is bound without a Tweet; the inflated view is still returned while the
            // dialog closes.
            dismiss();
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressLint("RestrictedApi")
                    @Override
                    public void onGlobalLayout() {
                        // The listener stays registered, so every layout pass sets the
                        // design_bottom_sheet container back to expanded with a peek height of 0.
                        FrameLayout bottomSheet = (FrameLayout) ((BottomSheetDialog) getDialog()).findViewById(R.id.design_bottom_sheet);
                        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);

                        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        behavior.setPeekHeight(0);
                    }
                });
    }
}
