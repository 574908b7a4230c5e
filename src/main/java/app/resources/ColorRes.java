/*
 * Re-exposes seven colour ids of the generated R for the bill-payment module. colorError,
 * colorPrimaryDark, colorSuccess and colorWarning resolve to the same ids as in the AEPS ColorRes.
 */
package app.resources;

import in.evletix.R;

/** Colour ids of the bill-payment module, taken from the generated R. */
public final class ColorRes {
    public static final int colorAccent = R.color.colorAccent;
    public static final int colorCardBackground = R.color.colorCardBackground;
    public static final int colorError = R.color.colorError;
    public static final int colorPrimary = R.color.colorPrimary;
    public static final int colorPrimaryDark = R.color.colorPrimaryDark;
    public static final int colorSuccess = R.color.colorSuccess;
    public static final int colorWarning = R.color.colorWarning;
}
