// Stand-in for the Marketing Cloud SDK, which no registry here serves: only the members this app calls.
package com.salesforce.marketingcloud.sfmcsdk.components.logging

import android.util.Log

/** Receives the SDK's log lines. */
fun interface LogListener {
    fun out(level: LogLevel, tag: String, message: String, throwable: Throwable?)

    class AndroidLogger : LogListener {
        override fun out(level: LogLevel, tag: String, message: String, throwable: Throwable?) {
            Log.println(level.priority, tag, message + (throwable?.let { "\n" + Log.getStackTraceString(it) } ?: ""))
        }
    }
}
