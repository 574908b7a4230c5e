/*
 * Bottom sheet that lists complaint types received in its arguments under "complaint_type_list".
 * Tapping a row passes that type's label, text and enabled flag to the host RaiseComplaintScreen
 * and closes the sheet. The list is reloaded from the arguments each time the view is built and
 * emptied on dismiss. The adapter holds this same list.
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

import app.adapter.ComplaintTypeAdapter;
import app.common2.ItemClickSupport;
import app.data.model.Option;

import in.evletix.R;
import in.evletix.activity.RaiseComplaintScreen;

import app.helpers.ViewUtils;

import java.util.ArrayList;

public class ComplaintTypeSheet extends BottomSheetDialogFragment {
    /**
     * The adapter is built on this same ArrayList instance, so the clear and addAll calls below
     * change what it displays.
     */
    public ArrayList<Option> complaintTypes = new ArrayList<>();
    public RecyclerView complaintList;
    public ComplaintTypeAdapter adapter;
    public Context context;
    public static final String TAG = ComplaintTypeSheet.class.getSimpleName();
    /**
     * A public no-argument constructor lets the framework recreate the fragment.
     */
    public ComplaintTypeSheet() {
    }
    /**
     * position indexes complaintTypes, the list the adapter shows. The host must be a
     * RaiseComplaintScreen, or the cast throws ClassCastException.
     */
    public void onComplaintSelected(RecyclerView view, int position, View v) {
        ((RaiseComplaintScreen) getActivity()).setComplaintTypeSelection(complaintTypes.get(position).label,
                complaintTypes.get(position).text, complaintTypes.get(position).enabled);
        dismiss();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.DialogStyle);
        // The context is captured here, before onCreateView uses it for the adapter and the layout
        // manager.
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bottom_sheet_complaint_type, container, false);
        // The list is cleared before addAll, so a rebuilt view does not show duplicate entries.
        // The argument must be an ArrayList of Option.
        if (getArguments() != null) {
            complaintTypes.clear();
            complaintTypes.addAll((ArrayList<Option>) getArguments().getSerializable("complaint_type_list"));
        }
        for (int i = 0; i < complaintTypes.size(); i++) {
            Option data = complaintTypes.get(i);
            Log.e(TAG, "complaintTypeList : " + i + " : " + data.text);
        }

        adapter = new ComplaintTypeAdapter(context, complaintTypes);

        complaintList = rootView.findViewById(R.id.rv_bottom_sheet_complaint_type);
        complaintList.setLayoutManager(new LinearLayoutManager(context));
        ViewUtils.setDefaultItemAnimator(complaintList);
        complaintList.setAdapter(adapter);

        // The method reference matches the listener's (RecyclerView, int, View) signature.
        ItemClickSupport.get(complaintList).itemClickListener = this::onComplaintSelected;

        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Emptying the shared list leaves the adapter with nothing to show. The next onCreateView
        // refills it from the arguments.
        complaintTypes.clear();
    }
}
