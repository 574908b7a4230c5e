/*
 * On click, opens an OperatorSheet wired to the owner's stateListener, giving it owner.states
 * under the "DataList" key and showing it in the owner's child fragment manager with owner.tag.
 */
package app.bbps.ui;

import android.os.Bundle;
import android.view.View;

public class OpenDataListClickListener implements View.OnClickListener {

    public final BillPaymentFragment owner;

    public OpenDataListClickListener(BillPaymentFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        OperatorSheet sheet = new OperatorSheet(owner.stateListener);
        Bundle args = new Bundle();
        args.putParcelableArrayList("DataList",owner.states);
        sheet.setArguments(args);
        sheet.show(owner.getChildFragmentManager(), owner.tag);
    }
}
