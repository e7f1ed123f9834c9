/*
 * Supplies the settings MainAppInterface asks for: a debug flag, the extra React packages (Lottie
 * and the SFMC bridge), no module registry provider, and an empty start-up hook.
 */
package com.nornevik

import android.content.Context
import com.airbnb.android.react.lottie.LottiePackage
import com.nornevik.modules.sfmc.SFMCPackage
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import org.unimodules.adapters.react.ReactModuleRegistryProvider

class MainAppImpl : MainAppInterface {

    /**
     * Starts false and is never assigned in this class, so isDebug() returns false.
     */
    private var isDebug = false

    override fun isDebug(): Boolean {
        return this.isDebug
    }

    override fun getBuildReactPackages(): List<ReactPackage> {
        return listOf(

            // Add Other ReactPackage Specific e.g.: ExamplePackage()
            LottiePackage(),
            SFMCPackage()

        )
    }

    override fun getModuleRegistryProvider(): ReactModuleRegistryProvider? {
        return null
    }

     override fun runOnCreateApplicationClass(context: Context, host: ReactNativeHost) {

    }
}
