/*
 * Registers three low-importance channels with the system notification manager, reading their
 * names from string resources.
 */
package notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.aldabex.take.notes.R;

/**
 * Creates the notification channels that the backup, export and presentation services post to
 * ("backup", "export", "presentation"). Called once at start; creating an existing channel only
 * updates its name.
 */
public final class NotificationChannels {

    private NotificationChannels() {
    }

    public static void create(Context context) {
        // Channels exist only from Android O; below it notifications need none, so nothing is
        // created.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // The ids are what notifications are posted under, so changing one creates a separate
        // channel; IMPORTANCE_LOW shows them without sound.
        manager.createNotificationChannel(new NotificationChannel("backup",
                context.getString(R.string.notification_channel_backup), NotificationManager.IMPORTANCE_LOW));
        manager.createNotificationChannel(new NotificationChannel("export",
                context.getString(R.string.notification_channel_export), NotificationManager.IMPORTANCE_LOW));
        manager.createNotificationChannel(new NotificationChannel("presentation",
                context.getString(R.string.notification_channel_presentation), NotificationManager.IMPORTANCE_LOW));
    }
}
