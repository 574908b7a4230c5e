/*
 * Two layout int constants whose values, 2130903040 and 2130903045, are not consecutive.
 */
package app.resources;

public final class Layout {

	public static final int add_picture_options = 2130903040;

	public static final int recharge_tabs = 2130903045;
}
