package app.ui;

import app.data.model.Contact;
import app.listener.DepositModeListener;

/**
 * Stores the picked contact and shows its nickname in the fragment's transferModeEdit.
 */
public class SelectionListener implements DepositModeListener {

    public final OfflineRequestFragment fragment;

    public SelectionListener(OfflineRequestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSelect(Contact model) {
        fragment.accountModel = model;
        fragment.transferModeEdit.setText(model.nickname);
    }
}
