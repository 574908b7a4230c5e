/*
 * Validates the PAN field of PersonalDetailsFragment as the user types and debounces a server
 * check. Each change resets the valid flag, end icon and error. Only once typing pauses for 500 ms
 * with a well-formed value does it call validatePan.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

import app.helpers.ViewUtils;

import app.common2.ValidationUtils;

import java.util.Timer;
import java.util.TimerTask;

public class PanCardTextWatcher implements TextWatcher{
    public final PersonalDetailsFragment panFragment ;

    public PanCardTextWatcher(PersonalDetailsFragment panFragment) {
        this.panFragment = panFragment;
    }

    /**
     * Holds the pending check; each onTextChanged cancels it before afterTextChanged schedules a
     * replacement on a new Timer.
     */
    public Timer debounceTimer;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        Log.e(panFragment.logTag, "onTextChanged: PAN Card No");
        panFragment.panValid = false;
        panFragment.panLayout.setEndIconDrawable(null);
        panFragment.panLayout.setError(null);

        // Format errors appear only once the trimmed text exceeds 9 characters, so partial input
        // is not flagged.
        if(ViewUtils.trimmedLength(panFragment.panEdit) > 9){
            if(!ValidationUtils.isValidPan(panFragment.panEdit.getText().toString().trim()) ) {
                panFragment.panLayout.setError("Please enter valid pancard number");
            }
        }

        if(debounceTimer != null)
            debounceTimer.cancel();
    }

    @Override
    public void afterTextChanged(Editable s) {
        Log.e(panFragment.logTag, "afterTextChanged: PAN Card No");
        debounceTimer = new Timer();
        debounceTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's thread and rereads the field, so it checks the text as it
                // stands 500 ms after the last edit.
                if (ValidationUtils.isValidPan(panFragment.panEdit.getText().toString().trim())) {
                    PersonalDetailsFragment.validatePan(panFragment);
                }
            }
        }, 500);
    }
}
