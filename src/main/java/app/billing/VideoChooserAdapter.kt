/*
 * Backs a list or spinner that mixes ResolveInfo app entries with other objects, which are shown
 * as plain header rows. Each ResolveInfo row is inflated from item_layout with a ViewHolder, and
 * its icon is loaded off the main thread by an IconLoader. Any other item is drawn by setting its
 * toString() on a header_dialog view, whose root must be a TextView. getView and getDropDownView
 * share createView and bindView. The IconLoader stored in an ImageView's tag decides which load
 * may set that image.
 */
package app.billing

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.qualedex.youtube.timer.R

internal class VideoChooserAdapter(context: Context) : BaseAdapter() {

    private val packageManager: PackageManager = context.packageManager
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * A null list counts as empty in getCount, but getItem dereferences it with !!, so no position
     * may be requested before it is assigned.
     */
    var items: List<Any>? = null

    override fun getCount(): Int {
        return items?.size ?: 0
    }

    override fun getItem(position: Int): Any? {
        return items!![position]
    }

    override fun getItemId(position: Int): Long {
        // ResolveInfo rows use their labelRes as the id; other items use hashCode, and a null item
        // maps to 0.
        return when (getItem(position)) {
            is ResolveInfo -> (getItem(position) as ResolveInfo).labelRes.toLong()
            else -> getItem(position)?.hashCode()?.toLong() ?: 0
        }
    }

    override fun getViewTypeCount(): Int {
        // BaseAdapter reports one type, so this yields two, matching the 0 and 1 returned by
        // getItemViewType.
        return super.getViewTypeCount() + 1
    }

    override fun getItemViewType(position: Int): Int {
        return if (getItem(position) is ResolveInfo) {
            0
        } else {
            1
        }
    }


    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var v = convertView
        if (v == null) {
            v = createView(inflater, position, parent)
            checkNotNull(v) { "View must not be null." }
        }
        // Binding runs for recycled views too, so each row is refilled from its current item.
        bindView(position, v)
        return v
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var v = convertView
        if (v == null) {
            v = createView(inflater, position, parent)
            checkNotNull(v) { "View must not be null." }
        }
        bindView(position, v)
        return v
    }

    private fun createView(inflater: LayoutInflater?, position: Int, parent: ViewGroup?): View? {
        return when (getItem(position) is ResolveInfo) {

            // Non-app entries are shown as section headers
            false -> inflater!!.inflate(R.layout.header_dialog, parent, false)
            true -> {
                val view = inflater!!.inflate(R.layout.item_layout, parent, false)
                // The holder caches the title and icon lookups so bindView can reach them later
                // through the row's tag.
                view.tag = ViewHolder(view)
                view
            }
            else -> throw IllegalStateException("Unknown")
        }
    }

    private fun bindView(position: Int, view: View) {
        when {
            getItem(position) is ResolveInfo -> {
                val resolveInfo = getItem(position) as ResolveInfo
                val holder = view.tag as ViewHolder
                // Each bind starts a new loader; its init block settles ownership against any
                // loader already tagged on the same ImageView.
                val loader = IconLoader(resolveInfo, holder.icon, packageManager)
                loader.execute()
                // The title shows the activity class name from activityInfo, not a loaded label.
                holder.title.text = resolveInfo.activityInfo.name
            }
            else -> (view as TextView).text = getItem(position).toString()
        }
    }

    /**
     * Only app rows are enabled, so header rows can't be selected.
     */
    override fun isEnabled(position: Int): Boolean {
        return getItem(position) is ResolveInfo
    }

    private class ViewHolder(v: View) {
        var title: TextView = v.findViewById(R.id.text)
        var icon: ImageView = v.findViewById(R.id.iv_icon)

        init {
            v.tag = this
        }
    }

    /**
     * Loads one ResolveInfo icon in the background; the ImageView's tag names the only loader
     * whose result may be shown.
     */
    class IconLoader(
        private val resolveInfo: ResolveInfo,
        val imageView: ImageView,
        private val packageManager: PackageManager
    ) : AsyncTask<Void, Void, Drawable>() {

        override fun doInBackground(vararg params: Void?): Drawable {
            return resolveInfo.loadIcon(packageManager)
        }

        init {
            // Reuse a running load for the same package, otherwise replace it
            val loader = imageView.tag
            // Same package: the loader already running keeps the tag and this one cancels itself.
            // Different package: the old loader is cancelled, the image is blanked so a stale icon
            // isn't left showing, and this loader takes the tag.
            if (loader is IconLoader) {
                if (loader.resolveInfo.activityInfo.packageName == resolveInfo.activityInfo.packageName) {
                    cancel(true)
                } else {
                    loader.cancel(true)
                    imageView.setImageDrawable(null)
                    imageView.tag = this
                }
            } else {
                imageView.setImageDrawable(null)
                imageView.tag = this
            }
        }

        override fun onPostExecute(result: Drawable?) {
            super.onPostExecute(result)
            // A loader that lost the tag to a newer one drops its result, so a recycled row never
            // shows another app's icon.
            if (this == imageView.tag) {
                try {
                    imageView.setImageDrawable(result)
                } catch (e: Exception) {
                    // If setting the drawable throws here, the result is handed to a
                    // SetImageRunnable posted to the view's message queue instead.
                    imageView.post(SetImageRunnable(this, result))
                }
            }
        }
    }
}
