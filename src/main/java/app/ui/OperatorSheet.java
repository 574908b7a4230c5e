/*
 * Bottom sheet that loads a list of operators and lets the user pick one for the recharge fragment
 * that opened it. The tag the sheet was shown with decides two things: the number appended to the
 * operator URL (9 for MobileRechargeFragment, 11 for DthRechargeFragment) and which parent class
 * receives setOperator. ResultCallback gets the reply for this sheet, and FilterTextWatcher reacts
 * to the search text. A tap on any item dismisses the sheet.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.helpers.ViewUtils;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import com.facebook.shimmer.ShimmerFrameLayout;

import app.adapter.FilterableAdapter;
import app.api.ApiUrls;
import app.common2.ApiClient;
import app.common2.ItemClickSupport;
import app.common2.SessionPreferences;
import app.data.model.Message2;

import in.evletix.R;

import java.util.ArrayList;
import java.util.HashMap;

public class OperatorSheet extends BottomSheetDialogFragment {
    public static final String TAG = OperatorSheet.class.getSimpleName();

    public FilterableAdapter operatorAdapter;
    public RecyclerView operatorList;
    /**
     * The adapter is built on this same list object, so the response callback can fill it in
     * place.
     */
    public ArrayList<Message2> operators = new ArrayList<>();

    public ShimmerFrameLayout shimmerLayout;
    public Context context;
    public EditText searchField;

    public static OperatorSheet newInstance() {
        return new OperatorSheet();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // DialogStyle is applied in onCreate, before the sheet's dialog is created.
        setStyle(STYLE_NORMAL, R.style.DialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_operator_bottom_sheet, container, false);

        context = getContext();

        // The adapter is created on each onCreateView, over the same operators list.
        operatorAdapter = new FilterableAdapter(context, operators);

        searchField = rootView.findViewById(R.id.etSearch);
        operatorList = rootView.findViewById(R.id.rv_bottom_sheet_mobile_operator);
        ViewUtils.setDefaultItemAnimator(operatorList);
        operatorList.setAdapter(operatorAdapter);

        // Item selection listener
        ItemClickSupport.get(operatorList).itemClickListener = (recyclerView, position, v) -> {
            // Tags are compared with ==, so a branch runs only when the sheet was shown with that
            // exact TAG string instance. The parent fragment must also be of the matching class
            // for the cast to succeed.
            if (getTag() == MobileRechargeFragment.TAG) {
                ((MobileRechargeFragment) getParentFragment()).setOperator(operatorAdapter.getItem(position));
            } else if (getTag() == DthRechargeFragment.TAG) {
                ((DthRechargeFragment) getParentFragment()).setOperator(operatorAdapter.getItem(position));
            }

            // The sheet is dismissed after every tap, including when neither tag matches.
            dismiss();
        };

        try {
            new SessionPreferences(context);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + SessionPreferences.getUserToken());
            HashMap<String, String> mParams = new HashMap<>();

            // A tag matching neither parent leaves the URL empty, and the request is still sent.
            String mURL = "";
            if (getTag() == MobileRechargeFragment.TAG) {
                mURL = ApiUrls.operatorUrl + 9;
            } else if (getTag() == DthRechargeFragment.TAG) {
                mURL = ApiUrls.operatorUrl + 11;
            }

            Log.e(TAG, "mURL: " + mURL);

            // The response callback receives this sheet so it can fill operators and update the
            // list.
            ApiClient.request(context, mURL, 0, "", mParams, headers, new ResultCallback(this));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The watcher is added after the request is sent; it is given this sheet for its
        // filtering.
        searchField.addTextChangedListener(new FilterTextWatcher(this));

        shimmerLayout = rootView.findViewById(R.id.shimmer_lyt);

        // After 400 ms the shimmer is hidden and the list is shown, whether or not the reply has
        // arrived. The check skips this if the shimmer was already stopped.
        new Handler().postDelayed(() -> {
            if (shimmerLayout.isShimmerStarted()) {
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);
                operatorList.setVisibility(View.VISIBLE);
            }
        }, 400);

        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
