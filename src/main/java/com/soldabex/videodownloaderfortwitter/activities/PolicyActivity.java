/*
 * Shows a screen of legal and privacy actions under a toolbar with a white back arrow. Three rows
 * open PrivacyDialogFragment with a key that both selects its content and tags the fragment. One
 * row opens DataManagementActivity, and one wipes WebView cookies and web storage. The toolbar's
 * up button is mapped to onBackPressed in onOptionsItemSelected.
 */
package com.soldabex.videodownloaderfortwitter.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.dialog.PrivacyDialogFragment;

import com.soldabex.videodownloaderfortwitter.R;

public class PolicyActivity extends TrackedActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Any exception while setting up or styling the toolbar is printed and ignored, so the
        // rest of onCreate still wires up the rows.
        try {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);

                toolbar.setTitleTextColor(
                        getResources().getColor(R.color.white));

                // Tints the up arrow white with SRC_ATOP so it matches the title color set just
                // above.
                toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        findViewById(R.id.privayPolicy).setOnClickListener(arg0 -> {
            try {
                // The same string is passed to newInstance and used as the fragment tag; the three
                // dialog rows differ only in this key.
                PrivacyDialogFragment cdd = PrivacyDialogFragment.newInstance("policy");
                cdd.show(getSupportFragmentManager(), "policy");
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        findViewById(R.id.termOfUse).setOnClickListener(arg0 -> {
            try {
                PrivacyDialogFragment cdd = PrivacyDialogFragment.newInstance("term_of_use");
                cdd.show(getSupportFragmentManager(), "term_of_use");
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        findViewById(R.id.cookiesPolicy).setOnClickListener(arg0 -> {
            try {
                PrivacyDialogFragment cdd = PrivacyDialogFragment.newInstance("cookie_policy_link");
                cdd.show(getSupportFragmentManager(), "cookie_policy_link");
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        findViewById(R.id.dataManagement).setOnClickListener(arg0 -> {
            Intent inte = new Intent(PolicyActivity.this, DataManagementActivity.class);
            startActivity(inte);
        });

        findViewById(R.id.clearCache).setOnClickListener(arg0 -> {
            // Cookie acceptance is switched on before clearing and stays on afterwards.
            CookieManager.getInstance().setAcceptCookie(true);
            // The cookie removal below runs only on API 21 and higher; on older versions only web
            // storage is cleared. Passing null skips the completion callbacks, and flush() writes
            // the emptied cookie store to disk.
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                CookieManager.getInstance().removeSessionCookies(null);
                CookieManager.getInstance().removeAllCookies(null);
                CookieManager.getInstance().flush();
            }
            // Clears web storage for all origins on every version, then confirms with a long
            // toast.
            WebStorage.getInstance().deleteAllData();
            Toast.makeText(PolicyActivity.this, getString(R.string.cleared), Toast.LENGTH_LONG).show();
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up in the toolbar acts like the back button; any other item falls through to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
