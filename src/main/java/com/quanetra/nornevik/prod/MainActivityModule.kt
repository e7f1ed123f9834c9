/*
 * React Native native module that exposes a single constant, has_soft_keys, telling JavaScript
 * whether the current activity's screen shows on-screen navigation keys. The value is worked out
 * whenever getConstants runs, from whatever activity is attached at that moment. When no activity
 * is attached, it falls back to true.
 */
package com.quanetra.nornevik.prod

import android.util.DisplayMetrics
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.ViewConfiguration
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule

class MainActivityModule(context: ReactApplicationContext?) : ReactContextBaseJavaModule(context) {

    override fun getConstants(): MutableMap<String, Any> {
        val constants: MutableMap<String, Any> = HashMap()
        constants["has_soft_keys"] = hasSoftKeys()
        return constants
    }

    private fun hasSoftKeys(): Boolean {
        var hasSoftwareKeys = true
        val activity = currentActivity ?: return hasSoftwareKeys

        if (activity.windowManager != null) {
            val display = activity.windowManager.defaultDisplay

            val realDisplayMetrics = DisplayMetrics()
            display.getRealMetrics(realDisplayMetrics)

            val realHeight = realDisplayMetrics.heightPixels
            val realWidth = realDisplayMetrics.widthPixels

            val displayMetrics = DisplayMetrics()
            display.getMetrics(displayMetrics)

            val displayHeight = displayMetrics.heightPixels
            val displayWidth = displayMetrics.widthPixels

            // Any gap between the full physical display and the area given to the app is taken as
            // room for navigation keys. For example, a real height of 2400 and an app height of
            // 2280 gives true, while equal sizes on both axes give false.
            hasSoftwareKeys = (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0
        } else {
            // Without a window manager, the code infers soft keys from the absence of both a
            // hardware menu key and a hardware back key.
            hasSoftwareKeys = !ViewConfiguration.get(activity).hasPermanentMenuKey()
                    && !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)
        }
        return hasSoftwareKeys
    }

    override fun getName(): String {
        // JavaScript looks the module up by this name.
        return "MainActivityModule"
    }
}
