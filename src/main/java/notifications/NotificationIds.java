/*
 * Computes notification ids from a cloud action and a provider.
 */
package notifications;

import com.aldabex.take.notes.cloud.CloudObjectFactory;
import com.aldabex.take.notes.cloud.CloudUtils;

/**
 * Ids of the cloud notifications that are not fixed in the services: progress is 100 (backup) and
 * 200 (export), failure 300 / 301, and the retry notice 400 / 401, which the services cancel by
 * those numbers. Completion and per-provider export errors get their own ranges above them.
 */
public class NotificationIds {
    public static int notificationId(CloudObjectFactory.Provider provider, CloudUtils.Action action) {
        // An action of ordinal 1 with a provider whose value is 2 gives 1012; each action gets a
        // block of ten ids.
        return 1000 + action.ordinal() * 10 + provider.value;
    }

    public static int retryNotificationId(CloudUtils.Action action) {
        switch (action) {
            case BACKUP:
                return 400;
            case EXPORT:
                return 401;
            default:
                // Any action other than BACKUP and EXPORT shares 402.
                return 402;
        }
    }

    public static int errorIdFor(CloudObjectFactory.Provider provider) {
        // A provider value of 2 gives 502.
        return 500 + provider.value;
    }
}
