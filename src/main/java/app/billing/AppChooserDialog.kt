/*
 * Shows a cancelable dialog of launchable apps and records the one the user taps. `onCreateDialog`
 * builds the adapter and inflated view first, then starts `InstalledAppsLoader`, since
 * `onLoadFinished` writes to both. A progress layout stays visible until the load completes, and
 * then the list is shown. A tap on a `ResolveInfo` entry saves the activity name and package
 * through `TimerUtils`, passes the name to the host's `OnAppSelectedListener` and dismisses the
 * dialog.
 */
package app.billing

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.AdapterView.OnItemClickListener
import android.widget.LinearLayout
import android.widget.ListView

import androidx.fragment.app.DialogFragment
import androidx.loader.app.LoaderManager
import androidx.loader.content.AsyncTaskLoader
import androidx.loader.content.Loader

import app.timer.util.TimerUtils

import com.qualedex.youtube.timer.R

import java.util.Collections
import java.util.HashSet

class AppChooserDialog : DialogFragment(), LoaderManager.LoaderCallbacks<List<Any>>, OnItemClickListener {

  private lateinit var adapter: VideoChooserAdapter
  private lateinit var dialogView: View
  private lateinit var chooserDialog: Dialog
  private var listener: OnAppSelectedListener? = null

  /**
   * A host that implements `OnAppSelectedListener` becomes the callback; otherwise `listener`
   * stays null.
   */
  override fun onAttach(context: Context) {
    super.onAttach(context)
    try {
      listener = context as OnAppSelectedListener
    } catch (e: ClassCastException) {
    }
  }

  /**
   * From Android M upward this overload returns early, so the assignment is left to
   * `onAttach(Context)`.
   */
  @Suppress("DEPRECATION")
  override fun onAttach(activity: Activity) {
    super.onAttach(activity)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) return
    try {
      listener = activity as OnAppSelectedListener
    } catch (e: ClassCastException) {
    }
  }

  @SuppressLint("InflateParams")
  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    dialogView = LayoutInflater.from(activity).inflate(R.layout.listview_dialog, null)

    adapter = VideoChooserAdapter(requireActivity())
    val listView = dialogView.findViewById<ListView>(R.id.listView_app)
    // The list starts hidden behind the progress layout and is revealed only in `onLoadFinished`.
    listView.visibility = View.GONE
    listView.adapter = adapter
    listView.onItemClickListener = this

    // `forceLoad` starts the background query at once; `onCreateLoader` ignores the id and always
    // builds the same loader.
    LoaderManager.getInstance(this).initLoader(1, null, this).forceLoad()
    // The only button is labelled cancel, and its listener just dismisses the dialog.
    chooserDialog = AlertDialog.Builder(activity, R.style.AppChooseTheme)
      .setTitle(R.string.choose_app_title)
      .setView(dialogView)
      .setCancelable(true)
      .setPositiveButton(R.string.cancel, DismissClickListener)
      .create()

    return chooserDialog
  }

  override fun onCreateLoader(id: Int, bundle: Bundle?): Loader<List<Any>> {
    return InstalledAppsLoader(activity!!)
  }

  /**
   * The result, which may be null, goes to the adapter unchanged; then the progress layout is
   * hidden and the list is shown.
   */
  override fun onLoadFinished(loader: Loader<List<Any>>, list: List<Any>?) {
    adapter.items = list
    dialogView.findViewById<LinearLayout>(R.id.pgBarLayout).visibility = View.GONE
    dialogView.findViewById<ListView>(R.id.listView_app).visibility = View.VISIBLE
  }

  override fun onLoaderReset(loader: Loader<List<Any>>) {}
  override fun onItemClick(adapterView: AdapterView<*>?, v: View?, position: Int, id: Long) {
    // Entries that are not a `ResolveInfo` are ignored and leave the dialog open.
    if (adapter.getItem(position) is ResolveInfo) {
      val info = adapter.getItem(position) as ResolveInfo
      val className = info.activityInfo.name

      // Each save is skipped if the fragment is no longer attached to a context.
      context?.let { TimerUtils.saveDefaultPlayer(it, className) }
      context?.let { TimerUtils.saveDefaultPackage(it, info.activityInfo.packageName) }
      try {
        listener!!.onAppSelected(className)
      } catch (ignore: Exception) {
        /* ignore exception */
      }
      // The dialog closes only after the choice has been saved and the listener has been notified.
      chooserDialog.dismiss()
    }
  }

  interface OnAppSelectedListener {
    fun onAppSelected(className: String?)
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  class InstalledAppsLoader(context: Context)
    : AsyncTaskLoader<List<Any>>(context) {
    /**
     * Lists the activities that answer MAIN with the LAUNCHER category. Each entry's
     * `activityInfo.name` is overwritten with its label, and the list is sorted before it is
     * returned.
     */
    override fun loadInBackground(): List<ResolveInfo> {
      val intent = Intent(Intent.ACTION_MAIN, null)
      intent.addCategory(Intent.CATEGORY_LAUNCHER)
      val pm: PackageManager = context.packageManager
      val activities = pm.queryIntentActivities(intent, 0)

      // Replace each activity name with the app's label
      for (p in activities) {
        val label = p.loadLabel(pm)
        // If the label is null, the existing activity name is kept.
        p.activityInfo.name = label?.toString() ?: p.activityInfo.name
      }
      // Sort the list of discovered apps by name
      Collections.sort(activities, ResolveInfo.DisplayNameComparator(pm))

      return activities
    }

    /**
     * Returns the distinct packages with a receiver for `action`; a package with several such
     * receivers appears once.
     */
    fun getReceiverPackages(context: Context, action: String): HashSet<String> {
      val info = context.packageManager.queryBroadcastReceivers(Intent(action), 0)
      var result = hashSetOf<String>()
      for (i in info) {
        result.add(i.activityInfo.packageName)
      }
      return result
    }

  }

  /**
   * A single stateless instance serves every dialog.
   */
  object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
      dialog.dismiss()
    }
  }

}
