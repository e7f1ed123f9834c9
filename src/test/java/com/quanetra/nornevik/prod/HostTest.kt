/*
 * Checks MainApplication's React Native host and device-facing behaviour the app depends on. It
 * checks the order of the host's packages and what each one creates, and the has_soft_keys
 * constant of MainActivityModule. It checks the flags that registerReceiver applies and that
 * SharedPreferenceUtil keeps values encrypted on disk. The store test drops SharedPreferenceUtil's
 * static instance through reopenStore, so values must survive a fresh instance reading the same
 * file.
 */
package com.quanetra.nornevik.prod

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import com.airbnb.android.react.lottie.LottiePackage
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.shell.MainReactPackage
import com.nornevik.modules.sfmc.SFMCModule
import com.nornevik.modules.sfmc.SFMCPackage
import com.nornevik.util.CoreSharedPrefField.SFMC_APP_ID
import com.nornevik.util.CoreSharedPrefField.SFMC_CONTACT_KEY
import com.nornevik.util.CoreSharedPrefField.SFMC_HAS_INIT_ONCE
import com.nornevik.util.PREF_NAME
import com.nornevik.util.SharedPreferenceUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.unimodules.adapters.react.ModuleRegistryAdapter
import org.unimodules.adapters.react.NativeModulesProxy

@RunWith(RobolectricTestRunner::class)
class HostTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication

    @Test
    fun hostHoldsThePackagesInOrderAndTheyCreateTheirModules() {
        val host = app.reactNativeHost
        // After the CoreModulesPackage that the instance manager puts first.
        val packages = host.reactInstanceManager.packages.drop(1)
        // The indexes used below follow this order: 1 is Lottie, 2 is SFMC, 3 is
        // ModuleRegistryAdapter and 4 is MainActivityPackage.
        assertEquals(
            listOf(MainReactPackage::class.java, LottiePackage::class.java, SFMCPackage::class.java,
                ModuleRegistryAdapter::class.java, MainActivityPackage::class.java),
            packages.map { it.javaClass })
        // getJSMainModuleName is protected on ReactNativeHost, so it is called by reflection.
        assertEquals("index", ReflectionHelpers.callInstanceMethod<String>(host, "getJSMainModuleName"))
        assertFalse(host.useDeveloperSupport)

        // A bare context with no JS bridge is enough for the packages to construct their modules.
        val context = ReactApplicationContext(app)
        assertTrue(packages[2].createNativeModules(context).single() is SFMCModule)
        assertTrue(packages[4].createNativeModules(context).single() is MainActivityModule)
        // The adapter returns several modules, and only the first is checked: it must be the
        // unimodules proxy.
        assertTrue(packages[3].createNativeModules(context).first() is NativeModulesProxy)
        // Lottie contributes a view manager, so the check is by its manager name.
        assertTrue("LottieAnimationView" in packages[1].createViewManagers(context).map { it.name })
    }

    @Test
    fun hasSoftKeysComparesTheRealAndUsableDisplaySizes() {
        val context = ReactApplicationContext(app)
        val module = MainActivityPackage().createNativeModules(context).single() as MainActivityModule
        // The context has no current activity yet, and in that case the module reports true.
        // constants is read afresh on each access, which is why one module gives three answers
        // here.
        assertEquals(true, module.constants["has_soft_keys"])

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        context.onHostResume(activity)
        // Once resumed, Robolectric's default display has equal real and usable sizes, so the
        // comparison gives false.
        assertEquals(false, module.constants["has_soft_keys"])
        val display = activity.windowManager.defaultDisplay
        // The real height now exceeds the usable one by 120 pixels (a usable height of 470 gives a
        // real height of 590), so has_soft_keys becomes true.
        shadowOf(display).setRealHeight(display.height + 120)
        assertEquals(true, module.constants["has_soft_keys"])
    }

    @Test
    fun registerReceiverOnAndroid14RegistersNotExported() {
        val action = "com.quanetra.nornevik.prod.PING"
        var received: String? = null
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                received = intent.action
            }
        }
        // Registered without flags, so the assertion below holds only if the application adds
        // RECEIVER_NOT_EXPORTED itself.
        app.registerReceiver(receiver, IntentFilter(action))
        val registered = shadowOf(app).registeredReceivers.single { it.broadcastReceiver === receiver }
        assertEquals(Context.RECEIVER_NOT_EXPORTED, registered.flags)

        // A not-exported receiver still gets the app's own broadcasts. Robolectric delivers them
        // on the main looper, so the looper must be idled before received is set.
        app.sendBroadcast(Intent(action))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(action, received)
    }

    @Test
    fun encryptedStoreKeepsValuesAndRemovesThem() {
        reopenStore()
        SharedPreferenceUtil.setString(SFMC_APP_ID, "app-id")
        SharedPreferenceUtil.setBoolean(SFMC_HAS_INIT_ONCE, true)
        // The raw preference file under PREF_NAME must show neither the keys nor the values in
        // clear text, so both are stored encrypted.
        val raw = app.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).all.toString()
        assertFalse(raw, "SFMC_APP_ID" in raw || "app-id" in raw || "SFMC_HAS_INIT_ONCE" in raw)

        // Reopening again proves the values are read back from the file, not from the dropped
        // instance's memory.
        reopenStore()
        assertEquals("app-id", SharedPreferenceUtil.getString(SFMC_APP_ID))
        assertEquals(true, SharedPreferenceUtil.getBoolean(SFMC_HAS_INIT_ONCE))
        // A field that was never written reads as false as a boolean, not as null.
        assertEquals(false, SharedPreferenceUtil.getBoolean(SFMC_CONTACT_KEY))

        // removeField drops one field, whose string then reads null. resetAll clears every field,
        // so the flag falls back to false.
        SharedPreferenceUtil.removeField(SFMC_APP_ID)
        assertNull(SharedPreferenceUtil.getString(SFMC_APP_ID))
        SharedPreferenceUtil.resetAll()
        assertEquals(false, SharedPreferenceUtil.getBoolean(SFMC_HAS_INIT_ONCE))

        // The lambda supplies the value: null and the empty string count as unavailable, and any
        // other text counts as available.
        assertFalse(SharedPreferenceUtil.isFieldAvailable { null })
        assertFalse(SharedPreferenceUtil.isFieldAvailable { "" })
        assertTrue(SharedPreferenceUtil.isFieldAvailable { "x" })
    }

    /** Drops the store's instance, so init opens a new one over the same file. */
    private fun reopenStore() {
        // The field name must match SharedPreferenceUtil's static field, or ReflectionHelpers
        // throws.
        ReflectionHelpers.setStaticField(SharedPreferenceUtil::class.java, "sharedPref", null)
        SharedPreferenceUtil.init(app)
    }
}
