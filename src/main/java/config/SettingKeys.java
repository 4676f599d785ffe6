/*
 * Declares each setting once as a static field holding its key and its default, and callers read
 * and write through that field, as in SettingKeys.chargeSeparation.set(true). The grouping
 * comments only order the fields. A field's name and its stored key differ in places, and the key
 * string is what is stored: renaming a field keeps its data, while changing a key string leaves
 * the old value behind under the old key.
 */
package config;

import android.view.KeyEvent;

import config.KeyMapping.BooleanSetting;
import config.KeyMapping.FloatSetting;
import config.KeyMapping.IntSetting;
import config.KeyMapping.NodeBooleanSetting;
import config.KeyMapping.SetSetting;
import config.KeyMapping.StringSetting;
import config.KeyMapping.WhiteListSetting;

/**
 * Every setting of the app, each stored in Settings.System under its key.
 */
public final class SettingKeys {
    // display and video output
    public static final BooleanSetting keepScreenOn = new BooleanSetting("keep_screen_on", false);
    public static final BooleanSetting keepScreenOnWhenVideoOutput = new BooleanSetting("keep_screen_on_when_video_output", false);
    public static final BooleanSetting activePortScreenOn = new BooleanSetting("active_port_screen_on", false);
    public static final BooleanSetting forceLandscape = new BooleanSetting("force_landscape", false);
    public static final BooleanSetting forceLandscapeWhenOutputVideo = new BooleanSetting("force_landscape_when_output_video", false);
    public static final BooleanSetting turnOffScreenWhenOutputVideo = new BooleanSetting("turn_off_screen_when_output_video", false);
    public static final BooleanSetting HDMI_REBOOT_GUARD = new BooleanSetting("hdmi_reboot_guard", false);
    /**
     * Stored in the System table; SettingsActivityBase.isNavigationEnabled reads the Global-table
     * entry named hide_nav_bar instead, so the two are separate values.
     */
    public static final BooleanSetting HIDE_NAV_BAR = new BooleanSetting("hide_nav_bar", false);
    public static final StringSetting backlightPwm = new StringSetting("backlight_pwm", "1");
    public static final IntSetting INPUT_DISPLAY_RESET = new IntSetting("input_display_reset", 0);
    public static final IntSetting hapticsLevel = new IntSetting("haptics_level", 1);

    // system
    public static final BooleanSetting USB_CONNECT_NOTICE = new BooleanSetting("usb_connect_notice", true);
    public static final BooleanSetting NETWORK_SPEED = new BooleanSetting("network_speed", false);
    /**
     * Defaults to true; isSupported reports true only while the node path exists, and the value
     * itself is still stored under selinux_enforce.
     */
    public static final NodeBooleanSetting selinuxEnforce = new NodeBooleanSetting("selinux_enforce", true, "/sys/fs/selinux/enforce_start");
    public static final IntSetting PROCESS_LIMIT = new IntSetting("process_limit", -1);
    public static final IntSetting swapMode = new IntSetting("swap_mode", 0);
    public static final IntSetting volumeLevel = new IntSetting("volume_level", 15);
    /**
     * A float setting: an unset key, or one holding text that does not parse, reads 0.6.
     */
    public static final FloatSetting vibrationStrength = new FloatSetting("vibration_strength", 0.6f);

    // charging
    public static final BooleanSetting limitCapacityCharge = new BooleanSetting("limit_capacity_charge", false);
    public static final IntSetting batteryProtectMode = new IntSetting("battery_protect_mode", 0);
    /**
     * ChargeController.setSeparation writes this flag.
     */
    public static final BooleanSetting chargeSeparation = new BooleanSetting("charge_separation", false);
    public static final IntSetting chargeSeparationLevel = new IntSetting("charge_separation_level", 80);
    public static final FloatSetting chargingLedBrightness = new FloatSetting("charging_led_brightness", 1f);

    // LEDs
    public static final StringSetting ONE_COLOR = new StringSetting("led_one_color", "1,1");
    /**
     * These defaults are comma-joined strings, with two entries in ONE_COLOR and here and four in
     * RGB_LED and RGB_COLORSET; StringSetting stores them as given and splits nothing.
     */
    public static final StringSetting SEPARATE_COLORS = new StringSetting("led_separate_colors", "#FFFFFF,#FFFFFF");
    public static final StringSetting RGB_LED = new StringSetting("led_rgb", "1,1,1,1");
    public static final StringSetting RGB_COLORSET = new StringSetting("led_rgb_colorset", "#FFFFFF,#FFFFFF,#FFFFFF,#FFFFFF");
    public static final FloatSetting COLOR_BRIGHTNESS = new FloatSetting("led_color_brightness", 1f);

    // fan
    public static final BooleanSetting FAN_ENABLED = new BooleanSetting("fan_enabled", true);
    /**
     * Fan modes are plain ints: when unset, the mode reads 1 and the charging mode reads 4, and
     * IntSetting accepts any value.
     */
    public static final IntSetting FAN_MODE = new IntSetting("fan_mode", 1);
    public static final IntSetting FAN_MODE_CHARGING = new IntSetting("fan_mode_charging", 4);
    public static final IntSetting SENSOR_VALUE = new IntSetting("fan_sensor_value", 0);
    public static final StringSetting THERMAL_ZONE = new StringSetting("fan_thermal_zone", "CPU");

