package com.quanetra.nornevik.prod

import android.app.Application
import android.content.Context
import com.facebook.react.bridge.ReactApplicationContext
import com.nornevik.modules.sfmc.SFMCModule
import com.nornevik.modules.sfmc.SFMCPackage
import com.nornevik.util.CoreSharedPrefField.SFMC_ACCESS_TOKEN
import com.nornevik.util.CoreSharedPrefField.SFMC_APP_ID
import com.nornevik.util.CoreSharedPrefField.SFMC_CONTACT_KEY
import com.nornevik.util.CoreSharedPrefField.SFMC_ENDPOINT
import com.nornevik.util.CoreSharedPrefField.SFMC_HAS_INIT_ONCE
import com.nornevik.util.CoreSharedPrefField.SFMC_SENDER_ID
import com.nornevik.util.SharedPreferenceUtil
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@RunWith(RobolectricTestRunner::class)
class SfmcSetupTest {
    /**
     * Indexes 0 to 3 line up with SFMC_APP_ID, SFMC_ACCESS_TOKEN, SFMC_SENDER_ID and
     * SFMC_ENDPOINT, the order that savedValues and configuredValues use.
     */
    private val set = listOf("app-id", "token", "sender", "https://mc.example.com")

    /**
     * Runs before each test so a saved set from an earlier test cannot make initSdk treat the same
     * values as already applied.
     */
    @Before
    fun emptyStore() = SharedPreferenceUtil.resetAll()

    @Test
    fun initSdkConfiguresOnceSavesTheSetAndReplacesItOnChange() {
        val module = sfmcModule()
        module.initSdk(set[0], set[1], set[2], set[3])
        val first = configured()!!
        assertEquals(set, configuredValues(first))
        assertEquals(set, savedValues())
        assertEquals(true, SharedPreferenceUtil.getBoolean(SFMC_HAS_INIT_ONCE))

        module.initSdk(set[0], set[1], set[2], set[3])
        assertSame(first, configured())

        SharedPreferenceUtil.setString(SFMC_CONTACT_KEY, "contact")
        // Only the token differs. That is enough to configure again, save the new set and clear
        // the contact key.
        module.initSdk(set[0], "token-2", set[2], set[3])
        assertNotSame(first, configured())
        assertEquals(listOf(set[0], "token-2", set[2], set[3]), savedValues())
        assertNull(SharedPreferenceUtil.getString(SFMC_CONTACT_KEY))

        module.initSdk("", "token-3", set[2], set[3])
        assertNotEquals(1, configured()!!.status.status)
        assertEquals(listOf(set[0], "token-2", set[2], set[3]), savedValues())
    }

    @Test
    fun resetSFMCSdkClearsTheSetSoTheSameSetConfiguresAgain() {
        val module = sfmcModule()
        module.initSdk(set[0], set[1], set[2], set[3])
        val first = configured()
        SharedPreferenceUtil.setString(SFMC_CONTACT_KEY, "contact")

        // Reset empties all four fields and the contact key and sets the flag false.
        module.resetSFMCSdk()
        assertEquals(listOf(null, null, null, null), savedValues())
        assertNull(SharedPreferenceUtil.getString(SFMC_CONTACT_KEY))
        assertEquals(false, SharedPreferenceUtil.getBoolean(SFMC_HAS_INIT_ONCE))

        // With the saved set gone, the same values count as new, so configure runs again.
        module.initSdk(set[0], set[1], set[2], set[3])
        assertNotSame(first, configured())
    }

    @Test
    fun appStartConfiguresOnlyFromACompleteSavedSet() {
        val before = configured()
        // With an empty store, starting the app must not configure.
        startApp()
        assertSame(before, configured())

        // Saves a complete set and the flag, as an earlier successful initSdk would leave them.
        listOf(SFMC_APP_ID, SFMC_ACCESS_TOKEN, SFMC_SENDER_ID, SFMC_ENDPOINT).zip(set)
            .forEach { (field, value) -> SharedPreferenceUtil.setString(field, value) }
        SharedPreferenceUtil.setBoolean(SFMC_HAS_INIT_ONCE, true)
        startApp()
        val started = configured()!!
        assertNotSame(before, started)
        assertEquals(set, configuredValues(started))

        // An empty token makes the saved set incomplete. The start then does not configure and it
        // clears the saved set and the flag.
        SharedPreferenceUtil.setString(SFMC_ACCESS_TOKEN, "")
        startApp()
        assertSame(started, configured())
        assertEquals(listOf(null, null, null, null), savedValues())
        assertEquals(false, SharedPreferenceUtil.getBoolean(SFMC_HAS_INIT_ONCE))
    }

    /**
     * A second MainApplication is attached to the test application's base context through
     * Application's hidden attach, then onCreate runs. This repeats an app start inside the same
     * Robolectric environment.
     */
    private fun startApp() = MainApplication().apply {
        val base = RuntimeEnvironment.getApplication().baseContext
        ReflectionHelpers.callInstanceMethod<Unit>(Application::class.java, this, "attach", ClassParameter.from(Context::class.java, base))
        onCreate()
    }

    private fun savedValues() = listOf(SFMC_APP_ID, SFMC_ACCESS_TOKEN, SFMC_SENDER_ID, SFMC_ENDPOINT)
        .map { SharedPreferenceUtil.getString(it) }

    private fun configuredValues(sdk: SFMCSdk) = sdk.config.pushModuleConfig!!.run {
        listOf(applicationId, accessToken, senderId, marketingCloudServerUrl)
    }

    companion object {
        /** SFMCModule as React Native gets it: from the SFMCPackage among the app host's packages. */
        fun sfmcModule(): SFMCModule {
            val app = RuntimeEnvironment.getApplication() as MainApplication
            // single() fails unless exactly one SFMCPackage is registered and it yields exactly
            // one module. Each call builds a new context and a new module.
            return app.reactNativeHost.reactInstanceManager.packages.filterIsInstance<SFMCPackage>().single()
                .createNativeModules(ReactApplicationContext(app)).single() as SFMCModule
        }

        /** The SDK configuration that the Marketing Cloud stand-in kept last. */
        fun configured(): SFMCSdk? {
            var sdk: SFMCSdk? = null
            SFMCSdk.requestSdk { sdk = it }
            return sdk
        }
    }
}
