/*
 * Bottom sheet that lists operators and reports the tapped one. onCreateView reads the list from
 * the DataList argument and binds it through NameListAdapter. A tap calls listener.onStateSelected
 * and then dismisses the sheet. Two runnables posted with a 400 ms delay end the shimmer and show
 * the list, and SearchDelayTask also installs a fresh adapter. SearchWatcher filters whichever
 * adapter is current as the user types.
 */
package app.bbps.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.helpers.ViewUtils;

import com.facebook.shimmer.ShimmerFrameLayout;

import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StyleRes;
import app.bbps.adapter.NameListAdapter;
import app.contract.ReceiptHandler;
import e.a.d.c.data.Operator;
import app.util.ItemClickSupport;

import java.util.ArrayList;

public class OperatorSheet extends com.google.android.material.bottomsheet.BottomSheetDialogFragment {

    public Context context;
    public ShimmerFrameLayout shimmerLayout;
    public ArrayList<Operator> dataList = new ArrayList<>();
    public RecyclerView recyclerView;
    public NameListAdapter adapter;
    public ReceiptHandler listener;
    public EditText searchEdit;

    public OperatorSheet() {
    }

    /**
     * The no-argument constructor leaves listener null, and then a tap only dismisses the sheet.
     */
    public OperatorSheet(ReceiptHandler onOperatorSelectedListener) {
        this.listener = onOperatorSelectedListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(0, StyleRes.DialogStyle);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(LayoutRes.fragment_state_bottom_sheet, container, false);
        // context and dataList are kept in fields because SearchDelayTask reads them later to
        // rebuild the adapter.
        context = getContext();
        Bundle args = this.getArguments();

        // Without the DataList key, dataList keeps its empty default and the sheet shows no rows.
        if (args != null && args.containsKey("DataList")) {
            ArrayList list = args.getParcelableArrayList("DataList");
            this.dataList = list;
        }

        adapter = new NameListAdapter(context, dataList);

        searchEdit = view.findViewById(IdRes.etSearch);
        shimmerLayout = view.findViewById(IdRes.shimmer_lyt);
        recyclerView = view.findViewById(IdRes.rv_bottom_sheet_mobile_operator);
        ViewUtils.setDefaultItemAnimator(recyclerView);
        recyclerView.setAdapter(adapter);
        // A tap reports the item to the listener, then dismiss() closes the sheet.
        ItemClickSupport.get(recyclerView).itemClickListener = (rv, positions, v) -> {
            // The adapter field is read when the tap happens, so positions resolve against the
            // adapter that SearchDelayTask installed, not the one built above.
            if (listener != null)
                listener.onStateSelected(adapter.getItem(positions));
            dismiss();
        };
        try {
            new Handler().postDelayed(new SearchDelayTask(this), 400);
        } catch (Exception e) {
            e.printStackTrace();
        }
        searchEdit.addTextChangedListener(new SearchWatcher(this));
        // This repeats SearchDelayTask's shimmer check on the same 400 ms delay. The
        // isShimmerStarted guard switches the views only while the shimmer is still running.
        new Handler().postDelayed(() -> {
            if (shimmerLayout.isShimmerStarted()) {
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }

        }, 400);

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
