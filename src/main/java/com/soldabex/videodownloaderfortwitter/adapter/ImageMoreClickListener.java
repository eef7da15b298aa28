/*
 * Opens the options sheet for one saved-recording card, keeping the adapter, item and card holder
 * so MoreMenuActionHandler can run the chosen action on that row.
 */
package com.soldabex.videodownloaderfortwitter.adapter;

import android.util.Log;
import android.view.View;

import androidx.annotation.Keep;
import androidx.appcompat.app.AppCompatActivity;

import app.dialog.MoreOptionsSheet;
import app.tweet.download.DownloadItem;

class ImageMoreClickListener implements View.OnClickListener {
    final FileAdapter adapter;
    final DownloadItem item;
    final FileAdapter.CardViewHolder holder;

    ImageMoreClickListener(FileAdapter adapter, DownloadItem item, FileAdapter.CardViewHolder holder) {
        this.adapter = adapter;
        this.item = item;
        this.holder = holder;
    }

    @Keep
    @Override
    public void onClick(View v) {
        Log.i("imageViewMore", " imageViewMore clicked :D ");
        // The adapter's context is cast to AppCompatActivity to reach its fragment manager.
        MoreOptionsSheet.newInstance(new MoreMenuActionHandler(this, v))
                .show(((AppCompatActivity) adapter.context).getSupportFragmentManager(),
                        "select_city");
    }
}
