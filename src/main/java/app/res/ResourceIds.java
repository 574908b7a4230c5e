/*
 * Holds two integer resource ids as constants, one of them assigned in a static block.
 */
package app.res;

public final class ResourceIds {

    public static final int add_picture_options = 2130903040;
    public static final int recharge_tabs;

    static {
        recharge_tabs = 2130903045;
    }
}
