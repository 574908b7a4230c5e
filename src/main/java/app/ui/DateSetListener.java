/*
 * Handles the date picked for date of birth. It writes the date into the field in a form such as
 * "05 Mar 1990" and marks a date as chosen. It also computes the age in whole years into the
 * owner's age field and clears any error on the date layout.
 */
package app.ui;

import android.app.DatePickerDialog;
import android.util.Log;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateSetListener implements DatePickerDialog.OnDateSetListener {
    public final PersonalDetailsFragment owner;

    public DateSetListener(PersonalDetailsFragment personalDetailsFragment) {
        owner = personalDetailsFragment;
    }

    /**
     * The picker passes the year, the zero-based month and the day in i, i1 and i2.
     */
    @Override
    public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
        try {
            // Initialize a new date variable.
            Calendar calendar = Calendar.getInstance();
            // Only the date parts are set; the time of day stays at the current time, which
            // affects neither the formatted text nor the age.
            calendar.set(i, i1, i2);
            // The pattern uses the default locale, so the month abbreviation follows the device
            // language.
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
            String dob = sdf.format(calendar.getTime());
            owner.dobEdit.setText(dob);
            owner.dobSelected = true;

            Date date = new Date();
            Calendar c1 = Calendar.getInstance();
            c1.setTime(date);
            int cY = c1.get(Calendar.YEAR);

            int ySelected = calendar.get(Calendar.YEAR);

            // The years are subtracted and one is taken off while this year's birthday is still
            // ahead; for example, born December 1990 gives 34 in January 2025.
            owner.age = cY - ySelected;
            int cM = c1.get(Calendar.MONTH);
            int mSelected = calendar.get(Calendar.MONTH);
            // A matching month and day count as the birthday having arrived, so someone born on 10
            // March turns a year older on 10 March itself.
            if (cM < mSelected || (cM == mSelected
                    && c1.get(Calendar.DAY_OF_MONTH) < calendar.get(Calendar.DAY_OF_MONTH))) {
                owner.age--;
            }
            Log.e(owner.logTag, "diff: " + owner.age);

            owner.dobLayout.setError(null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
