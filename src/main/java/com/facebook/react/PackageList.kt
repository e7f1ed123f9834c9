/*
 * Each read of packages builds a new list holding one new MainReactPackage, so callers can add to
 * it without changing later reads.
 */
package com.facebook.react

import com.facebook.react.shell.MainReactPackage

/**
 * The list that React Native's autolinking generates: MainReactPackage and the autolinked native
 * packages. lottie-react-native is left out, as MainAppImpl registers it.
 */
class PackageList(reactNativeHost: ReactNativeHost) {
    val packages: ArrayList<ReactPackage>
        get() = arrayListOf(MainReactPackage())
}
