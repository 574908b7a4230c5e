/*
 * Each constant holds the same int as the R.color entry of the same name. Renaming or deleting
 * that colour resource stops this class from compiling, and a new colour needs a new line here.
 */
package app.dmt.resources;

import in.evletix.R;

/** Colour ids of the DMT module, taken from the generated R. */
public final class AppColors {
    public static final int colorAccent = R.color.colorAccent;
    public static final int colorCardBackground = R.color.colorCardBackground;
    public static final int colorError = R.color.colorError;
    public static final int colorPrimary = R.color.colorPrimary;
    public static final int colorPrimaryDark = R.color.colorPrimaryDark;
    public static final int colorSuccess = R.color.colorSuccess;
    public static final int colorWarning = R.color.colorWarning;
    public static final int textColorPrimary = R.color.textColorPrimary;
}
