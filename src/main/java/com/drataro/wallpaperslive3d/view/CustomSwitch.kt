/*
 * Extends SwitchCompat so that drag movements are reported to one listener, which also receives
 * the checked changes. Each move event turns the finger's x into a percentage of the width and
 * picks a callback by the current state.
 */
package com.drataro.wallpaperslive3d.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat

/**
 * An on/off switch that is dragged across: while dragging it reports how far the thumb is, in
 * percent of its width.
 */
class CustomSwitch @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SwitchCompat(context, attrs) {

    interface onDraggableSwitchListener : CompoundButton.OnCheckedChangeListener {
        fun onDraggableSwitchOnMax()
        fun onDraggableSwitchOffMin()
        fun onDraggableSwitchOnMiddle(percentage: Int)
        fun onDraggableSwitchOffMiddle(percentage: Int)
        fun onTouchEvent(v: View?, event: MotionEvent?)
    }

    private var listener: onDraggableSwitchListener? = null

    fun setOnDraggableSwitchListener(listener: onDraggableSwitchListener) {
        this.listener = listener
        // The same object serves as the checked-change listener.
        setOnCheckedChangeListener(listener)
    }

    /**
     * Sets the state without telling the listener.
     */
    fun changeState(checked: Boolean, listener: onDraggableSwitchListener) {
        // The listener is detached first so that setting isChecked fires no onCheckedChanged. The
        // listener passed in is then attached, and it can differ from the stored one.
        setOnCheckedChangeListener(null)
        isChecked = checked
        setOnCheckedChangeListener(listener)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        listener?.onTouchEvent(this, event)
        if (event.actionMasked == MotionEvent.ACTION_MOVE && width > 0) {
            // For a width of 200, x = 150 gives 75. A finger past either edge clamps to 0 or 100.
            val percentage = (event.x * 100 / width).toInt().coerceIn(0, 100)
            // When unchecked, the drag goes toward on, and 100 means OnMax. When checked, it goes
            // toward off, and 0 means OffMin.
            when {
                !isChecked && percentage == 100 -> listener?.onDraggableSwitchOnMax()
                !isChecked -> listener?.onDraggableSwitchOnMiddle(percentage)
                percentage == 0 -> listener?.onDraggableSwitchOffMin()
                else -> listener?.onDraggableSwitchOffMiddle(percentage)
            }
        }
        // Super still handles the event, so normal tapping and dragging keep toggling the switch.
        return super.onTouchEvent(event)
    }
}
