/*
 * Receives plain-text shares, copies the shared text to the clipboard and hands it to MainActivity
 * in the fromShareActivity extra. It sets no layout and always finishes in onCreate, whether or
 * not the intent matched.
 */
package com.soldabex.videodownloaderfortwitter.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class ShareActivity extends TrackedActivity {

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        final Intent intent = getIntent();
        // Only ACTION_SEND with a type of exactly text/plain is accepted. Any other action or type
        // falls through to finish() with nothing started, and so does empty or missing shared
        // text.
        if (intent != null && TextUtils.equals(Intent.ACTION_SEND, intent.getAction()) && TextUtils.equals("text/plain", intent.getType())) {
            final String url = intent.getStringExtra(Intent.EXTRA_TEXT);
            if (!TextUtils.isEmpty(url)) {
                // Any failure here, including one from startActivity, is printed, and the activity
                // still finishes, so the share ends silently.
                try {
                    final ClipboardManager clipboardManager = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
                    final ClipData clip = ClipData.newPlainText("downloader_for_twitter", url);
                    if (clipboardManager != null) {
                        clipboardManager.setPrimaryClip(clip);
                    }

                    Intent mainIntent = new Intent(this, MainActivity.class);
                    mainIntent.putExtra("fromShareActivity", url);
                    startActivity(mainIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        finish();
    }
}
