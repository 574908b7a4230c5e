/*
 * Lets the user pick a bank and returns the choice to the calling activity. On creation it shows a
 * shimmer placeholder and requests the bank list with the stored bearer token, handing the reply
 * to BankListCallback. Typed queries go to BankSearchListener, and tapping a row sends back the
 * matching item of the adapter's filtered list as RESULT_OK. If there is no network or the request
 * setup throws, it closes early with result code 0 and a message extra.
 */
package in.evletix.app.dmt.activity;

import app.helpers.ViewUtils;

import app.connectivity.NetworkUtils;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;



import com.facebook.shimmer.ShimmerFrameLayout;

import app.dmt.api.ApiUrls;
import app.dmt.listeners.BankListCallback;
import app.dmt.listeners.BankSearchListener;
import app.dmt.model.BankInfo;
import app.dmt.network.ApiClient;
import app.dmt.network.ItemClickSupport;
import app.dmt.network.PrefsHelper;
import app.dmt.network.UiUtils;
import app.dmt.resources.AppIds;
import app.dmt.resources.AppLayouts;
import app.dmt.resources.StringResources;
import app.ui.adapter.BankAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class BankListScreen extends AppCompatActivity {

    public Context context;
    public RecyclerView recyclerView;
    /**
     * Never assigned in this class, yet onItemClick reads its filteredItems, so it must be set
     * before a row can be tapped.
     */
    public BankAdapter adapter;
    public ArrayList<BankInfo> banks = new ArrayList<>();
    public ShimmerFrameLayout shimmerLayout;
    public SearchView searchView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppLayouts.activity_bank_list_screen);
        context = this;

        recyclerView = findViewById(AppIds.myRecycler);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        ViewUtils.setDefaultItemAnimator(recyclerView);
        // The list stays hidden and the shimmer runs until data arrives; in this class only the
        // catch block below reverses that.
        recyclerView.setVisibility(View.GONE);

        shimmerLayout = findViewById(AppIds.aeps_shimmer_lyt);
        shimmerLayout.setVisibility(View.VISIBLE);
        shimmerLayout.startShimmer();

        try {
            PrefsHelper prefsHelper = new PrefsHelper(context);

            HashMap<String, String> _headers = new HashMap<>();
            _headers.put("Authorization", "Bearer " + PrefsHelper.getUserToken());

            HashMap<String, String> param_fields = new HashMap<>();

            String mURL = ApiUrls.banksUrl;

            Log.e("BankListActivity", "mURL: " + mURL);

            if (NetworkUtils.isNetworkAvailable(context)) {
                // Sends an empty parameter map with only the Authorization header; the reply goes
                // to BankListCallback, which is given this activity.
                ApiClient.sendRequest(context, mURL, 0, "", param_fields, _headers, new BankListCallback(this));
            } else {
                // Offline: returns result code 0 (RESULT_CANCELED) with the no-internet text under
                // "message". finish() does not end onCreate, so the search setup below still runs.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("message", getResources().getString(StringResources.no_internet));
                setResult(0, returnIntent);
                finish();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while building or sending the request stops a running shimmer, reveals
            // the list, and returns the generic error text with code 0.
            if (shimmerLayout.isShimmerStarted()) {
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }

            Intent returnIntent = new Intent();
            returnIntent.putExtra("message", getResources().getString(StringResources.something_wrong));
            setResult(0, returnIntent);
            finish();

        }

        UiUtils.showKeyboard(this);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = findViewById(AppIds.mSearch);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // listening to search query text change
        searchView.setIconifiedByDefault(true);
        searchView.setFocusable(true);
        // Opens the search field already expanded, then drops and re-requests focus so it is ready
        // for the keyboard shown above.
        searchView.setIconified(false);
        searchView.clearFocus();
        searchView.requestFocusFromTouch();
        searchView.setOnQueryTextListener(new BankSearchListener(BankListScreen.this));

        // Row taps from the RecyclerView are routed to onItemClick.
        ItemClickSupport.getItemClickSupport(recyclerView).itemClickListener = this::onItemClick;
    }

    public void onItemClick(RecyclerView parent, int position, View view) {
        // A position past the end of the filtered list yields a null bank, which is still returned
        // as RESULT_OK; for example, with 3 filtered banks, position 3 gives null.
        BankInfo bank = position >= adapter.filteredItems.size() ? null : adapter.filteredItems.get(position);
        Intent intent = new Intent();
        intent.putExtra("SelBank", bank);
        setResult(AppCompatActivity.RESULT_OK, intent);
        finish();
    }
}
