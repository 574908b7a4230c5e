/*
 * Pops the registration fragment's back stack on click. Any exception is caught and shown as a
 * long toast, with "BackStack error" followed by the exception text, and its stack trace is
 * printed.
 */
package app.ui;

import android.view.View;
import android.widget.Toast;

import app.helpers.ViewUtils;

public class BackStackClickListener implements View.OnClickListener {

    public final RegistrationFragment fragment;

    public BackStackClickListener(RegistrationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        try {
            fragment.getFragmentManager().popBackStack();
        } catch (Exception e) {
            Toast.makeText(fragment.context, ViewUtils.newBuilderWith("BackStack error").append(e.toString()).toString(),
                    Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }
}
