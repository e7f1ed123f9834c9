/*
 * Registers MainActivityModule as this package's only native module and supplies no view managers.
 * MainApplication appends this package to the React Native host's package list.
 */
package com.quanetra.nornevik.prod

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class MainActivityPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        val modules = ArrayList<NativeModule>()
        modules.add(MainActivityModule(reactContext))
        return modules
    }

    override fun createViewManagers(
        reactApplicationContext: ReactApplicationContext
    ): List<ViewManager<*, *>> = emptyList()
}
