/*
 * Opens a date-of-birth picker on the personal details screen. The picker starts at today's date
 * and cannot go past today, and DateSetListener handles the chosen date.
 */
package app.ui;

import android.app.DatePickerDialog;
import android.view.View;

import java.util.Calendar;

public class DatePickClickListener implements View.OnClickListener {
    public final PersonalDetailsFragment owner;

    public DatePickClickListener(PersonalDetailsFragment personalDetailsFragment) {
        owner = personalDetailsFragment;
    }

    @Override
    public void onClick(View v) {
        final Calendar currentTime = Calendar.getInstance();
        int cYear = currentTime.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, which is the form DatePickerDialog expects, so no
        // adjustment is needed.
        int cMonth = currentTime.get(Calendar.MONTH);
        int cDay = currentTime.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(owner.context, new DateSetListener(owner), cYear, cMonth, cDay);
        datePickerDialog.getDatePicker().setMaxDate(currentTime.getTimeInMillis());							//prevent dates greater then current
        datePickerDialog.show();
    }
}
