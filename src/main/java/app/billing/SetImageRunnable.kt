/*
 * A Runnable that, when run, puts the given drawable, which may be null, into the `IconLoader`'s
 * image view.
 */
package app.billing

import android.graphics.drawable.Drawable

internal class SetImageRunnable(private val imageHolder: VideoChooserAdapter.IconLoader,
                       private val drawable: Drawable?) : Runnable {

  override fun run() {
    imageHolder.imageView.setImageDrawable(drawable)
  }
}
