/*
 * Works like EndIconResetWatcher but for the comments layout: every text change removes its end
 * icon and clears its error. The before and after hooks are empty.
 */
package app.bbps.listener;

import android.text.Editable;
import android.text.TextWatcher;

import in.evletix.app.bbps.activity.RaiseComplaintScreen;

public class SecondaryEndIconResetWatcher implements TextWatcher
{
    public final RaiseComplaintScreen screen;

    public SecondaryEndIconResetWatcher(RaiseComplaintScreen screen)
    {
        this.screen = screen;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        screen.commentsLayout.setEndIconDrawable(null);
        screen.commentsLayout.setError(null);
    }

    @Override
    public void afterTextChanged(Editable s)
    {
    }
}
