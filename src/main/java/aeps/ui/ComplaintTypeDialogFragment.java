/*
 * Reuses the bank bottom-sheet layout and its list view, supplying only the complaint-type adapter
 * and the click handler. It must be shown from a RaiseComplaintActivity with the list in its
 * arguments, because both are cast on use.
 */
package aeps.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

import aeps.ui.adapter.ComplaintTypeAdapter;
import app.aeps.module.core.R;
import app.common.ItemClickSupport;
import app.model.transaction.FlaggedValue;
import in.evletix.app.aeps.activity.RaiseComplaintActivity;

/** Picker of the complaint screen: lists the "complaint_type_list" argument; a tap hands the choice back and closes. */
public class ComplaintTypeDialogFragment extends BottomSheetDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_bank, container, false);
        // The arguments must exist and hold an ArrayList of FlaggedValue under this key; otherwise
        // creating the view fails.
        ArrayList<FlaggedValue> items = (ArrayList<FlaggedValue>) getArguments().getSerializable("complaint_type_list");
        RecyclerView recyclerView = view.findViewById(R.id.rv_bottom_sheet_mobile_operator);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new ComplaintTypeAdapter(getContext(), items));
        ItemClickSupport.from(recyclerView).onItemClickListener = (list, position, v) -> {
            // The tapped position indexes this same list. Its label, value and selected flag reach
            // the activity before dismiss closes the sheet.
            FlaggedValue item = items.get(position);
            ((RaiseComplaintActivity) getActivity()).setComplaintType(item.label, item.value, item.selected);
            dismiss();
        };
        return view;
    }
}
