/*
 * Lets the user pick a bill category from a three-column grid, with a shimmer placeholder shown
 * until the categories arrive. onCreateView builds the grid and posts the category request 100 ms
 * later; a CategoryResponseListener bound to this fragment receives the reply. Tapping a category
 * opens BillPaymentFragment with the chosen item, through the fragmentListener this class inherits
 * from PickerFragment.
 */
package app.bbps.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;

import app.helpers.ViewUtils;

import app.bbps.Ids;
import app.bbps.Layouts;
import app.bbps.adapter.BillerCategoryAdapter;
import app.bbps.config.ApiUrls;
import e.a.d.c.data.Transaction;
import app.util.ApiClient;
import app.util.ItemClickSupport;
import app.util.PreferenceStore;
import app.util.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;

public class BillServiceFragment extends PickerFragment {
    public String TAG = BillServiceFragment.class.getSimpleName();
    public BillerCategoryAdapter adapter;
    public RecyclerView categoriesView;
    /**
     * Typed as Object for the adapter, but a tap casts the picked entry to Transaction, so any
     * entry that can be tapped must be of that type.
     */
    public ArrayList<Object> items = new ArrayList<>();
    /**
     * Set from getActivity() in onCreateView and used both for the grid and for the delayed
     * request.
     */
    public Context context;
    public ShimmerFrameLayout shimmerLayout;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(Layouts.fragment_choose_bill_service, container, false);
        context = getActivity();
        categoriesView = inflate.findViewById(Ids.rvQuickActions);
        shimmerLayout = inflate.findViewById(Ids.category_shimmer);
        shimmerLayout.startShimmer();
        categoriesView.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        categoriesView.setLayoutManager(layoutManager);
        ViewUtils.setDefaultItemAnimator(categoriesView);
        categoriesView.addItemDecoration(new SpacingItemDecoration(4, 4));
        adapter = new BillerCategoryAdapter(context, items);
        categoriesView.setAdapter(adapter);
        // The position i indexes items directly, and the item goes into the new fragment's
        // arguments as a Parcelable under "Category".
        ItemClickSupport.get(categoriesView).itemClickListener = new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, int i, View v) {
                Fragment fragment = new BillPaymentFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("Category", (Transaction) items.get(i));
                fragment.setArguments(bundle);
                fragmentListener.onFragmentSelected(fragment);
            }
        };
        // The grid stays hidden and the shimmer shown until the response handling changes them.
        categoriesView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        // A Handler built with no looper binds to the thread running onCreateView, which is the
        // main thread, so the request is sent from there 100 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    new PreferenceStore(context);
                    HashMap<String, String> headerMap = new HashMap<>();
                    headerMap.put("Authorization", "Bearer " + PreferenceStore.getUserToken());
                    HashMap<String, String> paramsMap = new HashMap<>();
                    String mURL = ApiUrls.billerCategoryListUrl;
                    Log.e(TAG, "mURL: " + mURL);
                    ApiClient.sendRequest(context, mURL, 0, "", paramsMap, headerMap, new CategoryResponseListener(BillServiceFragment.this));
                } catch (Exception e) {
                    // A failure here only logs the stack trace; the shimmer and the hidden grid
                    // stay as set above.
                    e.printStackTrace();
                }
            }
        }, 100);

        return inflate;
    }
}
