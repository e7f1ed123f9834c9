package com.quanetra.nornevik.prod

import androidx.lifecycle.Lifecycle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun appStartsAndMainActivityResumes() {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(Lifecycle.State.RESUMED, activity.lifecycle.currentState)
    }
}
