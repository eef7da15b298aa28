package com.soldabex.videodownloaderfortwitter.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.soldabex.videodownloaderfortwitter.R;
import com.soldabex.videodownloaderfortwitter.app.MyApplication;

/**
 * Keeps MyApplication.appDelegate pointing at this activity on creation and again on every resume.
 */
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

    /**
     * Shows the layout with its #toolbar as the action bar and a back arrow that goes back.
     */
    protected void setContentWithBackArrow(int layout) {
        setContentView(layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }
}
