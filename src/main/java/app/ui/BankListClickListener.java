package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import in.evletix.activity.BankListScreen;

/**
 * BankListClickListener is a listener class used for handling click events
 * to show list of banks to user in the AddBankFragment fragment.
 *
 * When the view is clicked, it starts the BankListScreen activity with
 * the list of banks passed as extras. The bank list data is obtained
 * from the 'fragment' object.
 *
 * The activity gets started using the startActivityForResult() method,
 * and the requestCode is obtained from the 'fragment' object.
 */
public class BankListClickListener implements View.OnClickListener {
    public final AddBankFragment fragment;

    public BankListClickListener(AddBankFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(fragment.context, BankListScreen.class);
        Bundle bundle = new Bundle();
        // The "DataList" key must match the key BankListScreen reads its extras from.
        bundle.putParcelableArrayList("DataList", fragment.bankList);
        intent.putExtras(bundle);
        // The result comes back to this fragment's onActivityResult under fragment.requestCode,
        // which must match the code it checks there.
        fragment.startActivityForResult(intent, fragment.requestCode);
    }
}
