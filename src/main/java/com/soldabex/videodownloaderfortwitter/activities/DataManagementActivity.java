package com.soldabex.videodownloaderfortwitter.activities;

import android.os.Bundle;

import com.soldabex.videodownloaderfortwitter.R;

/**
 * PolicyActivity's "Data management": says what the app keeps on the device.
 */
public class DataManagementActivity extends TrackedActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentWithBackArrow(R.layout.activity_data_management);
    }
}
