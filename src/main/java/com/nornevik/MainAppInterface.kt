/*
 * Declares what an app implementation supplies: a debug flag, React packages to register, an
 * optional module registry provider and an Application-creation hook.
 */
package com.nornevik

import android.content.Context
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import org.unimodules.adapters.react.ReactModuleRegistryProvider

interface MainAppInterface {
    fun isDebug(): Boolean
    fun getBuildReactPackages(): List<ReactPackage>
    fun getModuleRegistryProvider(): ReactModuleRegistryProvider?
    fun runOnCreateApplicationClass(context: Context, host: ReactNativeHost)
}
