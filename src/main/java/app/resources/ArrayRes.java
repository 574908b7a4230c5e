package app.resources;

import in.evletix.R;

/** Array ids of the bill-payment module, taken from the generated R. */
public final class ArrayRes {
    public static final int recharge_tabs = R.array.recharge_tabs;
}
