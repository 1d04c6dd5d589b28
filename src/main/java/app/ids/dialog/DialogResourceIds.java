package app.ids.dialog;

/**
 * Constant class for dialog resource ids
 * */
public final class DialogResourceIds {
    /**
     * Callers embed this value at compile time; recompile them whenever it changes.
     */
    public static final int DIALOG_UNBINDER_LAYOUT = 0x7f080100;
}
