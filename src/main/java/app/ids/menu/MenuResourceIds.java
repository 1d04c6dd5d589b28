/*
 * Holds a single hex int constant naming a menu resource id.
 */
package app.ids.menu;

/// Menu constants
public final class MenuResourceIds {
    public static final int POWER_MENU_ITEM = 0x7f080101;
}
