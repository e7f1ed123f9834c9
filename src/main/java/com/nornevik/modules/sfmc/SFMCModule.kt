/*
 * Connects React Native to the Salesforce Marketing Cloud SDK. JavaScript calls initSdk, and the
 * Application class can call the companion's initSfmcSdk directly; both take the same path. The
 * four config values and an init-once flag are saved through SharedPreferenceUtil, and these saved
 * values decide whether a later call from JavaScript is skipped. After a successful configure, a
 * new or changed config set replaces the saved one. Tapping a notification opens
 * SFMCNotificationReceiver, which gets the message in the "notification_data" extra.
 */
package com.nornevik.modules.sfmc

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.nornevik.util.CoreSharedPrefField.SFMC_ACCESS_TOKEN
import com.nornevik.util.CoreSharedPrefField.SFMC_APP_ID
import com.nornevik.util.CoreSharedPrefField.SFMC_CONTACT_KEY
import com.nornevik.util.CoreSharedPrefField.SFMC_ENDPOINT
import com.nornevik.util.CoreSharedPrefField.SFMC_HAS_INIT_ONCE
import com.nornevik.util.CoreSharedPrefField.SFMC_SENDER_ID
import com.nornevik.util.SharedPreferenceUtil
import com.quanetra.nornevik.prod.R
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.salesforce.marketingcloud.MCLogListener
import com.salesforce.marketingcloud.MarketingCloudConfig
import com.salesforce.marketingcloud.MarketingCloudSdk
import com.salesforce.marketingcloud.UrlHandler
import com.salesforce.marketingcloud.notifications.NotificationCustomizationOptions
import com.salesforce.marketingcloud.notifications.NotificationManager
import com.salesforce.marketingcloud.sfmcsdk.InitializationStatus
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdk
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdkModuleConfig
import com.salesforce.marketingcloud.sfmcsdk.components.logging.LogLevel
import com.salesforce.marketingcloud.sfmcsdk.components.logging.LogListener
import org.json.JSONArray
import org.json.JSONObject

/**
 * Serves as both the name JavaScript uses to find this module and the log tag.
 */
internal const val MODULE_NAME = "SFMCModule"

