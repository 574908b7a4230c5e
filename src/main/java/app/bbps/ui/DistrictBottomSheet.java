/*
 * Bottom sheet that lists the Biller2 items passed in the "DataList" argument and filters them as
 * the user types. Tapping a row hands the chosen item to the listener, which is cast to
 * StateSelectListener, and closes the sheet. About 400 ms after the view is created,
 * ShowListRunnable2 and a second delayed block end the shimmer. ShowListRunnable2 also rebuilds
 * the adapter over items, so the sheet's fields are shared state read by those helpers and by
 * SearchTextWatcher3.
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

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StyleRes;
import app.bbps.adapter.StateListAdapter;
import app.contract.ReceiptSink;
import e.a.d.c.data.Biller2;
import app.util.ItemClickSupport;

import java.util.ArrayList;

public class DistrictBottomSheet extends BottomSheetDialogFragment {
    public RecyclerView recyclerView;
    public ShimmerFrameLayout shimmerLayout;
    public StateListAdapter adapter;
    public ArrayList<Biller2> items = new ArrayList<>();
    public EditText searchInput;
    public ReceiptSink listener;
    public Context context;

    /**
     * This constructor leaves listener null, so a row tap then only dismisses the sheet.
     */
    public DistrictBottomSheet() {
    }

    public DistrictBottomSheet(ReceiptSink listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero is the normal dialog style; only the theme is replaced.
        setStyle(0, StyleRes.DialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fragment_district_bottom_sheet, container, false);
        context = getContext();

        Bundle args = getArguments();
        // Without "DataList", items stays the empty list created with the field.
        if (args != null && args.containsKey("DataList"))
            items = args.getParcelableArrayList("DataList");

        adapter = new StateListAdapter(context, items);
        searchInput = view.findViewById(IdRes.etSearch);
        shimmerLayout = view.findViewById(IdRes.shimmer_lyt);
        recyclerView = view.findViewById(IdRes.rv_bottom_sheet_mobile_operator);
        ViewUtils.setDefaultItemAnimator(recyclerView);
        recyclerView.setAdapter(adapter);

        // The position is looked up in the adapter current at tap time, which may be the filtered
        // or the rebuilt one. A listener that is not a StateSelectListener throws a
        // ClassCastException here.
        ItemClickSupport.get(recyclerView).itemClickListener = (rv, position, v) -> {
            if (listener != null)
                ((StateSelectListener) listener).onStateSelected(adapter.getItem(position));
            dismiss();
        };

        try {
            // The runnable swaps in a new adapter 400 ms later, so the adapter built just above is
            // only used until then.
            new Handler().postDelayed(new ShowListRunnable2(this), 400);
        } catch (Exception e) {
            e.printStackTrace();
        }

        searchInput.addTextChangedListener(new SearchTextWatcher3(this));
        // This duplicates the shimmer hiding in ShowListRunnable2; whichever runs second finds isShimmerStarted()
        // false and does nothing.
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
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
