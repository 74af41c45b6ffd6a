/*
 * Covers the two exit screens. PreLastActivity finishes with RESULT_OK for the go-out button and
 * RESULT_CANCELED for the stay button. LastActivity finishes itself after a delay, measured on
 * Robolectric's paused main looper.
 */
package com.drataro.wallpaperslive3d.screen.last

import android.app.Activity
import android.os.Looper
import android.view.View
import com.drataro.wallpaperslive3d.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PreLastActivityTest {

    @Test
    fun goOutAnswersOkAndStayAnswersCancelled() {
        // Each pair maps a button id to the result code the caller should receive. A new activity
        // is built for each pair, since a clicked one is already finishing.
        for ((button, result) in listOf(R.id.btnGoOut to Activity.RESULT_OK, R.id.btnStay to Activity.RESULT_CANCELED)) {
            val activity = Robolectric.buildActivity(PreLastActivity::class.java).setup().get()
            activity.findViewById<View>(button).performClick()
            assertTrue(activity.isFinishing)
            assertEquals(result, shadowOf(activity).resultCode)
        }
    }

    @Test
    fun theLastScreenClosesItselfAfterTwoSeconds() {
        val activity = Robolectric.buildActivity(LastActivity::class.java).setup().get()
        // Advancing 1900 ms and then 100 ms pins the close to the 2000 ms mark: still open just
        // before it, finishing right at it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900))
        assertFalse(activity.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertTrue(activity.isFinishing)
    }
}
