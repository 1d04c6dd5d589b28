package app.ids.theme;

/// Constants class for theme resource identifiers
public final class ThemeResourceIds {
    /**
     * Compile-time constant copied into callers; recompile them after changing this value.
     */
    public static final int ZOOM_IN_OUT_STYLE = 0x7f0800fe;
}
