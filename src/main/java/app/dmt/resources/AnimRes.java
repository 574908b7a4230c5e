package app.dmt.resources;

import in.evletix.R;

/** Animation ids of the DMT module, taken from the generated R. */
public final class AnimRes {
    /**
     * Holds the same id as R.anim.shake, so renaming the animation resource breaks the build here.
     */
    public static final int shake = R.anim.shake;
}
