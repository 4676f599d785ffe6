/*
 * Writes LED settings to the enable and brightness sysfs nodes of a left and a right driver, for a
 * two-LED or a four-LED layout. Each public method queues its write method through
 * MainHandler.execute. That method reads flags, colors and brightness from SettingKeys and writes
 * both enable nodes. Then, unless the first boolean argument is true, it writes the
 * brightness-scaled colors.
 */
package app.led;

import sysfs.SysfsWriter;

import android.graphics.Color;

import config.SettingKeys;

import threading.MainHandler;

import java.util.Arrays;
import java.util.Locale;

public class ThemeUpdater {

  // Formats the type and the RGB components of a color, each component
  // multiplied by the given scalar.
  private static String formatScaledColor(int type, int rgb, float scalar) {
    // Example: type 1, color #FF8000 and scalar 0.5 give "1-127:64:0", as the int casts truncate
    // 127.5; Locale.ROOT keeps the digits ASCII.
    return String.format(
        Locale.ROOT,
        "%d-%d:%d:%d",
        type,
        (int) (Color.red(rgb) * scalar),
        (int) (Color.green(rgb) * scalar),
        (int) (Color.blue(rgb) * scalar)
      );
  }

  private static void writeSimpleLeds(boolean[] useDefaults) {
    // Only the first vararg counts; calling with no arguments gives false.
    boolean useDefault = useDefaults.length > 0 && useDefaults[0];
    // Both setting strings need at least two comma-separated entries, with left at index 0 and
    // right at index 1.
    String[] enableValues = useDefault
      ? SettingKeys.ONE_COLOR.getDefaultValue().split(",")
      : SettingKeys.ONE_COLOR.get().split(",");
    String[] colors = SettingKeys.SEPARATE_COLORS.get().split(",");
    int leftColor = Color.parseColor(colors[0]);
    int rightColor = Color.parseColor(colors[1]);
    float brightness = SettingKeys.COLOR_BRIGHTNESS.get();

    SysfsWriter
      .write("/sys/class/sn3112l/led/enable", enableValues[0], false);
    SysfsWriter
      .write("/sys/class/sn3112r/led/enable", enableValues[1], false);

    // The colors are only written when the first flag is not set.
    if (!useDefault) {
      SysfsWriter.write(
          "/sys/class/sn3112l/led/brightness",
          formatScaledColor(1, leftColor, brightness),
          false);
      SysfsWriter.write(
          "/sys/class/sn3112r/led/brightness",
          formatScaledColor(1, rightColor, brightness),
          false);
    }
  }

  private static void writeMultiLeds(boolean[] useDefaults) {
    boolean useDefault = useDefaults.length > 0 && useDefaults[0];
    // Needs four integer entries; only the value 1 switches an LED on.
    int[] enabledLeds = Arrays
      .stream(useDefault
          ? SettingKeys.RGB_LED.getDefaultValue().split(",")
          : SettingKeys.RGB_LED.get().split(","))
      .mapToInt(Integer::parseInt)
      .toArray();
    boolean ledAo = enabledLeds[0] == 1;
    boolean ledBo = enabledLeds[1] == 1;
    boolean ledCo = enabledLeds[2] == 1;
    boolean ledDo = enabledLeds[3] == 1;
    // A and C drive the left enable node, B and D the right; "0,0,1,0" gives left 1, right 0.
    boolean enableOuterLeds = ledAo || ledCo;
    boolean enableInnerLeds = ledBo || ledDo;

    String[] colors = SettingKeys.RGB_COLORSET.get().split(",");
    // An LED that is off is written as 0:0:0, and its colorset entry is never parsed.
    int ledAcolor = ledAo ? Color.parseColor(colors[0]) : Color.BLACK;
    int ledBcolor = ledBo ? Color.parseColor(colors[1]) : Color.BLACK;
    int ledCcolor = ledCo ? Color.parseColor(colors[2]) : Color.BLACK;
    int ledDcolor = ledDo ? Color.parseColor(colors[3]) : Color.BLACK;
    float brightness = SettingKeys.COLOR_BRIGHTNESS.get();

    SysfsWriter.write(
        "/sys/class/sn3112l/led/enable",
        (enableOuterLeds ? 1 : 0),
        false);
    SysfsWriter.write(
        "/sys/class/sn3112r/led/enable",
        (enableInnerLeds ? 1 : 0),
        false);

    // The colors are only written when the first flag is not set.
    if (!useDefault) {
      // Each driver's brightness node gets two writes, type 2 first and then type 1.
      SysfsWriter.write(
          "/sys/class/sn3112l/led/brightness",
          formatScaledColor(2, ledAcolor, brightness),
          false);
      SysfsWriter.write(
          "/sys/class/sn3112r/led/brightness",
          formatScaledColor(2, ledBcolor, brightness),
          false);
      SysfsWriter.write(
          "/sys/class/sn3112l/led/brightness",
          formatScaledColor(1, ledCcolor, brightness),
          false);
      SysfsWriter.write(
          "/sys/class/sn3112r/led/brightness",
          formatScaledColor(1, ledDcolor, brightness),
          false);
    }
  }

  public static void applySimpleLeds(boolean... useDefaults) {
    MainHandler.execute(() -> writeSimpleLeds(useDefaults));
  }
  
  public static void applyMultiLeds(boolean... useDefaults) {
    MainHandler.execute(() -> writeMultiLeds(useDefaults));
  }

}
