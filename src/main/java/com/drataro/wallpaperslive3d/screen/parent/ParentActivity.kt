/*
 * Base activity that, on every resume, opens OpenAgainActivity when the shared
 * Delegate.IS_NEED_SHOW_INTER flag is set and then clears the flag.
 */
package com.drataro.wallpaperslive3d.screen.parent

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.drataro.wallpaperslive3d.Delegate
import com.drataro.wallpaperslive3d.screen.open_again.OpenAgainActivity

abstract class ParentActivity(val layout: Int): AppCompatActivity(layout) {

    override fun onResume() {
        super.onResume()
        if (Delegate.IS_NEED_SHOW_INTER) {
            startActivity(Intent(this, OpenAgainActivity::class.java))
        }
        // Cleared on every resume, so one setting of the flag starts at most one ad screen.
        Delegate.IS_NEED_SHOW_INTER = false
    }

    companion object
}
