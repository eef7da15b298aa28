package com.soldabex.videodownloaderfortwitter.activities;

import android.content.Intent;
import android.os.Bundle;

import com.soldabex.videodownloaderfortwitter.R;

/**
 * The drawer's "Settings": a toolbar with a back arrow and one row that opens PolicyActivity.
 */
public class SettingsActivity extends TrackedActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentWithBackArrow(R.layout.activity_settings);
        findViewById(R.id.policyRow).setOnClickListener(v ->
                startActivity(new Intent(SettingsActivity.this, PolicyActivity.class)));
    }
}
