/*
 * Shows a bank list fetched from the server and hands the tapped bank back to the caller. onCreate
 * hides the list behind a running shimmer and sends one request with method code 0, an empty body
 * and the session's bearer token. BankListResponseListener receives that reply, and
 * ChooseBankSearchListener receives the typed queries. A tap is routed through ItemClickSupport to
 * onItemClick, which reads the row from the adapter's filtered list and finishes.
 */
package in.evletix.activity;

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

import app.adapter.ChooseBankAdapter;
import app.api.ApiUrls;
import app.callback.BankListResponseListener;
import app.callback.ChooseBankSearchListener;
import app.common2.ApiClient;
import app.common2.ItemClickSupport;
import app.common2.SessionPreferences;
import app.data.model.BankItem;

import in.evletix.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lets the user pick the bank for the business-details step from a searchable list and returns it
 * to the caller under "Bank" with RESULT_OK.
 */
public class ChooseBankScreen extends AppCompatActivity {

    public Context context;
    public RecyclerView recyclerView;
    /**
     * Not assigned in this class, so it must be set before the first tap, because onItemClick
     * reads it.
     */
    public ChooseBankAdapter adapter;
    public ArrayList<BankItem> bankList = new ArrayList<>();
    public ShimmerFrameLayout shimmerLayout;
    public SearchView searchView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_bank_screen);
        context = this;

        recyclerView = findViewById(R.id.recycler_view_banks);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The list stays hidden behind the shimmer until BankListResponseListener fills it.
        recyclerView.setVisibility(View.GONE);

        shimmerLayout = findViewById(R.id.shimmer_layout_banks);
        shimmerLayout.setVisibility(View.VISIBLE);
        shimmerLayout.startShimmer();

        // Any exception while building or sending the request is only printed, and the shimmer
        // keeps running over the hidden list.
        try {
            // An instance is created with this context before the static token read below, and the
            // instance itself is not kept.
            new SessionPreferences(context);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + SessionPreferences.getUserToken());
            HashMap<String, String> params = new HashMap<>();
            String mURL = ApiUrls.allBanksUrl;
            Log.e("BankListActivity", "mURL: " + mURL);
            ApiClient.request(context, mURL, 0, "", params, headers, new BankListResponseListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

        searchView = findViewById(R.id.search_view_banks);
        // Expanding the search box and then clearing its focus shows the field open without the
        // soft keyboard popping up at start.
        searchView.setIconified(false);
        searchView.clearFocus();
        searchView.setOnQueryTextListener(new ChooseBankSearchListener(this));

        ItemClickSupport.get(recyclerView).itemClickListener = this::onItemClick;
    }

    public void onItemClick(RecyclerView parent, int position, View view) {
        // The position counts rows of the filtered list, so after a search the bank returned is
        // the one on the tapped row, not the one at that index of the full list.
        BankItem bank = adapter.filteredBanks.get(position);
        Intent intent = new Intent();
        // putExtra with an object needs BankItem to be Serializable or Parcelable.
        intent.putExtra("Bank", bank);
        setResult(RESULT_OK, intent);
        finish();
    }
}
