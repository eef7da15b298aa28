// Stand-in for Android's wallpaper service (WallpaperManager.setBitmap), which the Robolectric host lacks on SDK 35:
// Robolectric 4.18.1's own wallpaper shadow names an SDK 36 class and cannot load. A Robolectric shadow, registered
// in src/test/resources/robolectric.properties, so that the start and every test use it. It keeps the bitmap set
// for each wallpaper (FLAG_SYSTEM, FLAG_LOCK) and returns a new id for each setting.
package stubs.host;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WallpaperManager.class)
public class ShadowWallpaperManager {
    private final Map<Integer, Bitmap> wallpapers = new HashMap<>();
    private int lastId;

    @Implementation
    protected int setBitmap(Bitmap bitmap, Rect visibleCropHint, boolean allowBackup, int which) {
        for (int flag : new int[]{WallpaperManager.FLAG_SYSTEM, WallpaperManager.FLAG_LOCK}) {
            if ((which & flag) != 0) {
                wallpapers.put(flag, bitmap);
            }
        }
        return ++lastId;
    }

    /** The bitmap last set for the wallpaper flag (FLAG_SYSTEM or FLAG_LOCK), or null. */
    public Bitmap getBitmap(int which) {
        return wallpapers.get(which);
    }
}
