/*
 * getScreenTitle never returns; throw null raises a NullPointerException on every call.
 */
package app.ui;

public class ScreenTitleFragment extends CallbackFragment {

    public static String getScreenTitle() {
        throw null;
    }

}
