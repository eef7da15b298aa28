/*
 * Drives MediaShareBuilder through nine composer returns on a MainActivity. After each return it
 * checks the ad counter and whether a new rating dialog is showing.
 */
package app.download;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.soldabex.videodownloaderfortwitter.AppTestBase;
import com.soldabex.videodownloaderfortwitter.activities.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class AppPreferencesTest extends AppTestBase {

    // Returns from the composer cycle the ad counter 2→1→0 (ad turn at 0); the rating comes at 1 until cancelled.
    @Test
    public void everyThirdRepostAsksForARatingUntilCancelled() {
        MainActivity main = startMain();
        // The expected counter after returns 0 to 8: it reaches 0 on returns 2, 5 and 8 and starts
        // again at 2 after each.
        int[] counters = {2, 1, 0, 2, 1, 0, 2, 1, 0};
        for (int i = 0; i < counters.length; i++) {
            // Kept so that a dialog counts only when it is new since this return began.
            Dialog before = ShadowDialog.getLatestDialog();
            new MediaShareBuilder(main).share();
            ShadowActivity.IntentForResult composer = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(230, composer.requestCode);
            shadowOf(main).receiveResult(composer.intent, Activity.RESULT_OK, null);
            idle();
            Dialog latest = ShadowDialog.getLatestDialog();
            boolean rating = latest != before && latest != null && latest.isShowing();
            assertEquals("return " + i, i == 2 || i == 5, rating);
            assertEquals("return " + i, counters[i], AppPreferences.getShowAds(main));
            if (rating) {
                // Neutral on the first rating keeps the prompt coming, so it shows again at return
                // 5. Negative there stops it, so return 8 shows none.
                click(((AlertDialog) latest).getButton(i == 2 ? DialogInterface.BUTTON_NEUTRAL
                        : DialogInterface.BUTTON_NEGATIVE));
            }
        }
    }
}
