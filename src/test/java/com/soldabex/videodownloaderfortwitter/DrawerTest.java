/*
 * Clicks the main screen's drawer items and checks the activity or intent each one starts. The
 * items covered are Downloads, Help, share, Settings, Exit and the rate dialog, plus the rows of
 * the policy screen. Started intents are consumed one at a time through the started and open
 * helpers from FirstStartTest, so each check reads the intent of the click just made. A drawer
 * item is located by its text and then climbed to its row in the drawer's RecyclerView before
 * clicking.
 */
package com.soldabex.videodownloaderfortwitter;

import static com.soldabex.videodownloaderfortwitter.FirstStartTest.open;
import static com.soldabex.videodownloaderfortwitter.FirstStartTest.started;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.download.AppPreferences;
import com.soldabex.videodownloaderfortwitter.activities.DataManagementActivity;
import com.soldabex.videodownloaderfortwitter.activities.IntroActivity;
import com.soldabex.videodownloaderfortwitter.activities.MainActivity;
import com.soldabex.videodownloaderfortwitter.activities.PolicyActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DrawerTest extends AppTestBase {

    @Test // Downloads, Help, Share app, Settings and Exit
    public void drawerItemsDoWhatTheySay() {
        MainActivity main = startMain();
        // The Downloads item switches the pager to tab 1.
        click(item(main, R.string.gallery));
        assertEquals(1, main.viewPager.getCurrentItem());
        click(item(main, R.string.help));
        assertEquals(IntroActivity.class.getName(), started().getComponent().getClassName());
        // Sharing starts a chooser whose wrapped ACTION_SEND text ends with the store link for
        // this package.
        click(item(main, R.string.rtf));
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("https://play.google.com/store/apps/details?id=" + main.getPackageName()));
        click(item(main, R.string.settings));
        // Settings opens PolicyActivity, titled with the settings string.
        assertEquals(main.getString(R.string.settings), open(PolicyActivity.class).getTitle().toString());
        assertFalse(main.isFinishing());
        click(item(main, R.string.exit));
        assertTrue(main.isFinishing());
    }

    @Test // a high rating opens the store, a low one the feedback email; Later asks again, Cancel does not
    public void rateDialog() {
        MainActivity main = startMain();
        // Five stars and the positive button open the store page and turn the rate dialog off.
        rate(main, 5, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=" + main.getPackageName(), started().getDataString());
        assertFalse(AppPreferences.getShowRateDialog(main));
        // Two stars and the positive button open a feedback email instead. Its subject is the app
        // name followed by "1.0", and its body carries the "Have a problem?" prompt.
        rate(main, 2, DialogInterface.BUTTON_POSITIVE);
        Intent email = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("message/rfc822", email.getType());
        assertArrayEquals(new String[]{main.getString(R.string.developer_email)},
                email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(main.getString(R.string.app_name) + "1.0", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("Have a problem?"));
        // When a comment is given, the email body ends with that comment and drops the default
        // prompt.
        main.onPositiveButtonClickedWithComment(1, "It stalls");
        String text = ((Intent) started().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.endsWith("\n\nIt stalls\n") && !text.contains("Have a problem?"));
        // The neutral button (Later) keeps the dialog on. The negative button (Cancel) turns it
        // off. Neither starts anything, which the final null check confirms.
        rate(main, 0, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(AppPreferences.getShowRateDialog(main));
        rate(main, 0, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(AppPreferences.getShowRateDialog(main));
        assertNull(started());
    }

    @Test // the three policy pages, Data management and Clear cache
    public void policyScreen() {
        PolicyActivity policy = Robolectric.buildActivity(PolicyActivity.class).setup().get();
        // Each of the three pages opens as a sheet with its own tag and loads its own link.
        page(policy, R.id.privayPolicy, "policy", R.string.privacy_link);
        page(policy, R.id.termOfUse, "term_of_use", R.string.term_of_use_link);
        page(policy, R.id.cookiesPolicy, "cookie_policy_link", R.string.cookie_policy_link);
        click(policy.findViewById(R.id.dataManagement));
        // open fails unless the next started activity is DataManagementActivity.
        open(DataManagementActivity.class);
        click(policy.findViewById(R.id.clearCache));
        assertEquals(policy.getString(R.string.cleared), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Clicks a policy row and checks the sheet with that tag: its WebView loaded the expected
     * link, and closing it through llClose removes the sheet.
     */
    private static void page(PolicyActivity policy, int row, String tag, int link) {
        click(policy.findViewById(row));
        DialogFragment page = sheet(policy, tag);
        WebView web = page.getDialog().findViewById(R.id.privacyWebView);
        assertEquals(policy.getString(link), shadowOf(web).getLastLoadedUrl());
        click(page.getDialog().findViewById(R.id.llClose));
        assertNull(sheet(policy, tag));
    }

    /**
     * Opens the rate dialog from the drawer item named by R.string.ru, sets the stars on its
     * rating bar, and clicks the given button.
     */
    private static void rate(MainActivity main, int stars, int button) {
        click(item(main, R.string.ru));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ratingBar(dialog.getWindow().getDecorView()).setRating(stars);
        click(dialog.getButton(button));
    }

    /**
     * Depth-first search of the view tree for the first RatingBar; returns null when there is
     * none.
     */
    private static RatingBar ratingBar(View view) {
        if (view instanceof RatingBar) {
            return (RatingBar) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RatingBar bar = ratingBar(((ViewGroup) view).getChildAt(i));
            if (bar != null) {
                return bar;
            }
        }
        return null;
    }

    static View item(MainActivity main, int name) {
        RecyclerView list = main.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_recycler_view);
        // Scrolling to the last position makes items at the end of the list, such as Exit,
        // attached children before the text search.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle();
        ArrayList<View> found = new ArrayList<>();
        list.findViewsWithText(found, main.getString(name), View.FIND_VIEWS_WITH_TEXT);
        // found.get(0) throws when no attached view shows the text.
        View view = found.get(0);
        // The match is the text view itself, so it is climbed to the direct child of the list,
        // which is the row that reacts to the click.
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }
}
