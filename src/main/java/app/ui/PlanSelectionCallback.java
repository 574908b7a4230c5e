/*
 * Handles a tap on a bank row in the wallet bank account sheet. The tapped adapter item is looked
 * up by position and stored as requestModel on the fragment reached through the sheet's callback.
 * The bank field is set to "name phone", the choice is logged, and the sheet is dismissed. The
 * sheet's callback must be a TransferListenerHolder, or each cast here throws ClassCastException.
 */
package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.common2.ItemClickSupport;
import app.data.model.TransactionData;

import app.helpers.ViewUtils;

/**
 * Item click callback for the bank list sheet.
 * Stores the clicked entry on the offline request screen, shows it in the
 * bank field and closes the sheet.
 */
public class PlanSelectionCallback implements ItemClickSupport.OnItemClickListener {
    public final WalletBankAccountSheet host;

    public PlanSelectionCallback(WalletBankAccountSheet sheet) {
        this.host = sheet;
    }

    @Override
    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
        // The position indexes the adapter's items directly, so it must match the list the adapter
        // shows.
        TransactionData selected = this.host.adapter.items.get(position);
        ((TransferListenerHolder) this.host.callback).fragment.requestModel = selected;
        StringBuilder sb = ViewUtils.newBuilderWith("callbackRespond: ");
        sb.append(((TransferListenerHolder) this.host.callback).fragment.requestModel.name);
        sb.append(" ");
        ViewUtils.logErrorBuilder(sb, ((TransferListenerHolder) this.host.callback).fragment.requestModel.phone, OfflineRequestFragment.TAG);
        StringBuilder text = new StringBuilder();
        text.append(((TransferListenerHolder) this.host.callback).fragment.requestModel.name);
        text.append(" ");
        text.append(((TransferListenerHolder) this.host.callback).fragment.requestModel.phone);
        ((TransferListenerHolder) this.host.callback).fragment.bankEdit.setText(text.toString());
        this.host.dismiss();
    }
}
