/*
 * Gates the document upload on a click: it checks the registration fragment's document list and
 * starts the upload at the fragment's current uploadIndex only when every entry has its cancelled
 * flag set.
 */
package app.ui;

import android.view.View;

import app.common2.AppUtils;

public class DocumentClickListener implements View.OnClickListener {
    public final RegistrationFragment documentsHolder;

    public DocumentClickListener(RegistrationFragment registrationFragment) {
        this.documentsHolder = registrationFragment;
    }

    @Override
    public void onClick(View v) {
        boolean isSelected = true;
        // Stops at the first entry whose cancelled flag is false, so the dialog names only that
        // document. An empty list skips the loop and goes straight to the upload.
        for (int i = 0; i < documentsHolder.documents.size(); i++) {
            if (!documentsHolder.documents.get(i).cancelled) {
                isSelected = false;
                AppUtils.showStatusDialog(documentsHolder.context, "Error", "Please select document for " + documentsHolder.documents.get(i).name, 0);
                break;
            }
        }

        if (isSelected) {
            RegistrationFragment.uploadDocument(documentsHolder, documentsHolder.uploadIndex);
        }
    }
}
