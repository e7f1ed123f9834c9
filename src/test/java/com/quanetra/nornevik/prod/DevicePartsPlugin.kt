/*
 * A Robolectric lifecycle plugin that installs the in-memory AndroidKeyStore provider and puts
 * SoLoader in test mode.
 */
package com.quanetra.nornevik.prod

import com.facebook.soloader.SoLoader
import com.quanetra.nornevik.prod.keystore.AndroidKeyStoreProvider
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import java.security.Security

/**
 * Puts in place what the device has and the JVM lacks, before Robolectric creates the Application:
 * the "AndroidKeyStore" provider and SoLoader's test mode (there is no native loader here).
 */
class DevicePartsPlugin : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        // Security.addProvider ignores a provider whose name is already installed, so later
        // environments keep the first instance.
        Security.addProvider(AndroidKeyStoreProvider())
        SoLoader.setInTestMode()
    }
}
