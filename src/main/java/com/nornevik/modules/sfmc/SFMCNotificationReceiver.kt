package com.nornevik.modules.sfmc

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.quanetra.nornevik.prod.MainActivity
import com.quanetra.nornevik.prod.MainApplication
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.salesforce.marketingcloud.notifications.NotificationMessage

/**
 * Short-lived activity started by notification taps. It routes the message URL and always finishes
 * itself.
 */
class SFMCNotificationReceiver : AppCompatActivity()  {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Debugging: Print all extras to Logcat
        logIntentExtras(intent.extras)

        // Extract the notification data from the intent extras passed
        val notificationMessage = intent.getParcelableExtra<NotificationMessage>("notification_data")

        notificationMessage?.let {
            // A blank URL is handled the same as no URL.
            val url = if (notificationMessage.url().isNullOrBlank()) null else notificationMessage.url()

            url?.let {
                // Get the current React context from the MainApplication
                val reactContext = (application as MainApplication).reactNativeHost.reactInstanceManager.currentReactContext

                // Check if the context is available and is a ReactApplicationContext
                if (reactContext != null && reactContext is ReactApplicationContext) {
                    // Send a deep link event to the React Native context
                    sendDeepLinkToReact(reactContext, url)
                } else {
                    // If ReactNativeContext is not available, fall back to launching using intent
                    val launchIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    // NEW_TASK lets the view intent start a task of its own before this activity
                    // finishes.
                    launchIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(launchIntent)
                }
            } ?: run {
                Log.i("~#SFMCNData", "URL is null or empty. Opening app normally.")
                openAppWithoutUrl() // Open the app without any URL
            }
        } ?: run {
            Log.i("~#SFMCNData", "Notification Data is null or empty. Opening app normally.")
            openAppWithoutUrl() // Open the app without any URL
        }

        // Close the receiver activity
        finish()
    }

    private fun openAppWithoutUrl() {
        val launchIntent = Intent(this, MainActivity::class.java)
        launchIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(launchIntent)
    }

    private fun sendDeepLinkToReact(reactContext: ReactApplicationContext, url: String) {
        // Without an active Catalyst instance, fall back to launching the URL by intent
        if(!reactContext.hasActiveCatalystInstance()) {
            val launchIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            launchIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(launchIntent)
        } else {
            // The URL is the only payload. JavaScript must be subscribed to DeepLinkEvent to
            // receive it.
            reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                .emit("DeepLinkEvent", url)
        }
    }

    // Helper function to log all intent extras for debugging
    private fun logIntentExtras(extras: Bundle?) {
        if (extras != null) {
            // Logs every key and value, including the parcelled notification message.
            for (key in extras.keySet()) {
                val value = extras.get(key)
                Log.i("~#SFMCNData", "Intent extra - Key: $key, Value: $value")
            }
        } else {
            Log.e("~#SFMCNData", "No extras found in intent.")
        }
    }
}
