package app.ids.drawable;

/**
 * Constant class for drawable resource ids
 * */
public final class DrawableResourceIds {
    /**
     * Compile-time constant inlined where used; changing it requires recompiling those callers.
     */
    public static final int ICON_DP_HIGHLIGHT = 0x7f0d001c;
}
