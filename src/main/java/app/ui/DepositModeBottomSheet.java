/*
 * Bottom sheet that lists four fixed deposit modes and reports the one tapped. onCreateView builds
 * the list and binds it to a DepositModeAdapter. It routes item taps to a DepositModeListener and
 * then dismisses, and after 400 ms swaps the shimmer placeholder for the list. The listener is the
 * one given to the constructor or, when none was given, the transferModeListener of a parent
 * OfflineRequestFragment.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.helpers.ViewUtils;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import com.facebook.shimmer.ShimmerFrameLayout;

import app.adapter.DepositModeAdapter;
import app.common2.ItemClickSupport;
import app.data.model.Contact;
import app.listener.DepositModeListener;

import in.evletix.R;

import java.util.ArrayList;

public class DepositModeBottomSheet extends BottomSheetDialogFragment {
    public RecyclerView recyclerView;
    public ArrayList<Contact> modes = new ArrayList<>();
    public DepositModeAdapter adapter;
    public ShimmerFrameLayout shimmerLayout;
    public Context context;
    public DepositModeListener listener;

    /**
     * Used when the framework recreates the sheet; listener stays null, so taps fall back to the
     * parent fragment's listener.
     */
    public DepositModeBottomSheet() {
    }

    public DepositModeBottomSheet(DepositModeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_deposit_mode_bottom_sheet, container, false);
        context = getContext();
        // The list is a field, so clearing it keeps a second onCreateView from appending the four
        // modes again and showing eight rows.
        modes.clear();
        // Each mode reuses Contact: phone holds the mode id ("1" to "4"), and nickname and email
        // both hold the label.
        Contact mode = new Contact();
        mode.phone = "1";
        mode.nickname = mode.email = "NEFT/RTGS";
        modes.add(mode);
        mode = new Contact();
        mode.phone = "2";
        mode.nickname = mode.email = "IMPS";
        modes.add(mode);
        mode = new Contact();
        mode.phone = "3";
        mode.nickname = mode.email = "Cash";
        modes.add(mode);
        mode = new Contact();
        mode.phone = "4";
        mode.nickname = mode.email = "Cheque";
        modes.add(mode);

        adapter = new DepositModeAdapter(context, modes);
        recyclerView = view.findViewById(R.id.rv_bottom_sheet_mobile_circle);
        ViewUtils.setDefaultItemAnimator(recyclerView);
        recyclerView.setAdapter(adapter);

        // The target is resolved on every tap. With no constructor listener and no
        // OfflineRequestFragment parent, the target is null and the tap just dismisses without
        // reporting a choice.
        ItemClickSupport.get(recyclerView).itemClickListener = (recyclerView1, position, v) -> {
            DepositModeListener target = listener != null ? listener
                    : getParentFragment() instanceof OfflineRequestFragment ? ((OfflineRequestFragment) getParentFragment()).transferModeListener : null;
            if (target != null) {
                target.onSelect(modes.get(position));
            }
            dismiss();
        };

        shimmerLayout = view.findViewById(R.id.shimmer_lyt);
        // The swap happens only if the shimmer is still running; the Handler is created on the
        // calling UI thread, so the views are touched there.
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
