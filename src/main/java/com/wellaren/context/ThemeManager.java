/*
 * Holds one mutable Theme. ApplicationContext fills its string fields from the settings and the
 * screens read them.
 */
package com.wellaren.context;

/**
 * The app's theme, as its settings file gives it.
 */
public final class ThemeManager {
    public final Theme theme = new Theme();

    public static final class Theme {
        /** Exactly "DARK" picks the dark layouts. */
        public String PrimaryBgColor;
        /** The action bar's colour, a colour string such as "#1E3A5F". */
        public String ActionBarBgColor;
    }
}
