/*
 * Fills RegistrationFragment's document list from a server reply and shows it through a new
 * ListAdapter. When the fragment's kycRejected flag is set, only documents marked rejected are
 * kept. The progress bar is hidden on success, on an unsuccessful reply and on a network error.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import app.adapter.ListAdapter;
import app.common2.ResponseCallback;
import app.common2.ResponseParser;
import app.data.model.Order;

import java.util.ArrayList;

public class ListResponseListener3 implements ResponseCallback {
    public final RegistrationFragment owner;

    public ListResponseListener3(RegistrationFragment kycDocumentFragment2) {
        this.owner = kycDocumentFragment2;
    }

    @Override
    public void onSuccess(String str) {
        try {
            Log.e("onSuccessResponse: ", str);
            boolean success = ResponseParser.isSuccess(str);
            // The progress bar is hidden before the success check, so it also clears for an
            // unsuccessful reply, which then changes nothing else.
            this.owner.progressBar.setVisibility(View.GONE);
            if (success) {
                ArrayList<Order> list = ResponseParser.parseDocumentList(str);
                // The list is cleared first, so each reply replaces the previous documents instead
                // of adding to them.
                this.owner.documents.clear();
                if (this.owner.kycRejected) {
                    // For example, with kycRejected true and three parsed documents where only the
                    // second is rejected, documents ends up holding that single entry.
                    for (int i2 = 0; i2 < list.size(); i2++) {
                        if (list.get(i2).rejected) {
                            this.owner.documents.add(list.get(i2));
                        }
                    }
                } else {
                    this.owner.documents.addAll(list);
                }
                Log.e("REGISTRATION", "onSuccess List Size :" + this.owner.documents.size());
                RegistrationFragment kycDocumentFragment2 = this.owner;
                // A fresh adapter is created on every successful reply, rather than notifying the
                // existing one.
                kycDocumentFragment2.adapter = new ListAdapter(kycDocumentFragment2.context, this.owner.documents);
                this.owner.documentList.setAdapter(this.owner.adapter);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @Override
    public void onError(String str) {
        this.owner.progressBar.setVisibility(View.GONE);
        Log.e("REGISTRATION", "onErrorResponse: " + str);
    }
}
