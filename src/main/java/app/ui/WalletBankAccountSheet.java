/*
 * Bottom sheet that lists bank accounts through BankAccountAdapter over the items list. On view
 * creation it starts the shimmer and wires the search box: the right-hand clear icon resets the
 * filter, and the search key applies it. ReloadRunnable is posted 150 ms after the shimmer starts.
 * Row clicks go to PlanSelectionCallback and scrolls go to EmptyScrollListener, both of which
 * receive this sheet. showError fills the error panel.
 */
package app.ui;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.bumptech.glide.Glide;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.DefaultItemAnimator;

import app.helpers.ViewUtils;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.textview.MaterialTextView;

import app.adapter.BankAccountAdapter;
import app.common2.ItemClickSupport;
import app.data.model.TransactionData;
import app.listener.ItemListener;

import in.evletix.R;

import java.util.ArrayList;

public class WalletBankAccountSheet extends BottomSheetDialogFragment {
    public static final String TAG = WalletBankAccountSheet.class.getSimpleName();
    public Context context;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public BankAccountAdapter adapter;
    public ShimmerFrameLayout shimmer;
    public EditText searchView;
    /**
     * Set by the one-argument constructor, or in onViewCreated from an OfflineRequestFragment
     * parent when the sheet was built without one.
     */
    public ItemListener callback;
    public LinearLayout errorLayout;
    public ImageView errorImage;

    /**
     * No-argument constructor; fragments recreated by the system are built through it and have no
     * callback until onViewCreated.
     */
    public WalletBankAccountSheet() {
    }

    public WalletBankAccountSheet(ItemListener callback) {
        this.callback = callback;
    }

    public MaterialTextView errorTitle;
    public MaterialTextView errorSubTitle;

    /**
     * Handed to BankAccountAdapter in onViewCreated.
     */
    public ArrayList<TransactionData> items = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored because onViewCreated and showError both use it, and onAttach runs before either
        // of them.
        this.context = context;
        getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wallet_bank_account_bottom_sheet, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // A sheet restored by the system has no listener; take the host's again.
        if (callback == null && getParentFragment() instanceof OfflineRequestFragment)
            callback = ((OfflineRequestFragment) getParentFragment()).bankSelectListener;
        errorLayout = v.findViewById(R.id.ll_error);
        // The error views are looked up inside errorLayout, so ll_error must contain them.
        errorImage = errorLayout.findViewById(R.id.imgError);
        errorTitle = errorLayout.findViewById(R.id.labelErrorTitle);
        errorSubTitle = errorLayout.findViewById(R.id.labelErrorSubTitle);
        shimmer = v.findViewById(R.id.aeps_shimmer_transactions);
        shimmer.startShimmer();

        searchView = v.findViewById(R.id.aeps_transaction_search_view);
        searchView.setTextIsSelectable(false);
        searchView.addTextChangedListener(new ClearIconWatcher3(this));
        searchView.setOnTouchListener((view, event) -> {
            try {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // index 2 is the right-hand compound drawable
                    if (searchView.getCompoundDrawables()[2] != null) {
                        // Compares the raw tap x with the box's right edge minus the icon width,
                        // so a tap inside that strip counts as a hit on the icon.
                        if ((event.getRawX() >= (searchView.getRight() -
                                searchView.getCompoundDrawables()[2].getBounds().width()))) {
                            // perform action on right drawable click
                            searchView.setText("");
                            // The text is cleared first, so the filter runs with an empty string.
                            adapter.getFilter().filter(searchView.getText().toString().trim());
                            // If the last filter ended on the error panel, clearing the search
                            // brings the list back directly.
                            if (errorLayout.getVisibility() == View.VISIBLE) {
                                errorLayout.setVisibility(View.GONE);
                                shimmer.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            }
                            // Consuming the event stops the box from also handling this tap.
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any other touch, or an exception during the check, falls through to the box's
            // default handling.
            return false;
        });
        searchView.setOnEditorActionListener((v1, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                adapter.getFilter().filter(searchView.getText().toString().trim());
            }
            // Returning false lets the default editor action handling continue after the filter
            // runs.
            return false;
        });

        recyclerView = v.findViewById(R.id.rvHistory);
        recyclerView.setHasFixedSize(true);
        layoutManager = ViewUtils.createLinearLayoutManager(recyclerView, 20, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new BankAccountAdapter(context, items);
        recyclerView.setAdapter(adapter);

        errorLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        shimmer.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        shimmer.setVisibility(View.VISIBLE);
        // ReloadRunnable runs 150 ms later through the view that ViewUtils.startShimmer returns,
        // after the list views above exist.
        ViewUtils.startShimmer(shimmer).postDelayed(new ReloadRunnable(this), 150L);
        recyclerView.addOnScrollListener(new EmptyScrollListener(this));
        ItemClickSupport.get(recyclerView).itemClickListener = new PlanSelectionCallback(this);
    }

    /**
     * Glide loads the Drawable into errorImage. This method does not change errorLayout's
     * visibility.
     */
    public final void showError(Drawable resource, String errorTitleText, String errorSubTitleText) {
        Glide.with(context).load(resource).into(errorImage);
        errorTitle.setText(errorTitleText);
        errorSubTitle.setText(errorSubTitleText);
    }
}
