/*
 * A ReactActivity that renders the JavaScript component registered as nornevik.
 */
package com.quanetra.nornevik.prod

import com.facebook.react.ReactActivity

class MainActivity : ReactActivity() {

    /**
     * Name of the JavaScript app registered with AppRegistry, used to render the root component.
     */
    override fun getMainComponentName(): String {
        return "nornevik"
    }
}
