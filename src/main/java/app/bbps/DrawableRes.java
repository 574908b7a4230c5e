package app.bbps;

import in.evletix.R;

/** Drawable ids of the bill-payment module, taken from the generated R. */
public final class DrawableRes {
    public static final int ic_light_bulb = R.drawable.ic_light_bulb;
    public static final int ic_no_data = R.drawable.ic_no_data;
    public static final int ic_warning = R.drawable.ic_warning;
}
