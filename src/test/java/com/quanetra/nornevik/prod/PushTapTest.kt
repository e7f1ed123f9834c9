package com.quanetra.nornevik.prod

import android.app.Notification
import android.content.Intent
import android.net.Uri
import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.CatalystInstance
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.nornevik.modules.sfmc.SFMCNotificationReceiver
import com.nornevik.util.SharedPreferenceUtil
import com.quanetra.nornevik.prod.SfmcSetupTest.Companion.configured
import com.quanetra.nornevik.prod.SfmcSetupTest.Companion.sfmcModule
import com.salesforce.marketingcloud.notifications.NotificationManager
import com.salesforce.marketingcloud.notifications.NotificationMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class PushTapTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication
    private val message = NotificationMessage("https://example.com/offer", "Title", "Text")
    /**
     * Every intent the receiver starts must carry exactly these flags: a new task, clearing any
     * activities above the target.
     */
    private val newTaskFlags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK

    /**
     * Throws if initSdk left no configuration or no push config.
     */
    private fun pushConfig() = configured()!!.config.pushModuleConfig!!

    private fun init() {
        // Emptying the store first means the saved set never matches, so initSdk configures anew
        // instead of keeping an earlier test's configuration.
        SharedPreferenceUtil.resetAll()
        sfmcModule().initSdk("app-id", "token", "sender", "https://mc.example.com")
    }

    @Test
    fun notificationIsOnTheDefaultChannelAndItsTapOpensTheReceiver() {
        init()
        val builder = pushConfig().notificationCustomizationOptions!!.notificationBuilder
        val notification = builder.setupNotificationBuilder(app, message).build()
        assertEquals(NotificationManager.DEFAULT_CHANNEL_ID, notification.channelId)
        assertNotNull(app.getSystemService(android.app.NotificationManager::class.java)
            .getNotificationChannel(notification.channelId))
        assertEquals(R.mipmap.ic_launcher, notification.smallIcon.resId)
        assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Text", notification.extras.getString(Notification.EXTRA_TEXT))

        // A newer push must not change what the older one's tap opens.
        val newer = NotificationMessage("https://example.com/newer", "Newer", "Text")
        builder.setupNotificationBuilder(app, newer).build()
        // Android's PendingIntents that match by intent and request code share their extras, so
        // this check holds only if each push gets its own pending intent.
        notification.contentIntent.send()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(SFMCNotificationReceiver::class.java.name, opened.component!!.className)
        // The tapped message travels as the Parcelable extra notification_data. Equality is
        // data-class equality over url, title and alert.
        assertEquals(message, opened.getParcelableExtra<NotificationMessage>("notification_data"))
    }

    @Test
    fun urlHandlerOpensTheUrl() {
        init()
        val pendingIntent = pushConfig().urlHandler!!.handleUrl(app, "https://example.com/page", "action")!!
        // The handler's pending intent must be created immutable.
        assertTrue(shadowOf(pendingIntent).isImmutable)
        pendingIntent.send()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(Uri.parse("https://example.com/page"), opened.data)
    }

    @Test
    fun receiverRoutesTheTapAndFinishes() {
        // Compared through toUri(0) because Intent has no value equality. A message with a URL
        // opens that URL as a view intent with the new-task flags.
        assertEquals(Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/offer")).setFlags(newTaskFlags).toUri(0),
            tap(message)!!.toUri(0))
        // A whitespace-only URL counts as blank, like a missing message, and both fall back to
        // MainActivity.
        for (blank in listOf(NotificationMessage(" ", "Title", "Text"), null)) {
            val opened = tap(blank)!!
            assertEquals(MainActivity::class.java.name, opened.component!!.className)
            assertEquals(newTaskFlags, opened.flags)
        }

        val emitted = mutableListOf<Any?>()
        // The emitter records the arguments of every call on it, so an emit of name and payload
        // appends both in order.
        val emitter = proxy(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java) { _, args -> emitted.addAll(args) }
        // The bridge answers getJSModule with the emitter and null otherwise. Methods returning a
        // primitive boolean answer false, so a check such as isDestroyed sees a live bridge.
        val bridge = proxy(CatalystInstance::class.java) { name, _ -> emitter.takeIf { name == "getJSModule" } }
        val context = ReactApplicationContext(app)
        // No JS bridge runs here, so the fake is put in by reflection. Both field names must match
        // React Native's, or ReflectionHelpers throws.
        ReflectionHelpers.setField(context, "mCatalystInstance", bridge)
        // Making this context the instance manager's current one is what lets the receiver find a
        // running React context.
        ReflectionHelpers.setField(ReactInstanceManager::class.java, app.reactNativeHost.reactInstanceManager,
            "mCurrentReactContext", context)
        // With a current context the receiver starts nothing and emits the URL instead.
        assertNull(tap(message))
        assertEquals(listOf("DeepLinkEvent", "https://example.com/offer"), emitted)
    }

    /** Starts the receiver as the notification's intent does and returns what it started. */
    private fun tap(notificationMessage: NotificationMessage?): Intent? {
        val intent = Intent(app, SFMCNotificationReceiver::class.java).putExtra("notification_data", notificationMessage)
        // setup() runs onCreate, where the receiver must do its routing and then finish, as
        // isFinishing shows.
        val receiver = Robolectric.buildActivity(SFMCNotificationReceiver::class.java, intent).setup().get()
        assertTrue(receiver.isFinishing)
        // nextStartedActivity is null when nothing was started, which the live-context case relies
        // on.
        return shadowOf(receiver).nextStartedActivity
    }

    /** A stand-in for a part of the JS bridge: answer gets each call's method name and arguments. */
    private fun <T> proxy(type: Class<T>, answer: (String, Array<out Any?>) -> Any?): T =
        type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
            if (method.returnType == Boolean::class.javaPrimitiveType) false else answer(method.name, args ?: arrayOf())
        })
}
