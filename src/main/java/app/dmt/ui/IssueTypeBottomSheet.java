/*
 * Shows a bottom sheet listing the service entries passed in the fragment arguments, and hands the
 * tapped entry's name and code back to the host activity. onCreateView copies the argument list
 * into issueTypes, binds it to the adapter, and switches to an empty-state message when nothing
 * was passed. Item clicks are routed to onIssueTypeClick. issueTypes is shared by the adapter, the
 * click handler and onDismiss, which empties it when the sheet closes.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.helpers.ViewUtils;

import com.google.android.material.textview.MaterialTextView;

import app.dmt.resources.AppIds;
import app.dmt.resources.AppLayouts;
import app.dmt.resources.StyleIds;
import app.ui.adapter.IssueTypeAdapter;
import app.dmt.model.ServiceDetails;
import app.dmt.network.ItemClickSupport;

import in.evletix.app.dmt.activity.RaiseComplaintScreen;

import java.util.ArrayList;

public class IssueTypeBottomSheet extends BottomSheetDialogFragment {

    public static final String TAG = IssueTypeBottomSheet.class.getSimpleName();
    public Context context;
    public MaterialTextView emptyText;
    public RecyclerView issueRecyclerView;
    public IssueTypeAdapter adapter;
    /**
     * Kept as one instance for the fragment's life: onCreateView refills it and onDismiss empties
     * it.
     */
    public ArrayList<ServiceDetails> issueTypes = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(0, StyleIds.DialogStyle);
        // Captured once here and reused for the adapter and the layout manager in onCreateView.
        this.context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(AppLayouts.bottom_sheet_issue_type, container, false);

        if (getArguments() != null) {
            // Cleared first so that a repeated onCreateView on the same instance does not append
            // the argument list a second time.
            this.issueTypes.clear();
            this.issueTypes.addAll((ArrayList<ServiceDetails>) getArguments().getSerializable("dataList"));
        }
        for (int i = 0; i < issueTypes.size(); i++) {
            ServiceDetails sd = issueTypes.get(i);
            Log.e(TAG, ViewUtils.concatWithInt("issueTypeList : ", i, " : ").append(sd.serviceCode).toString());
        }
        adapter = new IssueTypeAdapter(this.context, this.issueTypes);
        emptyText = v.findViewById(AppIds.txt_rv_bottom_sheet_empty);
        emptyText.setVisibility(View.GONE);
        issueRecyclerView = v.findViewById(AppIds.rv_bottom_sheet_issue_type);
        issueRecyclerView.setLayoutManager(new LinearLayoutManager(this.context));
        ViewUtils.setDefaultItemAnimator(issueRecyclerView);
        issueRecyclerView.setVisibility(View.VISIBLE);
        issueRecyclerView.setAdapter(adapter);

        // With an empty argument list, or no arguments at all, the list is hidden and the message
        // is shown instead.
        if (issueTypes.isEmpty()) {
            issueRecyclerView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText("No issue type found against complaint type.");
        }

        ItemClickSupport.getItemClickSupport(issueRecyclerView).itemClickListener = this::onIssueTypeClick;

        return v;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        issueTypes.clear();
    }

    /**
     * position is the clicked row's index into issueTypes. The host activity must be a
     * RaiseComplaintScreen for the cast to succeed. Name and code are read before dismiss(), since
     * onDismiss clears issueTypes.
     */
    public void onIssueTypeClick(RecyclerView parent, int position, View v) {
        ((RaiseComplaintScreen) getActivity()).setIssueType(issueTypes.get(position).serviceName, issueTypes.get(position).serviceCode);
        dismiss();
    }

}
