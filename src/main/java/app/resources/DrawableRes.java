package app.resources;

import in.evletix.R;

/** Drawable ids of the bill-payment module, taken from the generated R. */
public final class DrawableRes {
    public static final int history_selector = R.drawable.history_selector;
    public static final int home_selector = R.drawable.home_selector;
    public static final int report_selector = R.drawable.report_selector;
    public static final int support_selector = R.drawable.support_selector;
}
