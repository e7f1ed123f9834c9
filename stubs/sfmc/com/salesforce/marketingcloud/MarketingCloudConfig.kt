// Stand-in for the Marketing Cloud SDK, which no registry here serves: only the members this app calls.
package com.salesforce.marketingcloud

import android.content.Context
import com.salesforce.marketingcloud.notifications.NotificationCustomizationOptions

/** The push module's config: the values its builder was given. */
class MarketingCloudConfig private constructor() {
    var applicationId: String? = null; private set
    var accessToken: String? = null; private set
    var senderId: String? = null; private set
    var marketingCloudServerUrl: String? = null; private set
    var delayRegistrationUntilContactKeyIsSet = false; private set
    var notificationCustomizationOptions: NotificationCustomizationOptions? = null; private set
    var analyticsEnabled = false; private set
    var urlHandler: UrlHandler? = null; private set

    class Builder {
        private val config = MarketingCloudConfig()

        fun setApplicationId(applicationId: String) = apply { config.applicationId = applicationId }
        fun setAccessToken(accessToken: String) = apply { config.accessToken = accessToken }
        fun setSenderId(senderId: String) = apply { config.senderId = senderId }
        fun setMarketingCloudServerUrl(url: String) = apply { config.marketingCloudServerUrl = url }
        fun setDelayRegistrationUntilContactKeyIsSet(delay: Boolean) =
            apply { config.delayRegistrationUntilContactKeyIsSet = delay }
        fun setNotificationCustomizationOptions(options: NotificationCustomizationOptions) =
            apply { config.notificationCustomizationOptions = options }
        fun setAnalyticsEnabled(enabled: Boolean) = apply { config.analyticsEnabled = enabled }
        fun setUrlHandler(handler: UrlHandler) = apply { config.urlHandler = handler }

        /**
         * This stub ignores the context, checks no values and returns the builder's single
         * instance, so setter calls made after build still change it, unlike the SDK, whose build
         * gives a new config that later setter calls leave alone.
         */
        fun build(context: Context) = config
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
