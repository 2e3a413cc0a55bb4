// Stand-in for the rating prompt library, which is not served here. It counts the app's starts and
// on the r-th asks for a star rating: s stars or more open the app's store page, fewer only close
// the prompt; p hears the rating.
package e.b.a

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.RatingBar

class f_2(private val context: Context, private val builder: a) {

    class a(val a: Context) {
        var s = 5f
        var r = 1
        var p: Listener? = null
    }

    interface Listener {
        fun onRating(rating: Float)
    }

    fun show() {
        val preferences = context.getSharedPreferences("rating_prompt", Context.MODE_PRIVATE)
        val starts = preferences.getInt("starts", 0) + 1
        preferences.edit().putInt("starts", starts).apply()
        if (starts != builder.r) return

        val stars = RatingBar(context).apply { numStars = 5; stepSize = 1f }
        val frame = FrameLayout(context).apply { addView(stars, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER)) }
        val dialog = AlertDialog.Builder(context).setTitle("Rate this app").setView(frame).create()
        stars.setOnRatingBarChangeListener { _, rating, _ ->
            builder.p?.onRating(rating)
            if (rating >= builder.s) {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName)))
            }
            dialog.dismiss()
        }
        dialog.show()
    }
}
