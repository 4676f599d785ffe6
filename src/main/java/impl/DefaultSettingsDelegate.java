/*
 * Gives an activity the activity_main_settings layout and, on first creation, puts the main
 * preferences fragment into its container; pause, resume and destroy do nothing.
 */
package impl;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;

import com.ro.settings.R;

import delegate.SettingsDelegate;

/**
 * Shows the main preference screen in the activity's layout.
 */
public class DefaultSettingsDelegate implements SettingsDelegate {

    @Override
    public int layoutId() {
        return R.layout.activity_main_settings;
    }

    @Override
    public void onCreate(AppCompatActivity activity, Bundle savedInstanceState) {
        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            // The transaction uses replace, so any fragment already in settings_container is
            // swapped out; the layout from layoutId must hold a view with that id.
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings_container, new MainSettingsFragment())
                    .commit();
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume(boolean navigationEnabled) {
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Public and static so the fragment manager can recreate it by class when state is restored.
     */
    public static class MainSettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // rootKey picks a sub-screen of main_settings to start from; null shows the whole
            // file.
            setPreferencesFromResource(R.xml.main_settings, rootKey);
        }
    }
}
