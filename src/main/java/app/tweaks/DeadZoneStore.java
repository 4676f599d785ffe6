/*
 * Saves the left and right joystick dead-zone settings to a small key=value text file under
 * /mnt/vendor/retrostation and reads them back into SettingKeys. save() builds the text with
 * dumpDeadZone and overwrites the whole file. load() parses each line and sets the matching
 * setting. I/O errors in both are printed and not thrown, so callers get no signal that a load or
 * save failed.
 */
package app.tweaks;

import android.util.Log;

import config.SettingKeys;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class DeadZoneStore {
    /**
     * Builds one "Name=value\n" line per stick, so the file always holds exactly two lines in the
     * order LeftJoystick, then RightJoystick.
     */
    private static String dumpDeadZone() {
        String content = "";
        content += "LeftJoystick=" + SettingKeys.LEFT_JOYSTICK_DEAD_ZONE.get() + "\n";
        content += "RightJoystick=" + SettingKeys.RIGHT_JOYSTICK_DEAD_ZONE.get() + "\n";
        return content;
    }

    public static void load() {
        File file = new File("/mnt/vendor/retrostation/dead_zone_data");
        // With no file nothing was saved yet, so the settings keep their current values.
        if (!file.exists()) {
            return;
        }
        FileReader reader = null;
        BufferedReader bufferedReader = null;
        try {
            reader = new FileReader(file);
            bufferedReader = new BufferedReader(reader);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                System.out.println(line);
                // The value is everything after the first '='; a line without '=' gives index -1,
                // so substring starts at 0 and takes the whole line.
                int index = line.indexOf('=');
                String value = line.substring(index + 1, line.length());
                Log.i("SaveDeadZoneUtils", value);
                // Matching is by prefix, and any other line is skipped. Only IOException is caught
                // below, so a value that Float.parseFloat rejects throws a NumberFormatException
                // out of load.
                if (line.startsWith("LeftJoystick")) {
                    SettingKeys.LEFT_JOYSTICK_DEAD_ZONE.set(Float.parseFloat(value));
                } else if (line.startsWith("RightJoystick")) {
                    SettingKeys.RIGHT_JOYSTICK_DEAD_ZONE.set(Float.parseFloat(value));
                }
            }
            Log.i("SaveDeadZoneUtils", "load success!!!!!!!!!!!!!!!!!");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the BufferedReader already closes the wrapped FileReader; the second close
            // is a no-op on a closed reader.
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                System.out.println("异常：" + e.toString());
            }
        }
    }

    public static void save() {
        String content = dumpDeadZone();
        File pathFile = new File("/mnt/vendor/retrostation");
        // The mkdirs result is not checked; a failure only shows later as file.exists() being
        // false.
        if (!pathFile.exists()) {
            try {
                pathFile.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        File file = new File("/mnt/vendor/retrostation/dead_zone_data");
        if (!file.exists()) {
            try {
                file.createNewFile();
                file.setReadable(true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // This is re-checked because createNewFile may have failed; in that case nothing is
        // written and nothing is reported.
        if (file.exists()) {
            try {
                // Without the append flag, FileWriter truncates the file on open, so afterwards
                // the file holds exactly content.
                FileWriter fileWriter = new FileWriter(file);
                fileWriter.write("");
                fileWriter.append(content);
                fileWriter.flush();
                fileWriter.close();
                Log.i("SaveDeadZoneUtils", "dead_zone_data: " + content);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
