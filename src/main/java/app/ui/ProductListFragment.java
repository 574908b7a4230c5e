/*
 * Loads the product list from the server and shows it in a RecyclerView, with a shimmer
 * placeholder covering the wait. onCreateView builds the adapter around the shared products list,
 * configures the list and schedules loadProducts 400 ms later on a Handler. loadProducts sends a
 * request carrying the bearer token, and its callback refills products and swaps the shimmer for
 * the list.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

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

import app.helpers.ViewUtils;

import app.listener.RefreshListener;

import in.evletix.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductListFragment extends Fragment {
    public static final String TAG = ProductListFragment.class.getSimpleName();
    /**
     * Shared with adapter; it is cleared and refilled in place so the adapter's reference stays
     * valid.
     */
    public ArrayList<Transaction2> products = new ArrayList<>();
    public Context context;
    public ProductAdapter adapter;
    public RecyclerView recyclerView;
    public ShimmerFrameLayout shimmerLayout;
    public RefreshListener itemListener;

    /**
     * Sends the request with an empty body and empty params, carrying only the bearer token
     * header; an exception while building it is printed and the screen is not changed.
     */
    public final void loadProducts() {
        try {
            // The SessionPreferences instance is discarded; the token comes from the static
            // getUserToken call.
            new SessionPreferences(context);

            HashMap<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + SessionPreferences.getUserToken());

            final HashMap<String, String> params = new HashMap<>();

            String mURL = ApiUrls.productListByIdUrl;
            Log.e(TAG, "mURL: " + mURL);

            ApiClient.request(
                    context,
                    mURL,
                    0,
                    "",
                    params,
                    headers,
                    new ResponseCallback() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                Log.e("onSuccessResponse: ", response);
                                if (ResponseParser.isSuccess(response)) {
                                    // The list is replaced, not appended to, so a repeated load
                                    // does not duplicate items.
                                    products.clear();
                                    products.addAll(ResponseParser.parseProducts(response));
                                    Log.e(TAG, "onSuccess: " + products.size());
                                    adapter.notifyDataSetChanged();
                                    // Shimmer and list are swapped only while the shimmer is
                                    // running, so a later result only refreshes the adapter.
                                    if (shimmerLayout.isShimmerStarted()) {
                                        shimmerLayout.stopShimmer();
                                        shimmerLayout.setVisibility(View.GONE);
                                        recyclerView.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    // On a failure response, the message is shown and the list is
                                    // revealed so the shimmer does not run forever.
                                    Toast.makeText(context, String.valueOf(ResponseParser.getErrorMessage(response)), Toast.LENGTH_SHORT).show();
                                    if (shimmerLayout.isShimmerStarted()) {
                                        shimmerLayout.stopShimmer();
                                        shimmerLayout.setVisibility(View.GONE);
                                        recyclerView.setVisibility(View.VISIBLE);
                                    }
                                }
                            } catch (Exception e) {
                                // An exception in this callback is only printed, and the shimmer
                                // may then stay visible.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(String errorMessage) {
                            ViewUtils.logErrorConcat("onErrorResponse: ", errorMessage, TAG);
                            // Transport errors show no message; the list is revealed with whatever
                            // products it already holds.
                            if (shimmerLayout.isShimmerStarted()) {
                                shimmerLayout.stopShimmer();
                                shimmerLayout.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
            );

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_add_product, container, false);
        // context is set here, before the adapter and the delayed loadProducts use it.
        context = getContext();
        itemListener = new FragmentRefreshCallback(this);
        adapter = new ProductAdapter(context, products, getChildFragmentManager(), itemListener);
        recyclerView = v.findViewById(R.id.rvProduct);
        ViewUtils.setDefaultItemAnimator(recyclerView);
        recyclerView.addItemDecoration(new SpacingItemDecoration(AppUtils.dpToPxSystem(8), AppUtils.dpToPxSystem(8)));
        recyclerView.setAdapter(adapter);
        ItemClickSupport.get(recyclerView).itemClickListener =
                (recyclerView1, position, v1) -> {
                    // item clicks are not handled
                };

        shimmerLayout = v.findViewById(R.id.shimmer_lyt);

        // The Handler is created on the main thread running onCreateView, so loadProducts starts
        // there about 400 ms after the view is built.
        new Handler().postDelayed(() -> loadProducts(), 400);

        return v;
    }
}
