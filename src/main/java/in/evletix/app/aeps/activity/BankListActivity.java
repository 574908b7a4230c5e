/*
 * Shows a searchable list of banks and returns the one the user taps to the caller. onCreate reads
 * the token and credential that AepsActivity stored in AepsPreferences and sends them as
 * Authorization and x-data-enc-cred headers to /aeps/get-all-banks. The response goes to a
 * BankListResponseHandler that holds this activity, and a shimmer stays in place of the list
 * meanwhile. Having no network, or any exception while building the request, ends the screen with
 * RESULT_CANCELED and a message extra. A tap returns the bank's id and name with RESULT_OK.
 */
package in.evletix.app.aeps.activity;

import app.api.ApiUrls;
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

import app.connectivity.NetworkUtils;
import app.helpers.ViewUtils;

import app.res.IdRes;
import app.res.LayoutRes;
import app.res.Strings;
import app.aeps.listeners.BankSearchListener;
import app.aeps.listeners.BankListResponseHandler;
import aeps.ui.adapter.BankListAdapter;
import app.model.transaction.BankItem;
import app.common.ItemClickSupport;
import app.common.AepsPreferences;
import app.common.ApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BankListActivity extends AppCompatActivity {
    public Context context;
    public String encryptedCredential;
    public String accessToken;
    public List<BankItem> banks = new ArrayList<>();
    public BankListAdapter bankAdapter;
    public RecyclerView recyclerView;
    public ShimmerFrameLayout shimmerLayout;
    public SearchView searchView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_bank_list);
        context = this;
        AepsPreferences aepsPreferences = new AepsPreferences(this);
        accessToken = aepsPreferences.getUserToken();
        encryptedCredential = aepsPreferences.getUserRandom();
        recyclerView = findViewById(IdRes.myRecycler);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        ViewUtils.setDefaultItemAnimator(recyclerView);

        // The list stays hidden and the shimmer runs until the request's result is handled; only
        // the catch path below reverses this within this class.
        recyclerView.setVisibility(View.GONE);
        shimmerLayout = findViewById(IdRes.aeps_shimmer_lyt);

        shimmerLayout.setVisibility(View.VISIBLE);
        shimmerLayout.startShimmer();
        try {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + accessToken);
            headers.put("x-data-enc-cred", encryptedCredential);

            HashMap<String, String> params = new HashMap<>();
            String mURL = ApiUrls.baseUrl + "/aeps/get-all-banks";
            Log.e("BankListActivity", "mURL: " + mURL);
            // When offline, no request is sent and the caller receives the no_internet text under
            // "message", which AepsActivity shows in an error dialog.
            if (NetworkUtils.isNetworkAvailable(context)) {

                ApiClient.sendRequest(context, mURL, 0, "",
                        params, headers, new BankListResponseHandler(this));
            } else {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("message", getResources().getString(Strings.no_internet));
                setResult(RESULT_CANCELED, returnIntent);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The shimmer is stopped and the list revealed only if the shimmer had actually
            // started before the failure.
            if (shimmerLayout.isShimmerStarted()) {
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
            Intent returnIntent = new Intent();
            returnIntent.putExtra("message", getResources().getString(Strings.something_wrong));
            setResult(RESULT_CANCELED, returnIntent);
            finish();
        }


        // This setup still runs after finish() on the offline or error path, because finish() does
        // not return from onCreate.
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        searchView = findViewById(IdRes.mSearch);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);

        searchView.setIconifiedByDefault(true);
        searchView.setFocusable(true);
        searchView.setIconified(false);
        searchView.clearFocus();
        searchView.requestFocusFromTouch();
        // Query text changes go to BankSearchListener, which holds this activity.
        searchView.setOnQueryTextListener(new BankSearchListener(this));
        ItemClickSupport.from(recyclerView).onItemClickListener = this::onItemClicked;
    }

    /**
     * position indexes the adapter's filteredList, the list after search filtering, so it matches
     * the row the user tapped.
     */
    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
        BankListAdapter adapter = this.bankAdapter;
        BankItem bankItem;
        if (position >= adapter.filteredList.size()) {
            bankItem = null;
        } else {
            bankItem = adapter.filteredList.get(position);
        }
        Intent returnIntent = new Intent();
        // AepsActivity reads these two extras under request code 101 and passes them to
        // AepsMainFragment.setSelectedBank.
        returnIntent.putExtra("bank_id", bankItem.id);
        returnIntent.putExtra("bank_name", bankItem.name);
        Log.e("BankListActivity", "onItemClicked: BankId " + bankItem.id);
        Log.e("BankListActivity", "onItemClicked: BankName " + bankItem.name);
        setResult(RESULT_OK, returnIntent);
        finish();
    }
}
