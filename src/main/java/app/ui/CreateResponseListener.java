/*
 * Finishes the virtual account creation started by AccountCodeClickListener. Both callbacks first
 * undo the busy state that listener put on the create button. A success then clears the code field
 * and shows a success dialog with the server's message. A failure shows an error dialog when a
 * message is available.
 */
package app.ui;

import android.view.View;

import app.common2.AppUtils;
import app.common2.ResponseCallback;
import app.common2.ResponseParser;

public class CreateResponseListener implements ResponseCallback {
    public final VirtualAccountFragment owner;

    public CreateResponseListener(VirtualAccountFragment virtualAccountFragment) {
        owner = virtualAccountFragment;
    }

    @Override
    public void onSuccess(String s) {
        try {
            // The button is restored before any parsing, so it becomes usable again even if
            // parsing throws.
            owner.progressBar.setVisibility(View.GONE);
            owner.createButton.setText("Create");
            owner.createButton.setEnabled(true);
            if (s != null) {
                if (ResponseParser.isSuccess(s)) {
                    // The input is cleared only on success, so a rejected code stays in the field
                    // for correction.
                    owner.accountCodeInput.setText("");
                    String message = ResponseParser.getMessage(s);
                    VirtualAccountFragment.showTransactionDialog(
                            owner, owner.context, "Success", message
                    );
                } else {
                    String message = ResponseParser.getErrorMessage(s);
                    if (message != null) {
                        AppUtils.showStatusDialog(owner.context, "Error", message, 0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String s) {
        owner.progressBar.setVisibility(View.GONE);
        owner.createButton.setText("Create");
        owner.createButton.setEnabled(true);
        if (s != null) {
            AppUtils.showStatusDialog(owner.context, "Error", s, 0);
        }
    }
}
