/*
 * Shows a list of services in a RecyclerView with a shimmer placeholder, loaded from the
 * service-list endpoint with the session's bearer token. onCreateView builds the adapter over the
 * services field and schedules loadServices 400 ms later. loadServices refills that same list,
 * keeps only entries whose postal is null, notifies the adapter and swaps the shimmer for the
 * list. ServiceRefreshCallback, handed to the adapter, calls loadServices again, so a refresh runs
 * the same path with the shimmer already stopped.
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
import app.listener.RefreshListener;

import in.evletix.R;

import java.util.ArrayList;
import java.util.HashMap;

import app.helpers.ViewUtils;

public class AddServiceFragment extends Fragment {
    public static final String TAG = AddServiceFragment.class.getSimpleName();

    /**
     * Backing list given to the adapter in onCreateView; it is only cleared and appended to, never
     * reassigned, so the object handed to the adapter is the one that gets filled.
     */
    public ArrayList<Transaction2> services = new ArrayList<>();
    public Context context;
    public RecyclerView recyclerView;
    public ShimmerFrameLayout shimmerLayout;
    public ProductAdapter adapter;
    public RefreshListener callback;

    /**
     * Results arrive through the ResponseCallback below. An exception while building the request
     * is only printed and nothing else happens, leaving the shimmer running.
     */
    public final void loadServices() {
        try {
            new SessionPreferences(context);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + SessionPreferences.getUserToken());
            HashMap<String, String> body = new HashMap<>();
            String mURL = ApiUrls.serviceListByIdUrl;
            Log.e(TAG, "mURL: " + mURL);
            ApiClient.request(context, mURL, 0, "", body, headers, new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        Log.e("onSuccessResponse: ", response);
                        if (ResponseParser.isSuccess(response)) {
                            // Cleared only after a successful reply, so a failed reload leaves the
                            // previous entries in place.
                            services.clear();
                            ArrayList<Transaction2> array = ResponseParser.parseServices(response);
                            for (int i = 0; i < array.size(); i++) {
                                // Entries with a non-null postal are dropped: for example, 5
                                // parsed entries of which 2 have postal set leave 3 in services.
                                if (array.get(i).postal == null)
                                    services.add(array.get(i));
                            }
                            Log.e(TAG, "onSuccess: " + services.size());
                            adapter.notifyDataSetChanged();
                            // The isShimmerStarted check makes the swap happen once; on a later
                            // refresh the shimmer is already stopped and only the adapter
                            // notification takes effect.
                            if (shimmerLayout.isShimmerStarted()) {
                                shimmerLayout.stopShimmer();
                                shimmerLayout.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // The error message is shown and the list is revealed so the loader
                            // does not spin forever.
                            Toast.makeText(context, String.valueOf(ResponseParser.getErrorMessage(response)), Toast.LENGTH_SHORT).show();
                            if (shimmerLayout.isShimmerStarted()) {
                                shimmerLayout.stopShimmer();
                                shimmerLayout.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                        // A parse or view error lands here and is only printed; if it happens
                        // before the shimmer check, the placeholder stays visible.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String response) {
                    // Transport errors show no toast, only the log line, then reveal the list the
                    // same way as the success path.
                    ViewUtils.logErrorConcat("onErrorResponse: ", response, TAG);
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
        View view = inflater.inflate(R.layout.fragment_add_service, container, false);
        context = getContext();
        // ServiceRefreshCallback.onRefresh calls loadServices again; it is passed to the adapter
        // together with the services list.
        callback = new ServiceRefreshCallback(this);
        adapter = new ProductAdapter(context, services, getChildFragmentManager(), callback);
        recyclerView = view.findViewById(R.id.rvProduct);
        ViewUtils.setDefaultItemAnimator(recyclerView);
        recyclerView.addItemDecoration(new SpacingItemDecoration(AppUtils.dpToPxSystem(8), AppUtils.dpToPxSystem(8)));
        recyclerView.setAdapter(adapter);
        ItemClickSupport.get(recyclerView).itemClickListener = (recyclerView, position, v) -> {
        };
        // The shimmer view is looked up before the delayed load is posted, so the callbacks in
        // loadServices find it assigned.
        shimmerLayout = view.findViewById(R.id.shimmer_lyt);
        // The Handler is bound to the thread running onCreateView, so loadServices starts on that
        // thread 400 ms after the view is built.
        new Handler().postDelayed(() -> {
            loadServices();
        }, 400);
        return view;
    }
}
