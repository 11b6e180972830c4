package notifications

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.galdedor.mangaslayer.R

/**
 * Runs once POST_NOTIFICATIONS is granted: creates the app's notification channels (the
 * account notifications and the chapter downloads).
 */
object NotificationPermissionHandler {
    const val CHANNEL_NOTIFICATIONS = "notifications"
    const val CHANNEL_DOWNLOADS = "downloads"

    fun onGranted(activity: Activity) {
        // Channels exist only from API 26 (O).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_NOTIFICATIONS, activity.getString(R.string.channel_notifications), NotificationManager.IMPORTANCE_DEFAULT)
        )
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_DOWNLOADS, activity.getString(R.string.channel_downloads), NotificationManager.IMPORTANCE_LOW)
        )
    }
}
