package app.dmt;

import in.evletix.R;

/** Animation ids of the DMT module, taken from the generated R. */
public final class AnimationRes {
    /**
     * Has the same value as R.anim.shake, so DMT classes need not import the app's R.
     */
    public static final int shake = R.anim.shake;
}
