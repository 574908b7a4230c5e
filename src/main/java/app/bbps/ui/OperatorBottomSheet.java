/*
 * A bottom sheet that lists billers from its "DataList" argument, filters them as the user types,
 * and hands the tapped biller to the ReceiptSource listener before closing. The list is built once
 * in onCreateView and rebuilt by ShowListRunnable 400 ms later; a 200 ms callback swaps the
 * shimmer for the list first. The click handler and OperatorSearchWatcher both read the adapter
 * field when they run, so they follow the rebuilt adapter.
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

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;

import app.bbps.adapter.BillerAdapter;
import e.a.d.c.data.Biller;
import app.contract.ReceiptSource;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StyleRes;
import app.util.ItemClickSupport;
import app.helpers.ViewUtils;

import java.util.ArrayList;

public class OperatorBottomSheet extends com.google.android.material.bottomsheet.BottomSheetDialogFragment {

    // <editor-fold defaultstate="collapsed" desc="Fields">
    public ArrayList<Biller> operators;
    public EditText searchView;
    public RecyclerView recyclerView;
    public ReceiptSource listener;
    public BillerAdapter adapter;
    public Context context;
    public ShimmerFrameLayout shimmerLayout;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Override Methods">
    public OperatorBottomSheet() {
        this(null);
    }

    public OperatorBottomSheet(ReceiptSource listener) {
        operators = new ArrayList<>();
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // normal style with the dialog theme
        setStyle(0, StyleRes.DialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fragment_biller_bottom_sheet, container, false);

        context = getContext();
        Bundle mArgs = getArguments();
        // Without the argument the list stays empty; with it, the received list replaces the one
        // made in the constructor.
        if (mArgs != null && mArgs.containsKey("DataList"))
            operators = mArgs.getParcelableArrayList("DataList");

        adapter = new BillerAdapter(context, operators);
        searchView = view.findViewById(IdRes.etSearch);
        shimmerLayout = view.findViewById(IdRes.shimmer_lyt);

        recyclerView = view.findViewById(IdRes.rv_bottom_sheet_mobile_operator);
        ViewUtils.setDefaultItemAnimator(recyclerView);
        recyclerView.setAdapter(adapter);

        ItemClickSupport.get(recyclerView).itemClickListener = (recyclerView, position, v) -> {
            if (listener != null)
                listener.onBillerSelected(adapter.getItem(position));
            // close the sheet after a selection
            dismiss();
        };

        try {
            // Runs after the 200 ms callback below has already stopped any running shimmer, so its
            // own effect is the adapter rebuild.
            new Handler().postDelayed(new ShowListRunnable(this), 400);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each keystroke filters through the adapter field as it is at that moment.
        searchView.addTextChangedListener(new OperatorSearchWatcher(this));

        new Handler().postDelayed(() -> {
            if (shimmerLayout.isShimmerStarted()) {
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }, 200);

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
    // </editor-fold>

}
