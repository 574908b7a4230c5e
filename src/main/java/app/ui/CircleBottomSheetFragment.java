/*
 * Bottom sheet that lists recharge circles for selection. onCreateView binds the shared circles
 * list to a CircleAdapter and requests the circle list from the server; CircleListResponseListener
 * fills that same list. It also wires SearchFilterWatcher to the search box and hides the shimmer
 * placeholder after one second. Tapping a row hands the adapter's item to the parent fragment when
 * the sheet was shown with MobileRechargeFragment's tag, then dismisses the sheet.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import com.facebook.shimmer.ShimmerFrameLayout;

import app.adapter.CircleAdapter;
import app.api.ApiUrls;
import app.common2.ApiClient;
import app.common2.ItemClickSupport;
import app.common2.SessionPreferences;
import app.data.model.Code;

import in.evletix.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CircleBottomSheetFragment extends BottomSheetDialogFragment {
    public static final String TAG = CircleBottomSheetFragment.class.getSimpleName();
    public Context context;
    public RecyclerView recyclerView;
    public ShimmerFrameLayout shimmerLayout;
    /**
     * Created here but filled by CircleListResponseListener, which clears and refills this same
     * instance so the adapter built over it shows the new rows after notifyDataSetChanged.
     */
    public ArrayList<Code> circles = new ArrayList<>();
    public CircleAdapter adapter;
    public EditText searchInput;

    public CircleBottomSheetFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, which is why it sits in onCreate
        // rather than onCreateView.
        setStyle(STYLE_NORMAL, R.style.DialogStyle);
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstance) {
        View view = inflater.inflate(R.layout.fragment_circle_bottom_sheet, container, false);
        context = getContext();

        // The adapter is built over the still-empty list; the server response fills it later.
        adapter = new CircleAdapter(context, circles);
        searchInput = view.findViewById(R.id.etSearch);
        recyclerView = view.findViewById(R.id.rv_bottom_sheet_mobile_circle);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter(adapter);
        ItemClickSupport itemClickSupport = ItemClickSupport.get(recyclerView);
        itemClickSupport.itemClickListener = new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView parent, int position, View v) {
                // The tag given when the sheet was shown decides who receives the chosen circle;
                // with any tag other than MobileRechargeFragment.TAG, no circle is passed on
                // before the sheet closes.
                if (getTag() == MobileRechargeFragment.TAG) {
                    ((MobileRechargeFragment) getParentFragment()).setCircle(adapter.getItem(position));
                } else if (getTag() == DthRechargeFragment.TAG) {

                } else {

                }
                // The sheet is dismissed on every tap, whichever branch ran.
                dismiss();
            }
        };

        try {
            new SessionPreferences(context);
            HashMap<String, String> headerParams = new HashMap<>();
            headerParams.put("Authorization", "Bearer " + SessionPreferences.getUserToken());
            HashMap<String, String> postParams = new HashMap<>();
            String mURL = ApiUrls.rechargeCircleUrl;

            Log.e(TAG, "mURL: " + mURL);

            ApiClient.request(context, mURL, 0, "", postParams, headerParams, new CircleListResponseListener(this));

        } catch (Exception e) {
            e.printStackTrace();
        }

        searchInput.addTextChangedListener(new SearchFilterWatcher(this));

        //hide shimmer view after a short delay
        shimmerLayout = view.findViewById(R.id.shimmer_lyt);
        // After one second the placeholder gives way to the list, whether or not the circle
        // response has arrived; if the shimmer was already stopped, the views are left untouched.
        new Handler().postDelayed(() -> {
            if (shimmerLayout.isShimmerStarted()) {
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }, 1000);
        return view;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
