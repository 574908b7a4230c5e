/*
 * Six int constants naming font resources, with consecutive values 2131296257 through 2131296262,
 * inlined into callers at compile time.
 */
package app.resources;

public final class Font {

	public static final int poppins_bold = 2131296257;

	public static final int poppins_extralight = 2131296258;

	public static final int poppins_light = 2131296259;

	public static final int poppins_medium = 2131296260;

	public static final int poppins_regular = 2131296261;

	public static final int poppins_semibold = 2131296262;
}
