/*
 * Applies a pincode chosen from the popup list in BusinessDetailsFragment. The chosen item's tag
 * becomes the field text, its id becomes the fragment's pincode, and the field is marked
 * serviceable with a done icon before the popup closes.
 */
package app.ui;

import android.text.InputFilter;
import android.text.InputType;

import androidx.core.content.ContextCompat;

import app.helpers.ViewUtils;

import app.adapter.PincodeAdapter;
import app.data.model.SortableItem;

import in.evletix.R;

import java.util.ArrayList;

public class PincodeItemClickListener implements PincodeAdapter.ItemClickListener {

    public final BusinessDetailsFragment pincodeFragment;
    /**
     * Raw list; each entry is cast to SortableItem, so any other element type throws
     * ClassCastException on click.
     */
    public final ArrayList items;

    public PincodeItemClickListener(BusinessDetailsFragment pincodeFragment, ArrayList items) {
        this.pincodeFragment = pincodeFragment;
        this.items = items;
    }

    @Override
    public void onItemClick(int position) {
        ViewUtils.logErrorBuilder(ViewUtils.newBuilderWith("Pincode onItemClick: "), ((SortableItem) items.get(position)).tag, "REGISTRATION");
        // The field is switched to plain text with a 40-character limit, so the tag can be longer
        // or non-numeric than a typed pincode.
        pincodeFragment.pincodeInput.setInputType(InputType.TYPE_CLASS_TEXT);
        pincodeFragment.pincodeInput.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(40)});
        pincodeFragment.pincodeInput.setText(((SortableItem) items.get(position)).tag);
        // Moves the cursor to the end of the inserted tag.
        pincodeFragment.pincodeInput.setSelection(pincodeFragment.pincodeInput.getText().length());
        pincodeFragment.pincodeLayout.setEndIconDrawable(ContextCompat.getDrawable(pincodeFragment.getActivity(), R.drawable.ic_done));
        pincodeFragment.serviceAvailable = true;
        // The id is stored as decimal text, e.g. an id of 560001 becomes "560001".
        pincodeFragment.pincode = Long.toString(((SortableItem) items.get(position)).id);
        pincodeFragment.pincodePopup.dismiss();
    }
}
