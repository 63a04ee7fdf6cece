/*
 * Stand-in for the Colorful theme library (not served by any registry): one default theme whose
 * colours and style live in stubs/res. Nothing in the app picks another theme.
 */
package org.talbero.colorful;

public class Colorful {

    private static final ThemeDelegate DELEGATE = new ThemeDelegate();

    public static ThemeDelegate getThemeDelegate() {
        return DELEGATE;
    }

    public static class ThemeDelegate {
        private final ThemeColor primary = new ThemeColor(R.color.colorful_primary);
        private final ThemeColor accent = new ThemeColor(R.color.colorful_accent);

        public ThemeColor getPrimaryColor() {
            return primary;
        }

        public ThemeColor getAccentColor() {
            return accent;
        }

        /** An AppCompat theme without action bar in the primary and accent colours. */
        public int getStyle() {
            return R.style.ColorfulTheme;
        }
    }

    public static class ThemeColor {
        private final int colorRes;

        ThemeColor(int colorRes) {
            this.colorRes = colorRes;
        }

        public int getColorRes() {
            return colorRes;
        }
    }
}
