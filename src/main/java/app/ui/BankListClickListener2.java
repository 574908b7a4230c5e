/*
 * Opens the bank list screen with the owner's banks under the key "DataList", and starts it for a
 * result with the owner's bankRequestCode so the reply can be matched to this request.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import in.evletix.activity.BankListScreen;

public class BankListClickListener2 implements View.OnClickListener {

    public final NetBankingFragment owner;

    public BankListClickListener2(NetBankingFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(owner.context, BankListScreen.class);
        Bundle args = new Bundle();
        args.putParcelableArrayList("DataList", owner.banks);
        intent.putExtras(args);
        owner.startActivityForResult(intent, owner.bankRequestCode);
    }

}
