// Stand-in for the Marketing Cloud SDK, which no registry here serves: only the members this app calls.
package com.salesforce.marketingcloud

import android.content.Context
import com.salesforce.marketingcloud.notifications.NotificationCustomizationOptions

/** The push module's config: the values it was built with. */
class MarketingCloudConfig private constructor(
    val applicationId: String?,
    val accessToken: String?,
    val senderId: String?,
    val marketingCloudServerUrl: String?,
    val delayRegistrationUntilContactKeyIsSet: Boolean,
    val notificationCustomizationOptions: NotificationCustomizationOptions?,
    val analyticsEnabled: Boolean,
    val urlHandler: UrlHandler?
) {
    class Builder {
        private var applicationId: String? = null
        private var accessToken: String? = null
        private var senderId: String? = null
        private var marketingCloudServerUrl: String? = null
        private var delayRegistrationUntilContactKeyIsSet = false
        private var notificationCustomizationOptions: NotificationCustomizationOptions? = null
        private var analyticsEnabled = false
        private var urlHandler: UrlHandler? = null

        fun setApplicationId(applicationId: String) = apply { this.applicationId = applicationId }
        fun setAccessToken(accessToken: String) = apply { this.accessToken = accessToken }
        fun setSenderId(senderId: String) = apply { this.senderId = senderId }
        fun setMarketingCloudServerUrl(url: String) = apply { marketingCloudServerUrl = url }
        fun setDelayRegistrationUntilContactKeyIsSet(delay: Boolean) =
            apply { delayRegistrationUntilContactKeyIsSet = delay }
        fun setNotificationCustomizationOptions(options: NotificationCustomizationOptions) =
            apply { notificationCustomizationOptions = options }
        fun setAnalyticsEnabled(enabled: Boolean) = apply { analyticsEnabled = enabled }
        fun setUrlHandler(handler: UrlHandler) = apply { urlHandler = handler }

        fun build(context: Context) = MarketingCloudConfig(
            applicationId, accessToken, senderId, marketingCloudServerUrl,
            delayRegistrationUntilContactKeyIsSet, notificationCustomizationOptions, analyticsEnabled, urlHandler
        )
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
