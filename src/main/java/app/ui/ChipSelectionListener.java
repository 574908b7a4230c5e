/*
 * Keeps one amount chip selected in an MposWithdrawFragment's ChipGroup and copies the chosen
 * chip's preset amount into the fragment's amount field. The fragment's selectedTransactionType
 * field holds the last checked chip id, and this listener both reads and writes it.
 */
package app.ui;

import com.google.android.material.chip.ChipGroup;

import in.evletix.R;

public class ChipSelectionListener implements ChipGroup.OnCheckedChangeListener {

    public final MposWithdrawFragment owner;

    public ChipSelectionListener(MposWithdrawFragment ownerPassed) {
        this.owner = ownerPassed;
    }

    @Override
    public void onCheckedChanged(ChipGroup chipGroup, int checkedId) {

        // A checkedId of -1 means no chip is checked. Re-checking the stored id restores the
        // previous choice, so deselecting a chip does not stick.
        if (checkedId == -1) {
            chipGroup.check(owner.selectedTransactionType);
        } else {
            // Each listed chip id maps to a fixed amount string, e.g. chip3100 writes "3100". An
            // id not listed here leaves the amount field unchanged but is still stored below.
            if (checkedId == R.id.chip500) {
                owner.amountField.setText("500");
            }
            if (checkedId == R.id.chip1000) {
                owner.amountField.setText("1000");
            }
            if (checkedId == R.id.chip3000) {
                owner.amountField.setText("3000");
            }
            if (checkedId == R.id.chip3100) {
                owner.amountField.setText("3100");
            }
            if (checkedId == R.id.chip4000) {
                owner.amountField.setText("4000");
            }
            if (checkedId == R.id.chip5000) {
                owner.amountField.setText("5000");
            }
            if (checkedId == R.id.chip6000) {
                owner.amountField.setText("6000");
            }
            if (checkedId == R.id.chip10000) {
                owner.amountField.setText("10000");
            }
            // The id is stored only for a real selection, so the -1 branch above can restore the
            // last chosen chip.
            owner.selectedTransactionType = checkedId;
        }
    }
}