class SFMCModule(private val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String {
        return MODULE_NAME
    }

    /**
     * Passes false for the Application-class flag, so a repeat call with the saved config set
     * returns early.
     */
    @ReactMethod
    fun initSdk(appId: String, accessToken: String, senderId: String, appEndpoint: String) {
        initSfmcSdk(false, reactContext, appId, accessToken, senderId, appEndpoint)
    }

    /**
     * Clears the saved config set and the init-once flag, so the next initSdk call runs in full
     * even with the same values.
     */
    @ReactMethod
    fun resetSFMCSdk() {
        resetSFMC()
    }

    companion object {

        /**
         * Builds the push config, hands it to SFMCSdk.configure and saves the config set when the
         * callback reports success. It decides twice using flags read before configure runs: first
         * whether to skip, then (in the callback) whether to save.
         */
        @JvmStatic
        fun initSfmcSdk(isFromApplicationClass: Boolean, context:Context, appId: String, accessToken: String, senderId: String, appEndpoint: String) {
            Log.d(MODULE_NAME,"SFMC init is triggered from Application class: $isFromApplicationClass")
            // Prevent re-initialization if already initialized and no config changes
            val hasInitOnce = true == SharedPreferenceUtil.getBoolean(SFMC_HAS_INIT_ONCE)

            // Compares all four arguments with the saved values; the result is also captured by
            // the configure callback further down.
            val isMarketHasChanged = checkMarketHasChanged(appId, senderId, appEndpoint, accessToken)
            // Abort only if not called from the Application class, init was done once
            // and the saved config set is unchanged.
            if(!isFromApplicationClass && hasInitOnce && !isMarketHasChanged) {
                Log.d(MODULE_NAME,"Saved config set found and init done once, aborting init process.")
                return
            }

            // The SDK runs this lambda for each incoming message. It builds a notification whose
            // tap opens SFMCNotificationReceiver, with the message attached as a parcelable extra.
            fun customizeNotification(): NotificationCustomizationOptions {
                return NotificationCustomizationOptions.create { context, notificationMessage ->
                    // Create an intent for the notification when clicked
                    val intent = Intent(context, SFMCNotificationReceiver::class.java).apply {
                        putExtra("notification_data", notificationMessage)
                    }

                    // A random request code gives each notification its own PendingIntent, so a
                    // newer message does not replace an older one's extras. FLAG_IMMUTABLE is
                    // needed when targeting Android 12 or later.
                    val pendingIntent = PendingIntent.getActivity(
                        context,
                        (0..Int.MAX_VALUE).random(),
                        intent,
                        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    )

                    // Build the notification
                    val builder = NotificationManager.getDefaultNotificationBuilder(
                        context,
                        notificationMessage,
                        NotificationManager.createDefaultNotificationChannel(context),
                        R.mipmap.ic_launcher
                    ).apply {
                        // The tap goes through the SDK's analytics redirect, which wraps
                        // pendingIntent; analytics is also turned on in the config below.
                        setContentIntent(
                            NotificationManager.redirectIntentForAnalytics(
                                context,
                                pendingIntent,
                                notificationMessage,
                                true
                            )
                        )
                    }
                    // The last expression of the lambda is what the SDK receives, so the
                    // configured builder is returned here.
                    builder
                }
            }

            // For URLs the SDK hands over, this returns an ACTION_VIEW PendingIntent, using the
            // same random request code and flags as notifications; the third callback argument is
            // ignored.
            fun handleUrl(): UrlHandler {
                return UrlHandler { context, url, _ ->
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    PendingIntent.getActivity(
                        context,
                        (0..Int.MAX_VALUE).random(),  // Generate a random request code
                        intent,
                        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    )
                }
            }

            // SFMC Configuration Builder
            val builder =
                SFMCSdkModuleConfig.Builder()  // Create SFMCSdkModuleConfig Builder instance.
                    .apply {
                        // Registration is held back until a contact key is set; resetSFMC removes
                        // the saved SFMC_CONTACT_KEY along with the other saved values.
                        pushModuleConfig =
                            MarketingCloudConfig.builder()
                                .setApplicationId(appId)
                                .setAccessToken(accessToken)
                                .setSenderId(senderId)
                                .setMarketingCloudServerUrl(appEndpoint)   // Set your SFMC Endpoint
                                .setDelayRegistrationUntilContactKeyIsSet(true)
                                .setNotificationCustomizationOptions(customizeNotification())
                                .setAnalyticsEnabled(true)
                                .setUrlHandler(handleUrl())
                                .build(
                                    context
                                )
                    }

            // The config is built on every call that gets past the early return, even when the
            // saved values will not change.
            val config = builder.build()

            // The callback runs after configure finishes, so the values saved below were captured
            // at call time. A null status skips both the success and the failure branch.
            SFMCSdk.configure(context, config) { status ->
                status?.let {
                    if (status.status == InitializationStatus.SUCCESS) {
                        Log.d(MODULE_NAME, "SFMC has been initialized successfully.")

                        /**
                         * initOnce - means the sfmc sdk is init at least once
                         * isMarketHasChanged - means the sfmc config set has changed (or is new)
                         *
                         * initOnce && !isMarketHasChanged - means the sfmc is being init using the
                         *                                   same config set
                         * initOnce && isMarketHasChanged - means the sfmc is being re-initialized
                         *                                  with new config set
                         *
                         */
                        // If first time init, or config has changed, save the new config set
                        if (!hasInitOnce || isMarketHasChanged) {
                            Log.d(MODULE_NAME,"Config changed, saving/updating values to local storage (initOnce: $hasInitOnce, isMarketChanged: $isMarketHasChanged)")

                            // The reset must come before the writes below: it removes every saved
                            // field, including the contact key, and clears the flag, which the
                            // next lines then set again.
                            resetSFMC()
                            SharedPreferenceUtil.setString(SFMC_APP_ID, appId)
                            SharedPreferenceUtil.setString(SFMC_SENDER_ID, senderId)
                            SharedPreferenceUtil.setString(SFMC_ENDPOINT, appEndpoint)
                            SharedPreferenceUtil.setString(SFMC_ACCESS_TOKEN, accessToken)
                            SharedPreferenceUtil.setBoolean(SFMC_HAS_INIT_ONCE, true)
                            Log.d(MODULE_NAME, "SFMC config set saved.")
                        }

                    } else {
                        // On failure nothing is saved. A first attempt that fails leaves
                        // hasInitOnce false, so the next call retries. After an earlier success, a
                        // failed change keeps the old saved set, so the same new values count as
                        // changed again next time.
                        Log.e(MODULE_NAME, "SFMC has failed to initialize.")
                    }
                }
            }
        }

        /**
         * Removes the four config values and the contact key and writes false to the init-once
         * flag rather than removing it.
         */
        @JvmStatic
        fun resetSFMC() {
            Log.d(MODULE_NAME,"Removing saved SFMC config set.")
            SharedPreferenceUtil.removeField(SFMC_APP_ID)
            SharedPreferenceUtil.removeField(SFMC_ENDPOINT)
            SharedPreferenceUtil.removeField(SFMC_SENDER_ID)
            SharedPreferenceUtil.removeField(SFMC_ACCESS_TOKEN)
            SharedPreferenceUtil.removeField(SFMC_CONTACT_KEY)
            SharedPreferenceUtil.setBoolean(SFMC_HAS_INIT_ONCE, false)
        }

        /**
         * Returns true when even one value differs. Example: appId, senderId and endpoint match
         * the saved ones but the access token is new, so the whole set counts as changed.
         */
        private fun checkMarketHasChanged(appId: String, senderId: String, appEndpoint: String, accessToken: String): Boolean {
            val savedAppId = SharedPreferenceUtil.getString(SFMC_APP_ID)
            val savedEndpoint = SharedPreferenceUtil.getString(SFMC_ENDPOINT)
            val savedSenderId = SharedPreferenceUtil.getString(SFMC_SENDER_ID)
            val savedAccessToken = SharedPreferenceUtil.getString(SFMC_ACCESS_TOKEN)
            return (appId != savedAppId || appEndpoint != savedEndpoint || senderId != savedSenderId || accessToken != savedAccessToken)
        }

        /**
         * Turns on debug logging in both SDK layers, then asks for the SDK state and logs the push
         * module's sections.
         */
        private fun enableLogging() {
            SFMCSdk.setLogging(LogLevel.DEBUG, LogListener.AndroidLogger())

            MarketingCloudSdk.setLogLevel(Log.VERBOSE)
            MarketingCloudSdk.setLogListener(MCLogListener.AndroidLogListener())

            SFMCSdk.requestSdk { moduleState ->
                val pushSdkState = moduleState.getSdkState()["PUSH"] as JSONObject

                Log.i("~#SdkState", "initConfig: " + pushSdkState["initConfig"].toString())
                Log.i("~#SdkState", "initStatus: " + pushSdkState["initStatus"].toString())

                val pushMessageManager = pushSdkState["PushMessageManager"] as JSONObject
                Log.i("~#SdkState", "PushMessageManager: " + pushMessageManager.toString(2))

                val registrationManager = pushSdkState["RegistrationManager"] as JSONObject
                Log.i("~#SdkState", "RegistrationManager: " + registrationManager.toString(2))

                val inAppMessageManager = pushSdkState["InAppMessageManager"] as JSONObject
                Log.i("~#SdkState", "InAppMessageManager: " + inAppMessageManager.toString(2))

                // The messages array sits inside InAppMessageManager, so it can only be read after
                // the cast above succeeds.
                val inAppMessagesList = inAppMessageManager["messages"] as JSONArray
                Log.i("~#SdkState", "InApp Messages: " + inAppMessagesList.toString(2))

                val inAppEvents = pushSdkState["Event"] as JSONObject
                Log.i("~#SdkState", "InApp Events: " + inAppEvents.toString(2))
            }


        }
    }
}
