/*
 * Clears the complaint type layout's error on every text change, so a shown error goes away once
 * the user edits. The before and after hooks do nothing.
 */
package app.bbps.listener;

import android.text.Editable;
import android.text.TextWatcher;

import in.evletix.app.bbps.activity.RaiseComplaintScreen;

public class InputErrorClearWatcher implements TextWatcher
{
    public final RaiseComplaintScreen screen;

    public InputErrorClearWatcher(RaiseComplaintScreen screen)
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
        screen.complaintTypeLayout.setError(null);
    }

    @Override
    public void afterTextChanged(Editable s)
    {
    }
}
