/*
 * Screen for creating a virtual account from an entered account code; the create button's
 * AccountCodeClickListener handles submission. A static helper shows a two-button dialog whose
 * Okay finishes the host activity and whose Cancel goes to a DismissClickListener.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;

import in.evletix.R;

public class VirtualAccountFragment extends CallbackFragment {

    public static final String TAG = VirtualAccountFragment.class.getSimpleName();
    public Context context;
    public ConstraintLayout rootLayout;
    public TextInputEditText accountCodeInput;
    public Button createButton;
    public ProgressBar progressBar;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_create_virtual_account, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rootLayout = view.findViewById(R.id.rootConstraintLayout);
        // The account code field, button and progress bar are public fields so that
        // AccountCodeClickListener, which receives this fragment, can reach them.
        accountCodeInput = view.findViewById(R.id.edt_account_code);
        createButton = view.findViewById(R.id.btnCreate);
        progressBar = view.findViewById(R.id.pbProgress);

        createButton.setOnClickListener(new AccountCodeClickListener(this));
    }
    /**
     * Static, so callers pass the fragment and context explicitly. setCancelable(false) blocks
     * back presses and outside taps, so the dialog closes only through its buttons.
     */
    public static void showTransactionDialog(final VirtualAccountFragment fragment, Context context, String title, String message) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.transaction_dialog, null);

        TextView mDialogTitle = dialogView.findViewById(R.id.tvDialogTitle);
        TextView mDialogDesc = dialogView.findViewById(R.id.tvDialogDesc);
        final Button okay = dialogView.findViewById(R.id.btnOkay);
        Button cancel = dialogView.findViewById(R.id.btnCancel);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();

        // TextUtils.isEmpty treats null and "" alike, so either text can be omitted and its view
        // is hidden instead of showing a blank line.
        if (!TextUtils.isEmpty(title)) {
            mDialogTitle.setText(title);
        } else {
            mDialogTitle.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(message)) {
            mDialogDesc.setText(message);
        } else {
            mDialogDesc.setVisibility(View.GONE);
        }

        okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Okay ends the whole host activity, not just the dialog.
                dialog.dismiss();
                fragment.getActivity().finish();
            }
        });

        // Cancel is handled by a DismissClickListener that receives both the fragment and the
        // dialog.
        cancel.setOnClickListener(new DismissClickListener(fragment, dialog));
    }

    /**
     * Static method with an empty body; calling it has no effect.
     */
    public static void ignoreClick(View view) {
    }
}
