package app.dmt.resources;

import in.evletix.R;

/** Style ids of the DMT module, taken from the generated R. */
public final class StyleIds {
    /**
     * These copy R.style ids, which can change between builds, so use them only as theme
     * arguments.
     */
    public static final int AppTheme_FullScreenDialog_Transparent = R.style.AppTheme_FullScreenDialog_Transparent;
    public static final int AppTheme_Slide = R.style.AppTheme_Slide;
    public static final int DialogStyle = R.style.DialogStyle;
}
