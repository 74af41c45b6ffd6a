/*
 * Asks the user whether to leave. The go-out button sets RESULT_OK before finishing, while the
 * stay button finishes without setting a result, which NavigationActivity treats as staying.
 */
package com.drataro.wallpaperslive3d.screen.last

import android.os.Bundle
import android.view.View
import android.widget.Button

import com.drataro.wallpaperslive3d.R
import com.drataro.wallpaperslive3d.screen.parent.ParentActivity

class PreLastActivity : ParentActivity(R.layout.activity_pre_last) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<Button>(R.id.btnGoOut).setOnClickListener {
            setResult(RESULT_OK)
            finish()
        }

        findViewById<Button>(R.id.btnStay).setOnClickListener {
            finish()
        }
    }

    /**
     * Layout click handler that acts like the system back press.
     */
    fun close(v: View){
        onBackPressed()
    }
}
