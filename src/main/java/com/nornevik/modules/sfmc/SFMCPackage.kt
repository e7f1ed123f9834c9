/*
 * Gives React Native one new SFMCModule, bound to the context it passes in, each time native
 * modules are requested, and an empty list of view managers.
 */
package com.nornevik.modules.sfmc

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * Registers SFMCModule with React Native and provides no view managers.
 */
class SFMCPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        return listOf(SFMCModule(reactContext))
    }

    override fun createViewManagers(
        reactApplicationContext: ReactApplicationContext
    ): List<ViewManager<*, *>> = emptyList()
}
