/*
 * A bottom sheet that lists issue types for the chosen complaint type and returns the tapped one
 * to the hosting RaiseComplaintScreen. Items come from the serializable "dataList" argument each
 * time the view is created and are cleared on dismiss. An empty list shows a message in place of
 * the list.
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

import app.helpers.ViewUtils;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.textview.MaterialTextView;

import app.bbps.Ids;
import app.bbps.Layouts;
import app.resources.StyleRes;
import app.bbps.adapter.IssueTypeAdapter;
import e.a.d.c.data.ErrorInfo;
import app.util.ItemClickSupport;

import in.evletix.app.bbps.activity.RaiseComplaintScreen;

import java.util.ArrayList;

public class IssueTypeSheet extends BottomSheetDialogFragment {

    public static final String TAG = IssueTypeSheet.class.getSimpleName();
    public MaterialTextView emptyText;
    public RecyclerView recyclerView;
    public IssueTypeAdapter adapter;
    public Context context;
    public ArrayList<ErrorInfo> items = new ArrayList<>();

    /**
     * Sends the tapped entry's message and code, in that order, to the host, then closes the
     * sheet; the host must be RaiseComplaintScreen for the cast to hold.
     */
    public void onIssueTypeClick(RecyclerView recyclerView1, int position, View v) {
        ((RaiseComplaintScreen) getActivity()).populateIssueType(items.get(position).message, items.get(position).code);
        dismiss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses STYLE_NORMAL (0) with the shared dialog theme.
        setStyle(0, StyleRes.DialogStyle);
        context = getContext();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(Layouts.bottom_sheet_issue_type, container, false);
        if (getArguments() != null) {
            // Cleared before filling so that a second onCreateView does not duplicate entries.
            items.clear();
            items.addAll((ArrayList<ErrorInfo>) getArguments().getSerializable("dataList"));
        }
        for (int i = 0; i < this.items.size(); i++) {
            ErrorInfo bean = this.items.get(i);
            Log.e(TAG, "issueTypeList : " + i + " : " + bean.code);
        }

        adapter = new IssueTypeAdapter(context, items);
        this.emptyText = view.findViewById(Ids.txt_rv_bottom_sheet_empty);
        // The list starts visible and the empty text hidden; the check below swaps them only when
        // there is nothing to show.
        this.emptyText.setVisibility(View.GONE);
        this.recyclerView = view.findViewById(Ids.rv_bottom_sheet_issue_type);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(context));
        ViewUtils.setDefaultItemAnimator(this.recyclerView);
        this.recyclerView.setVisibility(View.VISIBLE);
        this.recyclerView.setAdapter(this.adapter);
        // Zero items, for example when "dataList" holds no entries, shows the message instead of a
        // blank sheet.
        if (this.items.isEmpty()) {
            this.recyclerView.setVisibility(View.GONE);
            this.emptyText.setVisibility(View.VISIBLE);
            this.emptyText.setText("No issue type found against complaint type.");
        }
        ItemClickSupport.get(this.recyclerView).itemClickListener = this::onIssueTypeClick;
        return view;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Emptied on dismiss; the next onCreateView refills it from the arguments.
        this.items.clear();
    }

}
