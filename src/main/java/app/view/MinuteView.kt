/*
 * Shows a minute count and a label inside a RelativeLayout inflated from minutes_layout, with each
 * TextView wrapped by its own `a` object. When running, setRun and the visibility callback call b
 * and then a on both wrappers; when not, they call b and clear each text's shader. The running
 * flag is the shared state: only setRun sets it, and any visibility change while not shown clears
 * it, so after reappearing the caller must call setRun(true) again. setTextMaxSize derives both
 * text sizes and the label offset from one value.
 */
package app.view

import android.content.Context
import android.os.Handler
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.qualedex.youtube.timer.R

import e.e.a.a

class MinuteView(context: Context) : RelativeLayout(context) {

    /**
     * True between setRun(true) and either setRun(false) or a visibility change while the view is
     * not shown.
     */
    private var running = false

    private val topAnimator: a
    private val bottomAnimator: a

    init {
        onFinishInflate()

        // RelativeLayout skips onDraw by default; this turns drawing on for the view itself.
        setWillNotDraw(false)

        LayoutInflater.from(context).inflate(R.layout.minutes_layout, this)

        // Horizontal margins around the minute value
        (findViewById<TextView>(R.id.minutes_tv).layoutParams as LayoutParams).rightMargin =
            resources.getDimensionPixelSize(R.dimen.time_margin)

        (findViewById<TextView>(R.id.minutes_tv).layoutParams as LayoutParams).leftMargin =
            resources.getDimensionPixelSize(R.dimen.time_margin)

        (findViewById<TextView>(R.id.minutes_txt_tv).layoutParams as LayoutParams).topMargin =
            resources.getDimensionPixelSize(R.dimen.time_top_margin)

        // Both wrappers are created only after inflation, since they take the inflated TextViews.
        topAnimator = a(findViewById(R.id.minutes_txt_tv))

        bottomAnimator = a(findViewById(R.id.minutes_tv))
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)

        // isShown also checks ancestors, so hiding a parent counts as hidden here.
        if (running && isShown) {
            recreate()
        } else {
            running = false
            topAnimator.b()
            findViewById<TextView>(R.id.minutes_txt_tv).paint.shader = null
            bottomAnimator.b()
            findViewById<TextView>(R.id.minutes_tv).paint.shader = null
        }
    }

    // Restarts both animations after a short delay
    private fun recreate() {
        // Handler() binds to the calling thread's Looper, so this must run on a thread that has
        // one, normally the UI thread.
        Handler().postDelayed({
            topAnimator.b()
            topAnimator.a()
            bottomAnimator.b()
            bottomAnimator.a()
        }, 250)
    }

    fun setRun(run: Boolean) {
        // Repeated calls with the same value do nothing, so b and a are not rerun.
        if (running != run) {
            if (run) {
                topAnimator.b()
                topAnimator.a()
                bottomAnimator.b()
                bottomAnimator.a()
            } else {
                topAnimator.b()
                // Clearing the shader returns the paint to plain colour drawing.
                findViewById<TextView>(R.id.minutes_txt_tv).paint.shader = null
                bottomAnimator.b()
                findViewById<TextView>(R.id.minutes_tv).paint.shader = null
            }
            running = run
        }
    }

    fun setMinute(minute: Int) {
        findViewById<TextView>(R.id.minutes_tv).text = minute.toString()
    }

    fun setTextMaxSize(maxSize: Int) {
        // Integer division truncates first: maxSize = 100 gives 100 / 16 = 6, so 24 px for the
        // minutes and 6 px for the label.
        findViewById<TextView>(R.id.minutes_tv).setTextSize(
            TypedValue.COMPLEX_UNIT_PX, (maxSize / 16 * 4).toFloat()
        )

        findViewById<TextView>(R.id.minutes_txt_tv).setTextSize(
            TypedValue.COMPLEX_UNIT_PX, (maxSize / 16).toFloat()
        )

        // Pull the label up by three quarters of its ascent
        val params = findViewById<TextView>(R.id.minutes_txt_tv).layoutParams as ViewGroup.MarginLayoutParams
        // ascent() is negative, so the margin is too: an ascent of -21.3 becomes -21, then -21 / 4
        // gives -5, and -5 * 3 gives -15 px.
        params.topMargin =
            findViewById<TextView>(R.id.minutes_txt_tv).paint.ascent().toInt() / 4 * 3

        // Reassigning layoutParams requests a new layout so the changed margin takes effect.
        findViewById<TextView>(R.id.minutes_txt_tv).layoutParams = params
    }

}
