/*
 * A bottom sheet that lists complaint types passed in as a serializable list and hands the tapped
 * one back to the RaiseComplaintScreen that hosts it. The list is rebuilt from the "dataList"
 * argument each time the view is created and is emptied when the sheet is dismissed.
 */
package app.bbps.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.helpers.ViewUtils;

import app.bbps.Ids;
import app.bbps.Layouts;
import app.resources.StyleRes;
import app.bbps.adapter.ComplaintTypeAdapter;
import e.a.d.c.data.FormOption;
import app.util.ItemClickSupport;

import in.evletix.app.bbps.activity.RaiseComplaintScreen;

import java.util.ArrayList;

public class ComplaintTypeSheet extends BottomSheetDialogFragment {

    public static final String TAG = ComplaintTypeSheet.class.getSimpleName();
    public RecyclerView recyclerView;
    public ComplaintTypeAdapter adapter;
    public Context context;
    public ArrayList<FormOption> items = new ArrayList<>();

    /**
     * Passes the tapped option's key, value and enabled flag to the host, then closes the sheet.
     * The cast means the sheet must be shown from RaiseComplaintScreen.
     */
    public void onComplaintTypeClick(RecyclerView recyclerView1, int position, View v) {
        ((RaiseComplaintScreen) getActivity()).populateComplaintType(items.get(position).key, items.get(position).value, items.get(position).enabled);
        dismiss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is STYLE_NORMAL, so only the theme is changed.
        setStyle(0, StyleRes.DialogStyle);
        context = getContext();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(Layouts.bottom_sheet_complaint_type, container, false);
        if (getArguments() != null) {
            // Cleared first so that re-creating the view does not append a second copy of the
            // options.
            items.clear();
            items.addAll((ArrayList<FormOption>) getArguments().getSerializable("dataList"));
        }

        for (int i = 0; i < items.size(); i++) {
            FormOption bean = items.get(i);
            Log.e(TAG, "complaintTypeList : " + i + " : " + bean.value);
        }

        adapter = new ComplaintTypeAdapter(context, items);
        recyclerView = view.findViewById(Ids.rv_bottom_sheet_complaint_type);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        ViewUtils.setDefaultItemAnimator(recyclerView);
        recyclerView.setAdapter(adapter);
        // ItemClickSupport sends each row tap, with its adapter position, to onComplaintTypeClick.
        ItemClickSupport.get(recyclerView).itemClickListener = this::onComplaintTypeClick;
        return view;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Nothing from this showing is left when the sheet opens again; the next onCreateView
        // refills the list from the arguments.
        items.clear();
    }


}
