package com.soldabex.videodownloaderfortwitter.adapter;

import android.util.Log;
import android.view.View;

import androidx.annotation.Keep;
import androidx.appcompat.app.e_2;

import app.dialog.MoreOptionsSheet;
import app.tweet.core.model.TwitterFile;

/**
 * Opens the options sheet for one finished-file card. It keeps the adapter, item and holder so the
 * chosen action can use them.
 */
class ImageMoreClickListener implements View.OnClickListener {
    final FileAdapter adapter;
    final TwitterFile item;
    final FileAdapter.CardViewHolder holder;

    ImageMoreClickListener(FileAdapter adapter, TwitterFile item, FileAdapter.CardViewHolder holder) {
        this.adapter = adapter;
        this.item = item;
        this.holder = holder;
    }

    @Keep
    @Override
    public void onClick(View v) {
        Log.i("imageViewMore", " imageViewMore clicked :D ");
        // The adapter's context must be the appcompat activity type, for its fragment manager.
        MoreOptionsSheet.newInstance(new MoreMenuActionHandler(this, v))
                .j(((e_2) adapter.context).getSupportFragmentManager(),
                        "select_city");
    }
}
