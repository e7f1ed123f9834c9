// Stand-in for the Marketing Cloud SDK, which no registry here serves: only the members this app calls.
package com.salesforce.marketingcloud

import android.util.Log

/** The push module's logging: lines at the set priority or above go to the set listener. */
object MarketingCloudSdk {
    private var level = Log.WARN
    private var listener: MCLogListener? = null

    @JvmStatic
    fun setLogLevel(level: Int) {
        this.level = level
    }

    @JvmStatic
    fun setLogListener(listener: MCLogListener?) {
        this.listener = listener
    }

    internal fun log(level: Int, message: String) {
        if (level >= this.level) listener?.out(level, "MarketingCloudSdk", message, null)
    }
}
