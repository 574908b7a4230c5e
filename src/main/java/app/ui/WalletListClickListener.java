/*
 * Opens WalletListScreen with the fragment's walletList as the "DataList" parcelable list. It uses
 * the fragment's walletRequestCode, so the result returns to WalletPaymentFragment.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import in.evletix.activity.WalletListScreen;

public class WalletListClickListener implements View.OnClickListener {
    public final WalletPaymentFragment fragment;

    public WalletListClickListener(WalletPaymentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent wallet = new Intent(fragment.context, WalletListScreen.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("DataList", fragment.walletList);
        wallet.putExtras(bundle);
        fragment.startActivityForResult(wallet, fragment.walletRequestCode);
    }
}
