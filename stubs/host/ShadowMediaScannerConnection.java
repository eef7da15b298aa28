// Stand-in for Android's media scanner (MediaScannerConnection.scanFile), which the Robolectric host lacks: its own
// scanner never calls back. A Robolectric shadow, registered in src/test/resources/robolectric.properties, so that
// the start and every test use it. It reports each path, on the main thread, with the content uri of the MediaStore
// stand-in's row whose file is that path, or null where no row holds it.
package stubs.host;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubs.mediastore.MediaStoreProvider;

@Implements(MediaScannerConnection.class)
public class ShadowMediaScannerConnection {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
            MediaScannerConnection.OnScanCompletedListener callback) {
        if (callback == null || paths == null) {
            return;
        }
        ContentProviderClient client = context.getContentResolver().acquireContentProviderClient("media");
        ContentProvider provider = client == null ? null : client.getLocalContentProvider();
        Handler main = new Handler(Looper.getMainLooper());
        for (String path : paths) {
            Uri uri = provider instanceof MediaStoreProvider ? ((MediaStoreProvider) provider).uriOf(new File(path)) : null;
            main.post(() -> callback.onScanCompleted(path, uri));
        }
        if (client != null) {
            client.close();
        }
    }
}
