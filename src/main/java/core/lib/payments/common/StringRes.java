package core.lib.payments.common;

import in.evletix.R;

/** String ids of the bill-payment module, taken from the generated R. */
public final class StringRes {
    public static final int rupee = R.string.rupee;
    public static final int something_wrong = R.string.something_wrong;
}