    // power saving
    public static final BooleanSetting POWER_SAVING = new BooleanSetting("power_saving", false);
    public static final BooleanSetting CLEAN_FOREGROUND_PROCESSES = new BooleanSetting("clean_foreground_processes", false);
    /**
     * Minutes. AutoCleanProcessesTrigger multiplies this by 60,000 to get the delay in
     * milliseconds, so 5 gives 300,000 ms, and the default 0 posts the cleanup right at screen
     * off, provided POWER_SAVING is on.
     */
    public static final IntSetting DELAYED_EXECUTION = new IntSetting("delayed_execution", 0);
    /**
     * Each get builds a fresh HashSet, and an unset key yields an empty set.
     */
    public static final SetSetting IGNORE_LIST = new SetSetting("ignore_list");

    // app lists
    public static final WhiteListSetting WHITE_LIST = new WhiteListSetting("white_list");
    /**
     * Unlike WHITE_LIST, whose default is null, these lists default to the empty string.
     */
    public static final StringSetting USER_WHITE_LIST = new StringSetting("user_white_list", "");
    public static final StringSetting LOCKED_APPS = new StringSetting("locked_apps", "");
    public static final StringSetting EXCLUDE_KEY_FOCUS_LIST = new StringSetting("exclude_key_focus_list", "");
    public static final StringSetting AUTO_LAUNCH_APPS = new StringSetting("auto_launch_apps", "");
    public static final BooleanSetting tencentStartDisabled = new BooleanSetting("tencent_start_disabled", false);

    // gamepad
    public static final StringSetting FIRST_GAMEPAD_SETTING = new StringSetting("first_gamepad_setting", "");
    public static final StringSetting SECOND_GAMEPAD_SETTING = new StringSetting("second_gamepad_setting", "");
    public static final IntSetting controllerStyle = new IntSetting("controller_style", 1);
    public static final BooleanSetting styleZeroEnabled = new BooleanSetting("controller_style_zero", false);
    public static final BooleanSetting styleTwoEnabled = new BooleanSetting("controller_style_two", false);
    public static final IntSetting triggerInputMode = new IntSetting("trigger_input_mode", 0);
    public static final BooleanSetting autoDisconnectController = new BooleanSetting("auto_disconnect_controller", false);
    public static final BooleanSetting preventPressHome = new BooleanSetting("prevent_press_home", false);
    public static final FloatSetting leftStickScale = new FloatSetting("left_stick_scale", 1f);
    public static final FloatSetting rightStickScale = new FloatSetting("right_stick_scale", 1f);
    public static final FloatSetting LEFT_JOYSTICK_DEAD_ZONE = new FloatSetting("left_joystick_dead_zone", 0.15f);
    public static final FloatSetting RIGHT_JOYSTICK_DEAD_ZONE = new FloatSetting("right_joystick_dead_zone", 0.15f);
    /**
     * The stored key is first_trigger_dead_zone, and for the next field second_trigger_dead_zone,
     * so code that reads those keys directly sees these sensitivities.
     */
    public static final FloatSetting FIRST_CURSOR_SENSITIVITY = new FloatSetting("first_trigger_dead_zone", 0.15f);
    public static final FloatSetting SECOND_CURSOR_SENSITIVITY = new FloatSetting("second_trigger_dead_zone", 0.15f);

    // keys
    public static final BooleanSetting modeSwitch = new BooleanSetting("mode_switch", false);
    public static final BooleanSetting modeReset = new BooleanSetting("mode_reset", false);
    /**
     * Defaults are KeyEvent button codes, read back as plain ints.
     */
    public static final IntSetting PRIMARY_ACTION = new IntSetting("primary_action", KeyEvent.KEYCODE_BUTTON_A);
    public static final IntSetting SECONDARY_ACTION = new IntSetting("secondary_action", KeyEvent.KEYCODE_BUTTON_B);
    /**
     * These four defaults are plain numbers rather than KeyEvent constants and are returned as
     * stored.
     */
    public static final IntSetting selectKey = new IntSetting("select_key", 314);
    public static final IntSetting startKey = new IntSetting("start_key", 315);
    public static final IntSetting homeKey = new IntSetting("home_key", 102);
    public static final IntSetting backKey = new IntSetting("back_key", 158);
    public static final IntSetting m1Key = new IntSetting("m1_key", KeyEvent.KEYCODE_BUTTON_C);
    /**
     * Both M keys default to the same code, BUTTON_C, so they map alike until one is set.
     */
    public static final IntSetting m2Key = new IntSetting("m2_key", KeyEvent.KEYCODE_BUTTON_C);
    /**
     * The default is the literal string None rather than null, so an unset value is never empty.
     */
    public static final StringSetting m1AppPackage = new StringSetting("m1_app_package", "None");

    // mouse mode
    public static final BooleanSetting MOUSE_MODE_ENABLED = new BooleanSetting("mouse_mode_enabled", false);
    /**
     * MOUSE_MODE_ENABLED, just above, decides whether GamepadConfigStore.save applies a config at
     * once; this flag is kept under its own key, previous_mouse_mode.
     */
    public static final BooleanSetting previousMouseModeSetting = new BooleanSetting("previous_mouse_mode", false);
    /**
     * The shortcut keys stay empty strings until a shortcut is recorded and stored.
     */
    public static final StringSetting SHORTCUT_FIRST_KEY = new StringSetting("mouse_mode_shortcut_first_key", "");
    public static final StringSetting SHORTCUT_SECOND_KEY = new StringSetting("mouse_mode_shortcut_second_key", "");
}
