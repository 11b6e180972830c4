/*
 * Creates two channels once the permission is granted: "notifications" at default importance and
 * "downloads" at low importance, which makes no sound.
 */
package notifications

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import com.galdedor.mangaslayer.R

/** Runs once POST_NOTIFICATIONS is granted: creates the account-notification and download channels. */
object NotificationPermissionHandler {
    fun onGranted(activity: Activity) {
        // Notification channels exist only from API 26; older versions need none.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        // Repeating this leaves the user's settings on existing channels unchanged; only their
        // names update.
        activity.getSystemService(NotificationManager::class.java).createNotificationChannels(listOf(
            NotificationChannel("notifications", activity.getString(R.string.channel_notifications), NotificationManager.IMPORTANCE_DEFAULT),
            NotificationChannel("downloads", activity.getString(R.string.channel_downloads), NotificationManager.IMPORTANCE_LOW)
        ))
    }
}
