/*
 * Shows a list of combo products in a RecyclerView. The list sits behind a shimmer placeholder
 * until a server call fills it. onCreateView builds the adapter around the products list, wires
 * the recycler view and posts loadComboProducts to run 400 ms later. The response callback refills
 * that same list in place and notifies the adapter. On success, on an unsuccessful reply and on a
 * network error, it swaps the shimmer for the list, but only if the shimmer is still running.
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

import app.helpers.ViewUtils;

import app.adapter.ComboAdapter;
import app.api.ApiUrls;
import app.common2.ApiClient;
import app.common2.AppUtils;
import app.common2.ItemClickSupport;
import app.common2.ResponseCallback;
import app.common2.ResponseParser;
import app.common2.SessionPreferences;
import app.common2.SpacingItemDecoration;
import app.data.model.Booking;

import app.listener.RefreshListener;

import in.evletix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ComboProductFragment extends Fragment {

    public static final String TAG = ComboProductFragment.class.getSimpleName();

    public Context context;
    public ShimmerFrameLayout shimmerLayout;
    public RecyclerView recyclerView;
    public RefreshListener itemClickListener;
    public ComboAdapter comboAdapter;
    /**
     * Handed to ComboAdapter in onCreateView, then refilled in place by loadComboProducts before
     * notifyDataSetChanged, so this field is never reassigned.
     */
    public ArrayList<Booking> products = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_combo_product, container, false);

        // Stored for later use by the adapter and by loadComboProducts, which runs after
        // onCreateView has returned.
        this.context = getContext();

        // Built with this fragment and handed to the adapter as its RefreshListener.
        itemClickListener = new ActionListener(this);
        comboAdapter = new ComboAdapter(context, products, getChildFragmentManager(), itemClickListener);

        recyclerView = rootView.findViewById(R.id.rvProduct);
        ViewUtils.setDefaultItemAnimator(recyclerView);
        // Both spacing arguments are 8 dp, converted to pixels with the system density.
        recyclerView.addItemDecoration(new SpacingItemDecoration(AppUtils.dpToPxSystem(8), AppUtils.dpToPxSystem(8)));
        recyclerView.setAdapter(comboAdapter);
        ItemClickSupport.get(recyclerView).itemClickListener = (rv, position, v) -> {

        };

        // Must be assigned before the delayed load runs, because every branch of the response
        // callback reads this field.
        shimmerLayout = rootView.findViewById(R.id.shimmer_lyt);

        // The load is posted rather than called directly. By the time it runs, all view fields are
        // set. Handler() binds to the looper of the thread running onCreateView, so the request
        // starts on that thread.
        new Handler().postDelayed(this::loadComboProducts, 400);

        return rootView;
    }

    /**
     * Sends method code 0 with an empty body to the combo product URL. The bearer token sits in
     * the map passed after the empty headers map.
     */
    public final void loadComboProducts() {
        try {
            // A SessionPreferences is built with the context and then discarded, before the static
            // getUserToken call below reads the token.
            new SessionPreferences(context);

            Map<String, String> params = new HashMap<>();
            params.put("Authorization", "Bearer " + SessionPreferences.getUserToken());

            Map<String, String> headers = new HashMap<>();
            String mURL = ApiUrls.comboProductDetailsUrl;
            Log.e(TAG, "mURL: " + mURL);

            ApiClient.request(context, mURL, 0, "", headers, params, new ResponseCallback() {
                @Override
                public void onSuccess(String mResponse) {
                    try {
                        Log.e("Combo onSuccess: ", mResponse);

                        boolean success = ResponseParser.isSuccess(mResponse);
                        if (success) {
                            // The list is cleared before addAll, so a repeated load replaces the
                            // previous products instead of appending to them.
                            products.clear();
                            products.addAll(ResponseParser.parseComboProducts(mResponse));
                            Log.e(TAG, "onSuccess: " + products.size());
                            comboAdapter.notifyDataSetChanged();
                            // The shimmer is swapped for the list only while it is still running.
                            // If it has already stopped, visibility is left as it is.
                            if (shimmerLayout.isShimmerStarted()) {
                                shimmerLayout.stopShimmer();
                                shimmerLayout.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // On an unsuccessful reply the list is still revealed, holding
                            // whatever it had before, and the reply goes to parseMessage.
                            if (shimmerLayout.isShimmerStarted()) {
                                shimmerLayout.stopShimmer();
                                shimmerLayout.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            }
                            ResponseParser.parseMessage(mResponse);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }

                @Override
                public void onError(String error) {
                    ViewUtils.logErrorConcat("onErrorResponse: ", error, TAG);
                    // A network error leaves the products unchanged and only reveals the list.
                    if (shimmerLayout.isShimmerStarted()) {
                        shimmerLayout.stopShimmer();
                        shimmerLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                }
            });

        } catch (Exception e1) {
            // An exception thrown while building the request is printed and swallowed, and the
            // shimmer keeps running.
            e1.printStackTrace();
        }
    }
}
