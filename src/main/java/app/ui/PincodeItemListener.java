/*
 * Applies a pincode picked from the suggestion popup in PincodeFormFragment. The field switches to
 * free text, the item's tag becomes the field text, the id is stored as the selected pincode, the
 * pincode is marked serviceable and the popup is dismissed.
 */
package app.ui;

import android.text.InputFilter;
import android.text.InputType;

import androidx.core.content.ContextCompat;

import app.adapter.PincodeAdapter;
import app.data.model.SortableItem;

import in.evletix.R;

import app.helpers.ViewUtils;

import java.util.ArrayList;

public class PincodeItemListener implements PincodeAdapter.ItemClickListener {

    public final PincodeFormFragment fragment;
    /**
     * A raw list; each element is cast to SortableItem on use, so it must hold only SortableItem
     * objects.
     */
    public final ArrayList pincodes;

    public PincodeItemListener(PincodeFormFragment fragment, ArrayList pincodes) {
        this.fragment = fragment;
        this.pincodes = pincodes;
    }

    @Override
    public void onItemClick(int position) {
        ViewUtils.logErrorBuilder(ViewUtils.newBuilderWith("Pincode onItemClick: "), ((SortableItem) pincodes.get(position)).tag, "REGISTRATION");
        // Text input with a 40-character limit is needed because the tag shown in the field can be
        // longer than a numeric pincode.
        fragment.pincodeEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        fragment.pincodeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
        fragment.pincodeEdit.setText(((SortableItem) pincodes.get(position)).tag);
        // Places the cursor after the inserted label.
        fragment.pincodeEdit.setSelection(fragment.pincodeEdit.getText().length());
        fragment.pincodeLayout.setEndIconDrawable(ContextCompat.getDrawable(fragment.getActivity(), R.drawable.ic_done));

        fragment.pincodeServiceable = true;
        // The stored value is the item's numeric id turned into a string, not the text shown in
        // the field.
        fragment.selectedPincode = Long.toString(((SortableItem) pincodes.get(position)).id);
        // Dismissed last, after the field and flags are updated.
        fragment.pincodePopup.dismiss();
    }
}
