/*
 * Handles clicks on settings preferences by acting on the owning settings fragment, using the mode
 * fixed at construction to pick the action.
 */
package unnamed;

import android.content.Intent;

import androidx.preference.Preference;

import com.qualedex.youtube.timer.AboutActivity;
import com.qualedex.youtube.timer.SettingsActivity;

import app.billing.AppChooserDialog;

public final class SettingsPreferenceListener implements Preference.OnPreferenceClickListener {
    // 0 opens the about screen, 1 shows the app chooser dialog
    public final int mode;
    /**
     * Must be a SettingsActivity.SettingsFragment, because both modes cast it to that type.
     */
    public final Object owner;

    public SettingsPreferenceListener(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        switch(mode) {
            case 0:
                ((SettingsActivity.SettingsFragment)owner).startActivity(new Intent(((SettingsActivity.SettingsFragment)owner).getContext(), AboutActivity.class));
                // Returning false marks the click as not handled, so the preference's own click
                // handling still runs.
                return false;
            case 1:
                AppChooserDialog customDialogFragment = new AppChooserDialog();
                // The dialog is shown through the fragment's child fragment manager and registered
                // there under this tag.
                customDialogFragment.show(((SettingsActivity.SettingsFragment)owner).getChildFragmentManager(), "choosepckg");
                return false;
            default:
                throw null;
        }
    }
}
