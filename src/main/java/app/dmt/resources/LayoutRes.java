/*
 * Holds two layout IDs; recharge_tabs is set in the static block.
 */
package app.dmt.resources;

public final class LayoutRes {
    public static final int add_picture_options = 2130903040;
    public static final int recharge_tabs;

    static {
        recharge_tabs = 2130903045;
    }
}
