/*
 * Re-exposes five colour ids of the app's generated R under the same names, so AEPS code reads
 * them from this class.
 */
package app.res;

import in.evletix.R;

/** The AEPS module's colours, from the app's R. */
public final class ColorRes {
    public static final int colorError = R.color.colorError;
    public static final int colorPrimaryDark = R.color.colorPrimaryDark;
    public static final int colorSuccess = R.color.colorSuccess;
    public static final int colorWarning = R.color.colorWarning;
    public static final int textColorPrimary = R.color.textColorPrimary;
}
