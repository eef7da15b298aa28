/*
 * Boots the app as the launcher would, follows its chain of activities under Robolectric with
 * native graphics, then renders the last screen to a PNG. Each activity is built and set up, and
 * the main looper is advanced seven seconds so delayed posts run. The next activity started on the
 * application then becomes the next step, and the loop ends when none was started.
 */
package com.soldabex.videodownloaderfortwitter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.soldabex.videodownloaderfortwitter.activities.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.mediastore.MediaStoreProvider;

/**
 * The app's start with Robolectric as its host (run by scripts/start.sh, not by the test run): registers the
 * MediaStore stand-in, launches SplashActivity as Android launches the launcher activity, follows each activity
 * the app starts, prints its class name and saves the last screen under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        // Registered under the "media" authority before any activity starts, so MediaStore queries
        // reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Activity activity = null;
        while (intent != null) {
            // Builds whatever class the previous step started, with that intent, so the app's own
            // navigation decides the chain.
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            System.out.println(activity.getClass().getName());
            // Seven seconds of looper time let delayed posts run before the next intent is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
            // This is null when nothing was started, which ends the loop with the last activity
            // kept.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        View screen = activity.getWindow().getDecorView();
        // Sized from the decor view's laid-out width and height; native graphics mode makes draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Named after the last activity, with the path relative to the working directory.
        File file = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: " + file.getPath());
    }
}
