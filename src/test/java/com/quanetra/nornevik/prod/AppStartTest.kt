/*
 * Checks under Robolectric that the running application is MainApplication and that its start
 * leaves the SFMC init flag readable. It then checks that MainActivity can be driven to RESUMED.
 */
package com.quanetra.nornevik.prod

import androidx.lifecycle.Lifecycle
import com.nornevik.util.CoreSharedPrefField.SFMC_HAS_INIT_ONCE
import com.nornevik.util.SharedPreferenceUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The app as its host starts it: MainApplication from the manifest, then the launcher activity. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun appStartsAndMainActivityResumes() {
        assertTrue(RuntimeEnvironment.getApplication() is MainApplication)
        assertNotNull(SharedPreferenceUtil.getBoolean(SFMC_HAS_INIT_ONCE))
        // Robolectric's setup() runs create, start, postCreate, resume and visible in that order,
        // so the activity must end RESUMED.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(Lifecycle.State.RESUMED, activity.lifecycle.currentState)
    }
}
