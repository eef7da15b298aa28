/*
 * Builds an ACTION_SEND intent from the text and URI set beforehand and hands it to the Twitter
 * app or to a chooser. setText and setUri must run before share, which reads both fields as they
 * stand; an unset field goes out as a null extra.
 */
package app.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Reposts a saved file to Twitter: the Twitter app when it is installed, else a chooser. From an
 * activity it is started for result with request code 230, the "return from tweet composer" code.
 */
public class MediaShareBuilder {

    private final Context context;
    private String text;
    private Uri uri;

    public MediaShareBuilder(Context context) {
        this.context = context;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType(uri != null && (uri.toString().contains(".jpg") || String.valueOf(context.getContentResolver().getType(uri)).startsWith("image/")) ? "image/*" : "video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // The lookup throws when the package is absent, which sends the intent through a
            // chooser instead.
            context.getPackageManager().getPackageInfo("com.twitter.android", 0);
            intent.setPackage("com.twitter.android");
        } catch (PackageManager.NameNotFoundException e) {
            intent = Intent.createChooser(intent, null);
        }
        // Only an activity can receive the result; any other context needs FLAG_ACTIVITY_NEW_TASK
        // to start an activity.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 230);
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
