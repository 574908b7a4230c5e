/*
 * Reacts to a chip being checked by passing the rupee sign, a space and the chip's tag to
 * ViewUtils.setTextFromBuilder, along with the activity's total amount view. Unchecking a chip
 * does nothing.
 */
package app.bbps.listener;

import android.widget.CompoundButton;

import app.bbps.R;

import app.helpers.ViewUtils;

import com.google.android.material.chip.Chip;

import in.evletix.app.bbps.activity.BBPSFetchPayBills;

public class BillerChipCheckListener implements CompoundButton.OnCheckedChangeListener
{
    public final BBPSFetchPayBills activity;
    public final Chip chip;

    public BillerChipCheckListener(BBPSFetchPayBills activity, Chip chip)
    {
        this.activity = activity;
        this.chip = chip;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        if (isChecked)
        {
            // The chip's tag must be a String or null, or this cast throws.
            ViewUtils.setTextFromBuilder(new StringBuilder().append(activity.getResources().getString(R.string.rupee)).append(" "), (String) chip.getTag(), activity.totalAmountView);
        }
    }
}
