/*
 * Shows the user's purchased services in a RecyclerView. onCreateView builds the adapter over the
 * fragment's own products list and schedules loadProducts 200 ms later. loadProducts sends an
 * authorized request to the purchased-service URL. On success, products is refilled in place and
 * the adapter is notified. On every outcome, a running shimmer placeholder is stopped and hidden
 * and the list is revealed.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;

import app.adapter.ProductAdapter;
import app.api.ApiUrls;
import app.common2.ApiClient;
import app.common2.AppUtils;
import app.common2.ItemClickSupport;
import app.common2.ResponseCallback;
import app.common2.ResponseParser;
import app.common2.SessionPreferences;
import app.common2.SpacingItemDecoration;
import app.data.model.Transaction2;
import app.listener.RefreshListener;

import in.evletix.R;

import app.helpers.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class AlreadyPurchasedFragment extends Fragment {

    public static final String TAG = AddServiceFragment.class.getSimpleName();

    public Context context;

    public ShimmerFrameLayout shimmerLayout;
    /**
     * The adapter holds this same list instance, so it must be mutated in place (clear/addAll) and
     * never reassigned.
     */
    public ArrayList<Transaction2> products;
    public RecyclerView recyclerView;
    public ProductAdapter adapter;
    public RefreshListener callback;

    public AlreadyPurchasedFragment() {
        // Created here rather than in onCreateView, so the list exists before the adapter is built
        // and survives view recreation.
        products = new ArrayList<>();
    }

    /**
     * Needs context, adapter, shimmerLayout and recyclerView to be set, which onCreateView does
     * before it posts this call.
     */
    public final void loadProducts() {
        try {

            // The instance is built only for its side effect on the context; the token is then
            // read through the static getter.
            new SessionPreferences(context);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + SessionPreferences.getUserToken());
            HashMap<String, String> params = new HashMap<>();
            String mURL = ApiUrls.purchasedServiceListUrl;
            Log.e(TAG, "mURL: " + mURL);
            ApiClient.request(context, mURL, 0, "", params, headers, new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        Log.e("onSuccessResponse: ", response);
                        if (ResponseParser.isSuccess(response)) {
                            // Clearing first means a repeat load replaces the rows instead of
                            // appending duplicates.
                            products.clear();
                            products.addAll(ResponseParser.parseProducts(response));
                            Log.e(TAG, "onSuccess: " + products.size());
                            adapter.notifyDataSetChanged();

                            // The view swap happens only while the shimmer runs, so a second load
                            // that returns after the shimmer has stopped leaves the visibility as
                            // it is.
                            if (shimmerLayout.isShimmerStarted()) {
                                shimmerLayout.stopShimmer();
                                shimmerLayout.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            }

                        } else {
                            // A server-reported failure still reveals the list, showing whatever
                            // rows it already held; the message only goes to the log.
                            Log.e(TAG, "onSuccess error: " + ResponseParser.getErrorMessage(response));
                            if (shimmerLayout.isShimmerStarted()) {
                                shimmerLayout.stopShimmer();
                                shimmerLayout.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String error) {
                    ViewUtils.logErrorConcat("onErrorResponse: ", error, TAG);

                    // A transport error is handled like a failed reply: the placeholder goes and
                    // the unchanged list shows.
                    if (shimmerLayout.isShimmerStarted()) {
                        shimmerLayout.stopShimmer();
                        shimmerLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_already_purchased_product, container, false);
        // Assigned before loadProducts runs, because the session and request calls use it.
        context = getContext();
        callback = new RefreshCallback(this);
        // The child fragment manager is passed in, and the refresh callback wraps this fragment.
        adapter = new ProductAdapter(context, products, getChildFragmentManager(), callback);
        recyclerView = root.findViewById(R.id.rvProduct);
        ViewUtils.setDefaultItemAnimator(recyclerView);
        recyclerView.addItemDecoration(new SpacingItemDecoration(AppUtils.dpToPxSystem(8), AppUtils.dpToPxSystem(8)));
        recyclerView.setAdapter(adapter);
        // The click listener is registered but does nothing, so taps on a row have no effect here.
        ItemClickSupport.get(recyclerView).itemClickListener = (recyclerView, position, view) -> {
        };
        shimmerLayout = root.findViewById(R.id.shimmer_lyt);
        // The no-argument Handler posts to the current thread's looper, so the load starts on the
        // UI thread 200 ms after the view is returned.
        new Handler().postDelayed(() -> loadProducts(), 200);

        return root;
    }


}
