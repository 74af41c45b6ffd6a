package com.drataro.wallpaperslive3d

import android.app.Activity
import android.view.View
import android.widget.TextView

/**
 * Clicks the one view of the screen whose text is exactly text.
 */
fun Activity.clickText(text: String) {
    val views = ArrayList<View>()
    window.decorView.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT)
    views.single { (it as TextView).text.toString() == text }.performClick()
}
