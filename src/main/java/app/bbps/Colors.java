package app.bbps;

import in.evletix.R;

/** Colour ids of the bill-payment module, taken from the generated R. */
public final class Colors {
    public static final int colorAccent = R.color.colorAccent;
    public static final int colorCardBackground = R.color.colorCardBackground;
    public static final int colorPrimary = R.color.colorPrimary;
    public static final int colorPrimaryDark = R.color.colorPrimaryDark;
}
