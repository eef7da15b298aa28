/*
 * Activity that stores itself in the static MyApplication.appDelegate on both create and resume,
 * so the field points at the instance most recently created or resumed.
 */
package com.soldabex.videodownloaderfortwitter.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.soldabex.videodownloaderfortwitter.app.MyApplication;

public class TrackedActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.appDelegate = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.appDelegate = this;
    }
}
