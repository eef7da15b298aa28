// Stand-in for Fetch2's com.tonyodev.fetch2.DefaultFetchNotificationManager (the library is not served here): keeps its context and cancels a notification by id (the stand-in engine posts none of its own).
package com.tonyodev.fetch2;

import android.app.NotificationManager;
import android.content.Context;

public abstract class DefaultFetchNotificationManager implements FetchNotificationManager {
    private final Context context;

    public DefaultFetchNotificationManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public abstract Fetch getFetchInstanceForNamespace(String namespace);

    @Override
    public void cancelNotification(int notificationId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(notificationId);
        }
    }
}
