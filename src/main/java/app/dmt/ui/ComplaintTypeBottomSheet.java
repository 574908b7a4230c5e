/*
 * Bottom sheet that lists the complaint types passed in its arguments under "dataList" and hands
 * the tapped one back to the hosting RaiseComplaintScreen. onCreateView copies the argument list
 * into complaintTypes, which backs the adapter. onItemClick reads from that same list by position
 * before dismissing, and onDismiss empties it again.
 */
package app.dmt.ui;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.helpers.ViewUtils;

import app.dmt.resources.AppIds;
import app.dmt.resources.AppLayouts;
import app.dmt.resources.StyleIds;
import app.ui.adapter.ComplaintTypeAdapter;
import app.dmt.model.ComplaintType;
import app.dmt.network.ItemClickSupport;


import in.evletix.app.dmt.activity.RaiseComplaintScreen;

import java.util.ArrayList;

public class ComplaintTypeBottomSheet extends BottomSheetDialogFragment {

    public static final String TAG = ComplaintTypeBottomSheet.class.getSimpleName();
    public Context context;

    public ArrayList<ComplaintType> complaintTypes = new ArrayList<>();
    public ComplaintTypeAdapter adapter;

    /**
     * Recycler View*
     */
    public RecyclerView list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is DialogFragment.STYLE_NORMAL, so only the theme is replaced here.
        setStyle(0, StyleIds.DialogStyle);
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppLayouts.bottom_sheet_complaint_type, container, false);
        // Without arguments, whatever complaintTypes still holds is shown; with arguments, the
        // list is cleared first so a re-created view does not append the same entries twice.
        if (getArguments() != null) {
            complaintTypes.clear();
            // The cast is unchecked, so the caller must store an ArrayList of ComplaintType under
            // "dataList".
            complaintTypes.addAll((ArrayList<ComplaintType>) getArguments().getSerializable("dataList"));
        }
        for (int i = 0; i < complaintTypes.size(); i++) {
            ComplaintType item = complaintTypes.get(i);
            Log.e(TAG, "complaintTypeList : " + i + " : " + item.complaintName);
        }
        adapter = new ComplaintTypeAdapter(context, complaintTypes);
        list = view.findViewById(AppIds.rv_bottom_sheet_complaint_type);
        list.setLayoutManager(new LinearLayoutManager(context));
        ViewUtils.setDefaultItemAnimator(list);
        list.setAdapter(adapter);
        // Taps are routed through ItemClickSupport to onItemClick along with the row position.
        ItemClickSupport.getItemClickSupport(list).itemClickListener = this::onItemClick;
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Emptying the list on dismiss means a second showing of the same instance relies on its
        // arguments to refill it.
        complaintTypes.clear();
    }

    /**
     * The position indexes complaintTypes, the same list the adapter renders, so both must stay in
     * step; the host activity must be a RaiseComplaintScreen for the cast to succeed.
     */
    public void onItemClick(RecyclerView parent, int position, View v) {
        // Passes the id, name and possibly null enabled flag to the screen showing this sheet
        // before the sheet closes.
        ((RaiseComplaintScreen) getActivity()).setComplaintType(complaintTypes.get(position).complaintId, complaintTypes.get(position).complaintName, complaintTypes.get(position).enabled);
        dismiss();
    }
}
