/*
 * Handles a tap on an entry in the pincode popup. It logs the entry's tag and writes that tag into
 * the pincode field. It marks the service as available, stores the entry's id as the selected
 * pincode and closes the popup.
 */
package app.ui;

import android.text.InputFilter;

import androidx.core.content.ContextCompat;

import app.helpers.ViewUtils;

import com.google.android.material.textfield.TextInputEditText;

import app.adapter.PincodeAdapter;
import app.data.model.SortableItem;

import in.evletix.R;

import java.util.ArrayList;

public class PincodeSelectListener implements PincodeAdapter.ItemClickListener {

    public final PersonalDetailsFragment owner;
    /**
     * A raw list. Each element is cast to SortableItem on tap, so any other element type throws
     * ClassCastException.
     */
    public final ArrayList items;

    public PincodeSelectListener(PersonalDetailsFragment owner, ArrayList items) {
        this.owner = owner;
        this.items = items;
    }

    @Override
    public void onItemClick(int position) {
        ViewUtils.logErrorBuilder(ViewUtils.newBuilderWith("Pincode onItemClick: "),
                ((SortableItem) items.get(position)).tag,
                owner.logTag);

        // Input type 1 is InputType.TYPE_CLASS_TEXT. Together with the 40-character limit it
        // replaces the field's settings before the tag text is written. The cursor is then moved
        // to the end of that text.
        owner.pincodeEdit.setInputType(1);
        owner.pincodeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
        owner.pincodeEdit.setText(((SortableItem) items.get(position)).tag);
        TextInputEditText pincodeEdit = owner.pincodeEdit;
        pincodeEdit.setSelection(pincodeEdit.getText().length());
        owner.pincodeLayout.setEndIconDrawable(ContextCompat.getDrawable(owner.getActivity(), R.drawable.ic_done));
        owner.serviceAvailable = true;
        // The id, not the tag, is kept as selectedPincode, as a decimal string: id 42 becomes
        // "42".
        owner.selectedPincode = Long.toString(((SortableItem) items.get(position)).id);
        owner.pincodePopup.dismiss();
    }
}
