/*
 * Walks the first launch from the splash screen through the terms screen and intro to the main
 * screen with two tabs. It also covers a later launch that goes straight to the main screen, and a
 * policy sheet surviving a recreation. Each screen is opened by the open helper, which takes the
 * next intent the previous screen started and builds that activity with it. A flow therefore only
 * passes if every screen starts the next one in order. DrawerTest also uses these helpers.
 */
package com.soldabex.videodownloaderfortwitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.google.android.material.tabs.TabLayout;
import com.soldabex.videodownloaderfortwitter.activities.AcceptTermActivity;
import com.soldabex.videodownloaderfortwitter.activities.IntroActivity;
import com.soldabex.videodownloaderfortwitter.activities.MainActivity;
import com.soldabex.videodownloaderfortwitter.activities.SplashActivity;
import com.soldabex.videodownloaderfortwitter.app.AppPrefs;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class FirstStartTest extends AppTestBase {

    @Test // splash -> terms -> accept -> main -> intro -> skip -> main with both tabs
    public void firstStartGoesThroughTermsAndIntroToTheTabs() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // On a first start the splash finishes at once, having started the terms screen.
        assertTrue(splash.isFinishing());
        AcceptTermActivity terms = open(AcceptTermActivity.class);
        click(terms.findViewById(R.id.termsLink));
        assertNotNull(sheet(terms, "term_of_use"));
        click(terms.findViewById(R.id.accept));
        assertTrue(terms.isFinishing());
        // After the terms are accepted the main screen finishes straight away and starts the
        // intro.
        assertTrue(open(MainActivity.class).isFinishing());
        IntroActivity intro = open(IntroActivity.class);
        click(button(intro, "SKIP"));
        assertTrue(intro.isFinishing());

        MainActivity main = open(MainActivity.class);
        assertFalse(main.isFinishing());
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals(main.getString(R.string.paste_link_tab), tabs.getTabAt(0).getText().toString());
        assertEquals(main.getString(R.string.downloads_tab), tabs.getTabAt(1).getText().toString());
        assertEquals(0, main.viewPager.getCurrentItem());
        assertNotNull(main.findViewById(R.id.editText));
    }

    @Test // Done on the last slide also leads on; a later start skips terms and intro
    public void introDoneAndALaterStart() {
        // AcceptedTerms is stored as false before MainActivity starts, and that start leads to the
        // intro, as open checks.
        context().getSharedPreferences(AppPrefs.prefsName, 0).edit().putBoolean("AcceptedTerms", false).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        IntroActivity intro = open(IntroActivity.class);
        // The same button advances the slides: two NEXT clicks, after which its text reads DONE,
        // and a third click finishes the intro.
        View next = button(intro, "NEXT");
        click(next);
        assertFalse(intro.isFinishing());
        click(next);
        assertEquals("DONE", ((android.widget.Button) next).getText().toString());
        click(next);
        assertTrue(intro.isFinishing());
        assertFalse(open(MainActivity.class).isFinishing());

        // On a later start the splash goes on only after a delay, so the looper is advanced by
        // seven seconds before reading the started intent.
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test // a policy dialog open while its screen is recreated comes back with its page
    public void policyDialogComesBackAfterARecreation() {
        ActivityController<AcceptTermActivity> terms = Robolectric.buildActivity(AcceptTermActivity.class).setup();
        click(terms.get().findViewById(R.id.termsLink));
        // The terms sheet is open when the activity is recreated.
        terms.recreate();
        idle();
        // After the recreation the sheet with the same tag is present again and its WebView has
        // reloaded the terms link.
        WebView page = sheet(terms.get(), "term_of_use").getDialog().findViewById(R.id.privacyWebView);
        assertEquals(terms.get().getString(R.string.term_of_use_link), shadowOf(page).getLastLoadedUrl());
    }

    /**
     * Pops the next activity intent started in the application, or null when none is left. Each
     * call consumes one intent.
     */
    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Fails unless the next started intent targets the given class. The activity is then built
     * with that intent, taken through setup, and the looper idled.
     */
    static <T extends Activity> T open(Class<T> type) {
        Intent intent = started();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Returns the first view in the window showing the text, and throws when none does.
     */
    static View button(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }
}
