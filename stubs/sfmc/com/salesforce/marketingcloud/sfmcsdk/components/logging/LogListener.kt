// Stand-in for the Marketing Cloud SDK, which no registry here serves: only the members this app calls.
package com.salesforce.marketingcloud.sfmcsdk.components.logging

import com.salesforce.marketingcloud.MCLogListener

/** Receives the SDK's log lines. */
fun interface LogListener {
    fun out(level: LogLevel, tag: String, message: String, throwable: Throwable?)

    class AndroidLogger : LogListener {
        override fun out(level: LogLevel, tag: String, message: String, throwable: Throwable?) {
            MCLogListener.AndroidLogListener().out(level.priority, tag, message, throwable)
        }
    }
}
