// Stand-in for the text shimmer library, which is not served here: a() moves a light gradient
// across the text view's paint, over and over, until b() stops it.
package e.e.a

import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.widget.TextView

class a(private val view: TextView) {

    private var animator: ValueAnimator? = null

    fun a() {
        val width = view.width.coerceAtLeast(1).toFloat()
        val colors = intArrayOf(view.currentTextColor, Color.parseColor("#FF8A65"), view.currentTextColor)
        animator = ValueAnimator.ofFloat(-width, width).apply {
            duration = 1500
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener {
                val x = it.animatedValue as Float
                view.paint.shader = LinearGradient(x, 0f, x + width, 0f, colors, null, Shader.TileMode.CLAMP)
                view.invalidate()
            }
            start()
        }
    }

    fun b() {
        animator?.cancel()
        animator = null
    }
}
