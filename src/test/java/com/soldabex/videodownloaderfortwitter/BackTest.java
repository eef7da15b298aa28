/*
 * Checks what the back key does on the main screen. The drawer that is open on a first launch
 * closes first. Then the Downloads tab returns to the first tab, and only then does the activity
 * finish. With a native ad present, back opens an exit sheet instead of leaving. Every press goes
 * through back, which lets queued main-looper work run and draws the window once, so each assert
 * sees the settled screen.
 */
package com.soldabex.videodownloaderfortwitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.material.tabs.TabLayout;
import com.soldabex.videodownloaderfortwitter.activities.MainActivity;

import java.time.Duration;

import org.junit.Test;

public class BackTest extends AppTestBase {

    @Test // back closes the drawer shown on the first launch, then leaves Downloads for the first tab, then leaves
    public void backFromDownloads() {
        MainActivity main = startMain();
        // The drawer's id comes from the material drawer library's resources, not from the app's
        // R.
        DrawerLayout drawer = main.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_layout);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // Tab 1 is the Downloads tab, so the later presses start from the second page of the
        // pager.
        click(((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).view);
        assertEquals(1, main.viewPager.getCurrentItem());

        back(main);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertEquals(1, main.viewPager.getCurrentItem());
        back(main);
        assertEquals(0, main.viewPager.getCurrentItem());
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test // with a native ad loaded, back opens the exit sheet and only its exit control leaves
    public void backWithAnAdOpensTheExitSheet() throws Exception {
        MainActivity main = startMain();
        // Puts an ad object into the activity's private nativeAd field, as if an ad had loaded.
        // The object has only a body text and a destroy that does nothing.
        java.lang.reflect.Field ad = MainActivity.class.getDeclaredField("nativeAd");
        ad.setAccessible(true);
        ad.set(main, new UnifiedNativeAd() {
            public void destroy() {
            }

            public String getBody() {
                return "An ad";
            }
        });
        back(main);
        assertFalse(main.isFinishing());
        click(sheet(main, "exit_app").getView().findViewById(R.id.pressToExit));
        assertTrue(main.isFinishing());
    }

    /**
     * Presses back and then lets the screen settle before the caller's assertions.
     */
    private static void back(MainActivity main) {
        main.onBackPressed();
        // Advancing the main looper by a second lets delayed or animated work started by the press
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View decor = main.getWindow().getDecorView();
        // Drawing the whole window into an offscreen ARGB_8888 bitmap of its own size runs a real
        // draw pass, so anything that only updates while drawing has happened.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        idle();
    }
}
