// Stand-in for the Marketing Cloud SDK, which no registry here serves: only the members this app calls.
package com.salesforce.marketingcloud.notifications

import android.os.Parcel
import android.os.Parcelable

/** A push as it arrives: the URL it opens, its title and its text. */
data class NotificationMessage(private val url: String?, private val title: String?, private val alert: String?) :
    Parcelable {

    fun url() = url
    fun title() = title
    fun alert() = alert

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(url)
        dest.writeString(title)
        dest.writeString(alert)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<NotificationMessage> {
            override fun createFromParcel(source: Parcel) =
                NotificationMessage(source.readString(), source.readString(), source.readString())

            override fun newArray(size: Int) = arrayOfNulls<NotificationMessage>(size)
        }
    }
}
