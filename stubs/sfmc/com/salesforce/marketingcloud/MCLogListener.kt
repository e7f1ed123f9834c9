// Stand-in for the Marketing Cloud SDK, which no registry here serves: only the members this app calls.
package com.salesforce.marketingcloud

import android.util.Log

/** Receives the push module's log lines; priorities are android.util.Log's. */
fun interface MCLogListener {
    fun out(level: Int, tag: String, message: String, throwable: Throwable?)

    class AndroidLogListener : MCLogListener {
        override fun out(level: Int, tag: String, message: String, throwable: Throwable?) {
            Log.println(level, tag, message + (throwable?.let { "\n" + Log.getStackTraceString(it) } ?: ""))
        }
    }
}
