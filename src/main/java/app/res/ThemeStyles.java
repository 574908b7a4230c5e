package app.res;

import in.evletix.R;

/** The AEPS module's styles, from the app's R. */
public final class ThemeStyles {
    /**
     * Each constant reads the R style of the same name.
     */
    public static final int AppTheme_FullScreenDialog_Transparent = R.style.AppTheme_FullScreenDialog_Transparent;
    public static final int AppTheme_Slide = R.style.AppTheme_Slide;
}
