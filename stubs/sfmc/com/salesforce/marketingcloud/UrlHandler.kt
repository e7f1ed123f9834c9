// Stand-in for the Marketing Cloud SDK, which no registry here serves: only the members this app calls.
package com.salesforce.marketingcloud

import android.app.PendingIntent
import android.content.Context

/** Called by the SDK for a URL that a message opens; the intent it returns is started. */
fun interface UrlHandler {
    fun handleUrl(context: Context, url: String, urlSource: String): PendingIntent?
}
