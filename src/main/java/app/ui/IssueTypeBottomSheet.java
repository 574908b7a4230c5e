/*
 * Bottom sheet that lists issue types passed in its arguments and reports the tapped row to the
 * host screen. onCreateView reads the serialized list under issue_type_list into issueTypes,
 * builds the adapter over that list, and shows an empty message when there is nothing to show. A
 * tap hands back the row's title and subtitle and closes the sheet. onDismiss empties the list
 * again.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import com.google.android.material.textview.MaterialTextView;

import app.adapter.IssueTypeAdapter;
import app.data.model.SimpleRecord;
import app.common2.ItemClickSupport;
import app.helpers.ViewUtils;

import in.evletix.R;
import in.evletix.activity.RaiseComplaintScreen;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public class IssueTypeBottomSheet extends BottomSheetDialogFragment {

    /**
     * Used as the log tag.
     */
    public static final String TAG = IssueTypeBottomSheet.class.getSimpleName();

    /**
     * Captured in onCreate and used for the adapter and the layout manager.
     */
    public Context context;
    public IssueTypeAdapter adapter;
    public RecyclerView recyclerView;

    /**
     * Holds the rows for the adapter. It is filled from the arguments in onCreateView.
     */
    public ArrayList<SimpleRecord> issueTypes = new ArrayList<>();
    public MaterialTextView emptyText;


    public IssueTypeBottomSheet() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate, before the dialog is built.
        setStyle(STYLE_NORMAL, R.style.DialogStyle);
        context = getContext();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.bottom_sheet_issue_type, container, false);

        if (getArguments() != null) {
            // The list is cleared before adding, so a recreated view does not hold the same
            // entries twice.
            issueTypes.clear();
            Serializable serializableExtra = getArguments().getSerializable("issue_type_list");
            // The argument is cast unchecked to ArrayList of SimpleRecord. A value of another type
            // fails here or later, when rows are read.
            issueTypes.addAll((ArrayList<SimpleRecord>) serializableExtra);
        }


        // Logs each row's subtitle with its index, for debugging.
        for (int i = 0; i< issueTypes.size(); i++){
            SimpleRecord productInfo = issueTypes.get(i);
            Log.e(TAG, "issueTypeList : " +i + " : " +productInfo.subtitle);
        }

        adapter = new IssueTypeAdapter(context, issueTypes);


        emptyText = view.findViewById(R.id.txt_rv_bottom_sheet_empty);
        emptyText.setVisibility(View.GONE);

        recyclerView = view.findViewById(R.id.rv_bottom_sheet_issue_type);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        ViewUtils.setDefaultItemAnimator(recyclerView);
        // The list starts visible. The empty check below swaps it for the message.
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setAdapter(adapter);
        // With no rows, the RecyclerView is hidden and the message explains that the complaint
        // type has no issue types.
        if (issueTypes.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText("No issue type found against complaint type.");
        }

        // A tap passes the row's title and subtitle to the RaiseComplaintScreen that shows this
        // sheet, then closes the sheet.
        ItemClickSupport.get(recyclerView).itemClickListener = (recyclerView1, position, v) -> {
            ((RaiseComplaintScreen) getActivity()).setIssueTypeSelection(issueTypes.get(position).title, issueTypes.get(position).subtitle);
            // The host activity is cast to RaiseComplaintScreen, so showing this sheet from
            // another activity throws ClassCastException on the first tap.
            dismiss();
        };

        return view;
    }

    /**
     * The list is cleared so it does not carry over to the next showing.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        issueTypes.clear();
    }
}
