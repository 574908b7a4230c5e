/*
 * Click listener that opens the owner fragment's date picker.
 */
package app.ui;

import android.view.View;

public class RetryClickListener implements View.OnClickListener {

    public final OfflineRequestFragment owner;

    public RetryClickListener(OfflineRequestFragment offlineRequestFragment) {
        owner = offlineRequestFragment;
    }

    @Override
    public void onClick(View view) {
        owner.showDatePicker();
    }
}
