package delegate;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * What the main settings screen shows: its layout, and its content through the screen's life.
 */
public interface SettingsDelegate {
    int layoutId();

    void onCreate(AppCompatActivity activity, Bundle savedInstanceState);

    void onPause();

    /**
     * Told on each resume whether the navigation bar is shown.
     */
    void onResume(boolean navigationEnabled);

    void onDestroy();
}
