// Stand-in for Fetch2's com.tonyodev.fetch2.FetchNotificationManager (the library is not served here): what the configuration holds for notifications.
package com.tonyodev.fetch2;

public interface FetchNotificationManager {

    Fetch getFetchInstanceForNamespace(String namespace);

    void cancelNotification(int notificationId);
}
