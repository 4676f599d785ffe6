/*
 * Holds fixed integer ids for two dialog texts, three fan option labels and a text handle style
 * title, which classes in this package pass to string lookups.
 */
package app.tweaks;

/**
 * String resource ids used by this package.
 */
public final class AppResources {
    public static final int
            dialog_content_disabling_google_play_services = 2131755103,
            dialog_content_enabling_google_play_services = 2131755104,
            fan_option_disable = 2131755126,
            fan_option_odin_style = 2131755127,
            fan_option_xbox_style = 2131755128,
            text_handle_style_title = 2131755385;
}
