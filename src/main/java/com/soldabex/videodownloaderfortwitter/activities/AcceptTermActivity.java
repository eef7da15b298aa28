/*
 * Shows the terms screen. Two links open the policy and terms-of-use dialogs, and the accept
 * button records the choice and moves on to MainActivity.
 */
package com.soldabex.videodownloaderfortwitter.activities;

import android.content.Intent;
import android.os.Bundle;

import app.dialog.PrivacyDialogFragment;

import com.soldabex.videodownloaderfortwitter.R;
import com.soldabex.videodownloaderfortwitter.app.AppPrefs;

/**
 * Shown by SplashActivity while "AcceptedTerms" reads true (its default). Accepting stores false,
 * which lets the next start through, and opens MainActivity.
 */
public class AcceptTermActivity extends TrackedActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accept_term);
        // The same string serves as the dialog's argument and as its fragment tag.
        findViewById(R.id.privacyLink).setOnClickListener(v ->
                PrivacyDialogFragment.newInstance("policy").show(getSupportFragmentManager(), "policy"));
        findViewById(R.id.termsLink).setOnClickListener(v ->
                PrivacyDialogFragment.newInstance("term_of_use").show(getSupportFragmentManager(), "term_of_use"));
        findViewById(R.id.accept).setOnClickListener(v -> {
            // apply writes to disk in the background, but reads made later in this process see
            // false at once.
            getSharedPreferences(AppPrefs.prefsName, MODE_PRIVATE).edit().putBoolean("AcceptedTerms", false).apply();
            startActivity(new Intent(AcceptTermActivity.this, MainActivity.class));
            // Finishing takes this screen off the back stack, so Back from MainActivity does not
            // return here.
            finish();
        });
    }
}
