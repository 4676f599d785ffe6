package theme;

/**
 * The app's colour palette.
 */
public final class ThemeManager {

    public static final class Palette {
        /**
         * The palette in use.
         */
        public static Palette current = new Palette(0xFF009688);

        /**
         * Final, so a palette never changes after it is built; a different accent means assigning
         * a new Palette to current.
         */
        public final int accentColor;

        public Palette(int accentColor) {
            this.accentColor = accentColor;
        }
    }
}
