/*
 * Shows a static screen whose toolbar up arrow acts like Back.
 */
package com.soldabex.videodownloaderfortwitter.activities;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.soldabex.videodownloaderfortwitter.R;

/**
 * PolicyActivity's "Data management": says what the app keeps on the device.
 */
public class DataManagementActivity extends TrackedActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_management);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Relies on the toolbar set just above to supply the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }
}
