// Stand-in for the Marketing Cloud SDK, which no registry here serves: only the members this app calls.
// Configure checks and keeps the push config; registration and delivery happen on Marketing Cloud's
// servers, which are not rebuilt.
package com.salesforce.marketingcloud.sfmcsdk

import android.content.Context
import android.util.Log
import com.salesforce.marketingcloud.MarketingCloudSdk
import com.salesforce.marketingcloud.sfmcsdk.components.logging.LogLevel
import com.salesforce.marketingcloud.sfmcsdk.components.logging.LogListener
import org.json.JSONArray
import org.json.JSONObject
import java.net.URI

/** Outcome of configure: status is SUCCESS when the config can be used. */
class InitializationStatus(val status: Int, val message: String) {
    companion object {
        const val SUCCESS = 1
        const val FAILURE = 2
    }
}

/** One configuration of the SDK: the config it was given and the status it got. */
class SFMCSdk private constructor(val config: SFMCSdkModuleConfig, val status: InitializationStatus) {

    fun getSdkState(): JSONObject {
        val push = config.pushModuleConfig
        val initConfig = JSONObject()
            .put("applicationId", push?.applicationId)
            .put("senderId", push?.senderId)
            .put("marketingCloudServerUrl", push?.marketingCloudServerUrl)
            .put("delayRegistrationUntilContactKeyIsSet", push?.delayRegistrationUntilContactKeyIsSet)
            .put("analyticsEnabled", push?.analyticsEnabled)
        // The manager sections are fixed empty objects here, while the real SDK fills them with
        // its registration and message state.
        return JSONObject().put("PUSH", JSONObject()
            .put("initConfig", initConfig)
            .put("initStatus", JSONObject().put("status", status.status).put("message", status.message))
            .put("PushMessageManager", JSONObject())
            .put("RegistrationManager", JSONObject())
            .put("InAppMessageManager", JSONObject().put("messages", JSONArray()))
            .put("Event", JSONObject()))
    }

    companion object {
        private var sdk: SFMCSdk? = null
        private var logLevel = LogLevel.WARN
        private var logListener: LogListener? = null

        @JvmStatic
        fun configure(context: Context, config: SFMCSdkModuleConfig, onInitialized: (InitializationStatus) -> Unit) {
            val push = config.pushModuleConfig
            val problem = when {
                push == null -> "No push module config."
                push.applicationId.isNullOrEmpty() -> "Application id is missing."
                push.accessToken.isNullOrEmpty() -> "Access token is missing."
                push.senderId.isNullOrEmpty() -> "Sender id is missing."
                !isHttpsUrl(push.marketingCloudServerUrl) -> "Server URL is not a valid https URL."
                else -> null
            }
            val status = InitializationStatus(
                if (problem == null) InitializationStatus.SUCCESS else InitializationStatus.FAILURE,
                problem ?: "Configured."
            )
            MarketingCloudSdk.log(if (problem == null) Log.INFO else Log.ERROR, status.message)
            if (logLevel <= LogLevel.INFO) logListener?.out(LogLevel.INFO, "SFMCSdk", status.message, null)
            sdk = SFMCSdk(config, status)
            onInitialized(status)
        }

        /** Hands ready the last configuration; before any configure it is not called. */
        @JvmStatic
        fun requestSdk(ready: (SFMCSdk) -> Unit) {
            // The real SDK holds such a request and answers it once configuration finishes.
            sdk?.let(ready)
        }

        @JvmStatic
        fun setLogging(level: LogLevel, listener: LogListener) {
            logLevel = level
            logListener = listener
        }

        private fun isHttpsUrl(url: String?) = url != null &&
            runCatching { URI(url) }.getOrNull()?.let { it.scheme == "https" && !it.host.isNullOrEmpty() } == true
    }
}
