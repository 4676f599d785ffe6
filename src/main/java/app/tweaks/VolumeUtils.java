/*
 * Maps a volume step from 0 to 15 onto a table value, stores it in the persist.sys.audio.value
 * property, then sets the music stream to its own current level again.
 */
package app.tweaks;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemProperties;

public class VolumeUtils {
    public static void setVolumeLevel(int volume, Context context) {
        try {
            int[] volumeTable = {
                    0, 2786, 7647, 14595, 31623, 61684, 101197, 162208,
                    223701, 319522, 428549, 528750, 648635, 741433, 855067, 1000000};
            // Steps outside the table, such as -1 or 16, change nothing.
            if (volume >= 0 && volume < volumeTable.length) {
                SystemProperties.set("persist.sys.audio.value", String.valueOf(volumeTable[volume]));
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // Sets the music stream to the level it already has, so its volume index stays the
                // same.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
