/*
 * Exercises the settings screen under Robolectric. It shows the stored player as a summary, the
 * about screen opens and its up arrow closes it, and the app chooser's list is sorted. Picking an
 * app saves it and updates the summary. openSettings and openChooser share the setup. The chooser
 * fills its list after the dialog appears, so openChooser polls while idling the main looper until
 * entries arrive.
 */
package com.qualedex.youtube.timer

import android.app.Dialog
import android.content.DialogInterface
import android.widget.ListView
import androidx.fragment.app.DialogFragment
import androidx.preference.Preference
import app.timer.util.TimerUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    /**
     * Returns the activity and the fragment it placed at android.R.id.content.
     */
    private fun openSettings(): Pair<SettingsActivity, SettingsActivity.SettingsFragment> {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        return activity to activity.supportFragmentManager.findFragmentById(android.R.id.content) as SettingsActivity.SettingsFragment
    }

    /** Opens the chooser from the player preference and waits for its list. */
    private fun openChooser(fragment: SettingsActivity.SettingsFragment): Dialog {
        fragment.findPreference<Preference>("player")!!.performClick()
        val looper = shadowOf(fragment.requireActivity().mainLooper)
        looper.idle()
        // The chooser lives in the fragment's child manager under the tag choosepckg.
        val dialog = (fragment.childFragmentManager.findFragmentByTag("choosepckg") as DialogFragment).requireDialog()
        val list = dialog.findViewById<ListView>(R.id.listView_app)!!
        // The loop polls for up to 10 seconds, idling the looper so posted results land. On
        // timeout the list stays empty, and the caller's assertions fail instead.
        val deadline = System.currentTimeMillis() + 10_000
        while (list.adapter.count == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            looper.idle()
        }
        return dialog
    }

    @Test
    fun settingsShowPreferencesWithTheChosenPlayer() {
        // Saved before the screen opens, so onCreatePreferences shows it as the summary.
        TimerUtils.saveDefaultPlayer(RuntimeEnvironment.getApplication(), "Tube")
        val (_, fragment) = openSettings()
        assertEquals("Tube", fragment.findPreference<Preference>("player")!!.summary)
        // These keys match the ones TimerUtils reads for the extend and fade settings.
        assertNotNull(fragment.findPreference<Preference>("EXTEND_DURATION"))
        assertNotNull(fragment.findPreference<Preference>("FADE_DURATION"))
    }

    @Test
    fun aboutOpensAboutScreenWhoseUpArrowFinishesIt() {
        val (activity, fragment) = openSettings()
        fragment.findPreference<Preference>("about")!!.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        // The about preference starts AboutActivity.
        assertEquals(AboutActivity::class.java.name, intent.component!!.className)

        // The recorded intent builds the about screen, whose home (up) item must finish it.
        val about = Robolectric.buildActivity(AboutActivity::class.java, intent).setup().get()
        assertNotNull(about.supportActionBar)
        about.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertTrue(about.isFinishing)
    }

    @Test
    fun chooserListsLauncherAppsByLabelAndATapSavesTheChoice() {
        // Installed in reverse alphabetical order, so the sorted assertion really tests the sort.
        MainScreenTest.installLauncherApp("org.example.zebra", "Zebra")
        MainScreenTest.installLauncherApp("org.example.alpha", "Alpha")
        val (activity, fragment) = openSettings()
        val dialog = openChooser(fragment)
        val list = dialog.findViewById<ListView>(R.id.listView_app)!!
        val labels = (0 until list.adapter.count).map { list.adapter.getView(it, null, list).findViewById<android.widget.TextView>(R.id.text)!!.text.toString() }
        // The progress layout is hidden once loading ends.
        assertEquals(android.view.View.GONE, dialog.findViewById<android.view.View>(R.id.pgBarLayout)!!.visibility)
        assertEquals(labels.sorted(), labels)
        val alpha = labels.indexOf("Alpha")
        assertTrue(alpha < labels.indexOf("Zebra"))

        // Tapping Alpha must save its package and label, update the summary and close the dialog.
        list.performItemClick(null, alpha, 0)
        shadowOf(activity.mainLooper).idle()
        assertEquals("org.example.alpha", TimerUtils.getDefaultPackage(activity))
        assertEquals("Alpha", TimerUtils.getDefaultPlayer(activity))
        assertEquals("Alpha", fragment.findPreference<Preference>("player")!!.summary)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun chooserCancelCloses() {
        val (activity, fragment) = openSettings()
        val dialog = openChooser(fragment) as android.app.AlertDialog
        // In this chooser the positive button is the cancel action; pressing it must close the
        // dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(activity.mainLooper).idle()
        assertFalse(dialog.isShowing)
    }
}
