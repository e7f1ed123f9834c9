// Stand-in for the Marketing Cloud SDK, which no registry here serves: only the members this app calls.
package com.salesforce.marketingcloud.notifications

import android.app.NotificationChannel
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import android.app.NotificationManager as AndroidNotificationManager

object NotificationManager {
    const val DEFAULT_CHANNEL_ID = "marketing_cloud_default"

    /** Creates the channel pushes are shown on, if it is not there yet, and returns its id. */
    @JvmStatic
    fun createDefaultNotificationChannel(context: Context): String {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(AndroidNotificationManager::class.java).createNotificationChannel(
                NotificationChannel(DEFAULT_CHANNEL_ID, "Marketing", AndroidNotificationManager.IMPORTANCE_DEFAULT)
            )
        }
        return DEFAULT_CHANNEL_ID
    }

    @JvmStatic
    fun getDefaultNotificationBuilder(
        context: Context,
        notificationMessage: NotificationMessage,
        channelId: String,
        smallIconResId: Int
    ): NotificationCompat.Builder = NotificationCompat.Builder(context, channelId)
        .setSmallIcon(smallIconResId)
        .setContentTitle(notificationMessage.title())
        .setContentText(notificationMessage.alert())

    /**
     * The SDK counts the open on Marketing Cloud's servers, which are not rebuilt, so the tap goes
     * straight to the given intent.
     */
    @JvmStatic
    fun redirectIntentForAnalytics(
        context: Context,
        pendingIntent: PendingIntent,
        notificationMessage: NotificationMessage,
        autoCancel: Boolean
    ): PendingIntent = pendingIntent
}
