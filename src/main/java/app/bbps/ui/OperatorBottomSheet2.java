/*
 * Shows a searchable bottom-sheet list of SelectedBiller items taken from the "DataList" argument,
 * behind a shimmer placeholder. onCreateView builds an adapter and the click handling; 400 ms
 * later ShowListRunnable3 swaps in a fresh adapter over the same items and reveals the list, while
 * BillerSearchWatcher filters whichever adapter is current as the user types. Tapping an item
 * hands it to the listener as an OperatorCallback and closes the sheet.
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

import app.helpers.ViewUtils;

import com.facebook.shimmer.ShimmerFrameLayout;

import app.bbps.R;
import app.bbps.adapter.TypeListAdapter;
import app.contract.ReceiptFilter;
import e.a.d.c.data.SelectedBiller;
import app.util.ItemClickSupport;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

public class OperatorBottomSheet2 extends BottomSheetDialogFragment {
    public Context context;
    public ArrayList<SelectedBiller> billers = new ArrayList<>();
    public TypeListAdapter adapter;
    public RecyclerView recyclerView;
    /**
     * Must be an OperatorCallback at run time, since the click handler casts it; when null, a tap
     * only closes the sheet.
     */
    public ReceiptFilter listener;
    public EditText searchInput;
    public ShimmerFrameLayout shimmerLayout;

    /**
     * Leaves listener null, so taps only dismiss the sheet.
     */
    public OperatorBottomSheet2() {
    }

    public OperatorBottomSheet2(ReceiptFilter listener) {
        this.listener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 0 is DialogFragment.STYLE_NORMAL; only the theme is changed.
        setStyle(0, R.style.DialogStyle);
    }

    // Create and Setup View
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_district_bottom_sheet, container, false);

        context = getContext();
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("DataList")) {
            // Without "DataList" the sheet shows an empty list.
            billers = bundle.getParcelableArrayList("DataList");
        }
        adapter = new TypeListAdapter(context, billers);

        searchInput = view.findViewById(R.id.etSearch);
        shimmerLayout = view.findViewById(R.id.shimmer_lyt);

        recyclerView = view.findViewById(R.id.rv_bottom_sheet_mobile_operator);
        ViewUtils.setDefaultItemAnimator(recyclerView);
        recyclerView.setAdapter(adapter);

        // getItem reads from the adapter held in the field at the time of the tap, which may be
        // the one ShowListRunnable3 installed.
        ItemClickSupport.get(recyclerView).itemClickListener = (recyclerView1, position, view1) -> {
            if (listener != null) {
                ((OperatorCallback) listener).onOperatorSelected(adapter.getItem(position));
            }
            dismiss();
        };

        try {
            // The Handler is bound to the thread running onCreateView, so the runnable runs on
            // that thread too.
            new Handler().postDelayed(new ShowListRunnable3(this), 400L);
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        searchInput.addTextChangedListener(new BillerSearchWatcher(this));

        // Repeats the shimmer check at the same delay; if the shimmer is already stopped, it does
        // nothing.
        new Handler().postDelayed(() -> {
            if (shimmerLayout.isShimmerStarted()) {
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }, 400);
        return view;
    }
}
