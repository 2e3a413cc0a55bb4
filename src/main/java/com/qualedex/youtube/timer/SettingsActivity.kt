/*
 * Hosts the preference screen and relays the app chooser's selection back to it. The activity adds
 * one SettingsFragment into the content view. The fragment wires the player and about preferences
 * to click listeners and shows the stored player as a summary. onAppSelected then updates that
 * summary directly instead of reloading preferences.
 */
package com.qualedex.youtube.timer

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import app.billing.AppChooserDialog
import app.timer.util.TimerUtils
import unnamed.SettingsPreferenceListener

class SettingsActivity : AppCompatActivity(), AppChooserDialog.OnAppSelectedListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs only on a fresh start. After recreation the fragment manager restores the existing
        // fragment, and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, SettingsFragment())
                .commit()
        }
    }

    /**
     * Requires the content fragment to be a SettingsFragment; any other fragment there makes the
     * cast throw.
     */
    override fun onAppSelected(className: String?) {
        (supportFragmentManager.findFragmentById(android.R.id.content) as SettingsFragment).showPlayer(className)
    }

    class SettingsFragment : PreferenceFragmentCompat() {

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.preferences, rootKey)
            findPreference<Preference>("player")!!.onPreferenceClickListener = SettingsPreferenceListener(1, this)
            findPreference<Preference>("about")!!.onPreferenceClickListener = SettingsPreferenceListener(0, this)
            // Seeds the summary from storage once. Later choices arrive through onAppSelected.
            showPlayer(TimerUtils.getDefaultPlayer(requireContext()))
        }

        /**
         * The chosen player shows as the player preference's summary.
         */
        fun showPlayer(player: String?) {
            findPreference<Preference>("player")!!.summary = player
        }
    }
}
