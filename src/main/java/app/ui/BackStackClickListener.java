package app.ui;

import android.view.View;
import android.widget.Toast;

import shared.util.ViewUtils;

public class BackStackClickListener implements View.OnClickListener {

    public final RegistrationFragment fragment;

    public BackStackClickListener(RegistrationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        try {
            // Pops the back stack; any failure is shown to the user as a long toast.
            fragment.getFragmentManager().h();
        } catch (Exception e) {
            Toast.makeText(fragment.context, ViewUtils.newStringBuilder("BackStack error").append(e.toString()).toString(),
                    Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }
}
