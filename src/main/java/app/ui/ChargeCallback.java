/*
 * Handles the reply to a charge lookup for NetBankingFragment. On success it replaces the
 * fragment's item list with the parsed payments and picks the first entry whose status is 1. It
 * then shows a service-charge note for that entry, or hides the note when no entry matches. An
 * error reply is only logged.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import app.helpers.ViewUtils;

import app.data.model.Payment;
import app.common2.ResponseCallback;
import app.common2.ResponseParser;

import in.evletix.R;

public class ChargeCallback implements ResponseCallback {

    /**
     * The fragment whose items, item and note views this callback writes to.
     */
    public final NetBankingFragment mFragment;

    public ChargeCallback(NetBankingFragment mFragment) {
        this.mFragment = mFragment;
    }

    @Override
    public void onSuccess(String response) {
        // Any exception while parsing or updating views is caught below and only printed, so the
        // views keep their previous state.
        try {
            Log.e("onSuccessResponse: ", response);
            if (ResponseParser.isSuccess(response)) {
                mFragment.items.clear();
                mFragment.items = ResponseParser.parsePayments(response);
                // First entry with status 1, or null when there is none
                Payment found = null;
                for(int i=0; i< mFragment.items.size(); i++){
                    if(mFragment.items.get(i).status == 1){
                        found = mFragment.items.get(i);
                        break;
                    }
                }
                mFragment.item = found;
                if (mFragment.item != null) {
                    Log.e(NetBankingFragment.TAG, "onSuccess: NB NOT NULL");
                    mFragment.noteText.setVisibility(View.VISIBLE);
                    mFragment.chargeText.setVisibility(View.VISIBLE);
                    // A method of "PERCENT" in any letter case gives a percentage message: an
                    // amount of 2 shows "2% will be charge...". Any other method shows the rupee
                    // string before the amount as a flat fee.
                    if(mFragment.item.method.compareToIgnoreCase("PERCENT") == 0){
                        mFragment.chargeText.setText(mFragment.item.amount+"% will be charge as service charge");
                    } else {
                        mFragment.chargeText.setText(mFragment.getResources().getString(R.string.rupee)+mFragment.item.amount+" will be charge as per PG fee");
                    }
                } else {
                    // Both texts are hidden when no entry has status 1, which includes an empty
                    // list.
                    mFragment.noteText.setVisibility(View.GONE);
                    mFragment.chargeText.setVisibility(View.GONE);
                }
            } else {
                ResponseParser.getErrorMessage(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error) {
        ViewUtils.logErrorConcat("onErrorResponse: ", error, NetBankingFragment.TAG);
    }
}
