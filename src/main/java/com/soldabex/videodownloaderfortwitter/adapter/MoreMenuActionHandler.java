/*
 * Runs the action picked in the options sheet for one saved recording, reached through the
 * ImageMoreClickListener that opened the sheet. Each numbered choice either calls back into
 * FileAdapter (save, share, rename, delete) or acts directly. The direct actions copy text,
 * hashtags or a stored value to the clipboard, open the full-screen viewer, or launch a link or
 * profile with ACTION_VIEW. The clicked view anchors the snackbar.
 */
package com.soldabex.videodownloaderfortwitter.adapter;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.tweet.callbacks.QualityListener;

import com.google.android.material.snackbar.Snackbar;
import com.soldabex.videodownloaderfortwitter.R;
import com.soldabex.videodownloaderfortwitter.activities.FullScreenShow;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class MoreMenuActionHandler implements QualityListener {
    final ImageMoreClickListener outer;
    final View v;

    MoreMenuActionHandler(ImageMoreClickListener outer, View v) {
        this.outer = outer;
        this.v = v;
    }

    @Override
    public void onQualityChosen(int id, String quality) {
        // Dispatches on id alone: ids 0 to 11 each map to one action, and any other id does
        // nothing.
        switch (id) {
            case 0: {
                outer.adapter.saveToGallery(outer.item);
                break;

            }
            case 1: {
                // Ids 1 and 2 pass true and false to shareToSocialApp, which selects one of its
                // two fixed app packages.
                outer.adapter.shareToSocialApp(outer.item, true);
                break;

            }
            case 2: {
                outer.adapter.shareToSocialApp(outer.item, false);
                break;
            }

            case 3: {
                outer.adapter.shareFile(outer.item);
                break;

            }
            case 4: {
                ClipboardManager clipboard = (ClipboardManager) outer.adapter.context.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies title and author joined by an underscore. Example: title clip and author
                // hello give clip _ hello.
                ClipData clip = ClipData.newPlainText("downloader_for_twitter_desc", outer.item.getTitle() + " _ " + outer.item.getAuthor());
                clipboard.setPrimaryClip(clip);
                Snackbar.make(v, R.string.copied,
                        Snackbar.LENGTH_LONG)
                        .show();
                break;

            }
            case 5: {
                try {
                    ClipboardManager clipboard = (ClipboardManager) outer.adapter.context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies the value returned by getQuality() as plain text.
                    ClipData clip = ClipData.newPlainText("insta", outer.item.getQuality());
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(clip);
                    }
                    Toast.makeText(outer.adapter.context, outer.adapter.context.getString(R.string.copied), Toast.LENGTH_LONG)
                            .show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            }
            case 6: {

                try {
                    StringBuilder hashTags = new StringBuilder();
                    // Collects every # followed by word characters from the author text. Example:
                    // Nice #day at #beach! yields #day #beach with a trailing space. No match
                    // shows the no_info toast instead.
                    Pattern MY_PATTERN = Pattern.compile("(#\\w+)");
                    Matcher mat = MY_PATTERN.matcher(outer.item.getAuthor());
                    while (mat.find()) {
                        hashTags.append(mat.group(1));
                        hashTags.append(" ");
                    }

                    if (!(hashTags.toString().trim().equalsIgnoreCase(""))) {
                        ClipboardManager clipboard = (ClipboardManager) outer.adapter.context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("hashtag", hashTags.toString());
                        if (clipboard != null) {
                            clipboard.setPrimaryClip(clip);
                        }
                        Toast.makeText(outer.adapter.context, outer.adapter.context.getString(R.string.copied), Toast.LENGTH_LONG)
                                .show();
                    } else {
                        Toast.makeText(outer.adapter.context, outer.adapter.context.getString(R.string.no_info), Toast.LENGTH_LONG)
                                .show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            }
            case 7: {

                try {
                    // Both branches open FullScreenShow; non-.jpg files also get isVideo set to
                    // true.
                    if (outer.item.getDisplayName().contains(".jpg")) {
                        Intent intent = new Intent(outer.adapter.context, FullScreenShow.class);
                        intent.putExtra("twitterFile", (Parcelable) outer.item);
                        outer.adapter.context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(outer.adapter.context, FullScreenShow.class);
                        intent.putExtra("twitterFile", (Parcelable) outer.item);
                        intent.putExtra("isVideo", true);
                        outer.adapter.context.startActivity(intent);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            }
            case 8: {
                // Opens the value of getQuality() as a URI with ACTION_VIEW. When no app can
                // handle it, a toast is shown.
                try {
                    ((AppCompatActivity) outer.adapter.context).startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(outer.item.getQuality())), 230);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(outer.adapter.context, R.string.no_app_found, Toast.LENGTH_LONG).show();
                }
                break;
            }
            case 9: {
                Intent intent;
                try {
                    // getPackageInfo throws when the app is not installed, so the catch switches
                    // to the web profile URL. Either way, getThumbnail() supplies the screen name.
                    outer.adapter.context.getPackageManager().getPackageInfo("com.twitter.android", 0);
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=" + outer.item.getThumbnail()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } catch (Exception ex) {
                    intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://twitter.com/" + outer.item.getThumbnail()));
                }
                ((AppCompatActivity) outer.adapter.context).startActivityForResult(intent, 230);
                break;
            }
            case 10: {
                // Rename gets this card's holder, whose current position is used when the row is
                // replaced.
                outer.adapter.showRenameDialog(outer.item, outer.holder);
                break;
            }
            case 11: {
                // The position is read when this action runs and fixed into the delete dialog.
                outer.adapter.showDeleteDialog(outer.adapter.context, outer.holder.getAdapterPosition(), outer.item);
                break;
            }
            default:
                break;
        }
    }
}
