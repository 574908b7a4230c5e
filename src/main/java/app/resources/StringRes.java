package app.resources;

import in.evletix.R;

/** String ids of the bill-payment module, taken from the generated R. */
public final class StringRes {
    /**
     * Plain aliases of the generated R ids; each holds whatever value R assigns.
     */
    public static final int no_data = R.string.no_data;
    public static final int something_wrong = R.string.something_wrong;
}
