// Stand-in for the HrRatingBar view of the com.akin.cleaner.hrratingstar library:
// a row of five stars; tapping a star fills it and the ones before it and reports its number (1..5).
package com.akin.cleaner.hrratingstar

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

class HrRatingBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private var listener: ((Int) -> Unit)? = null
    var rating = 0
        private set

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        for (i in 0 until STARS) {
            val star = TextView(context)
            star.textSize = 32f
            star.setTextColor(Color.rgb(0xFF, 0xB3, 0x00))
            star.setPadding(8, 0, 8, 0)
            star.setOnClickListener { rate(i + 1) }
            addView(star)
        }
        showRating()
    }

    fun setRatingChangeListener(listener: (Int) -> Unit) {
        this.listener = listener
    }

    private fun rate(rate: Int) {
        rating = rate
        showRating()
        listener?.invoke(rate)
    }

    private fun showRating() {
        for (i in 0 until childCount) {
            (getChildAt(i) as TextView).text = if (i < rating) "\u2605" else "\u2606"
        }
    }

    companion object {
        private const val STARS = 5
    }
}
