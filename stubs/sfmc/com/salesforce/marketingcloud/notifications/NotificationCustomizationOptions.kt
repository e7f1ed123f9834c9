// Stand-in for the Marketing Cloud SDK, which no registry here serves: only the members this app calls.
package com.salesforce.marketingcloud.notifications

import android.content.Context
import androidx.core.app.NotificationCompat

/** Keeps the app's builder, which the SDK calls for each push it shows. */
class NotificationCustomizationOptions private constructor(val notificationBuilder: NotificationBuilder) {

    fun interface NotificationBuilder {
        fun setupNotificationBuilder(context: Context, notificationMessage: NotificationMessage): NotificationCompat.Builder
    }

    companion object {
        @JvmStatic
        fun create(notificationBuilder: NotificationBuilder) = NotificationCustomizationOptions(notificationBuilder)
    }
}
