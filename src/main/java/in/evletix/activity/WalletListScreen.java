/*
 * Shows a searchable list of wallets received in the "DataList" extra and returns the tapped one
 * as "SelWallet" with RESULT_OK. A shimmer placeholder is shown first, and after 400 ms a
 * WalletListSetupRunnable built with this activity is run. Query text goes to a
 * WalletSearchListener, and item clicks are resolved against the adapter's filtered list.
 */
package in.evletix.activity;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;

import app.callback.WalletListSetupRunnable;
import app.callback.WalletSearchListener;
import app.adapter.FilterableWalletAdapter;
import app.data.model.WalletInfo;
import app.common2.AppUtils;
import app.common2.ItemClickSupport;

import in.evletix.R;

import java.util.ArrayList;

import app.helpers.ViewUtils;

public class WalletListScreen extends AppCompatActivity
{
    public RecyclerView recyclerView;
    public FilterableWalletAdapter walletAdapter;
    public Context context;

    public SearchView searchView;
    public ShimmerFrameLayout shimmerLayout;

    public ArrayList<WalletInfo> walletList = new ArrayList<>();

    public void onWalletClicked(RecyclerView recyclerView, int position, View v)
    {
        FilterableWalletAdapter adapter = walletAdapter;
        WalletInfo wallet = (position >= adapter.filteredWallets.size()) ? null : adapter.filteredWallets.get(position);
        Intent intent = new Intent();
        intent.putExtra("SelWallet", wallet);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_list_screen);
        context = WalletListScreen.this;

        final Bundle extras = getIntent().getExtras();
        // Without the extra, walletList stays the empty list it was initialised with.
        if (extras != null && extras.containsKey("DataList")) walletList = extras.getParcelableArrayList("DataList");

        recyclerView = findViewById(R.id.myRecycler);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        ViewUtils.setDefaultItemAnimator(recyclerView);

        // The list starts hidden while the shimmer placeholder is visible.
        recyclerView.setVisibility(View.GONE);

        shimmerLayout = findViewById(R.id.aeps_shimmer_lyt);
        shimmerLayout.setVisibility(View.VISIBLE);
        // The runnable is posted with a 400 ms delay on the view returned by
        // ViewUtils.startShimmer.
        ViewUtils.startShimmer(shimmerLayout).postDelayed(new WalletListSetupRunnable(WalletListScreen.this), 400);

        AppUtils.showKeyboard(this);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = findViewById(R.id.mSearch);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setIconifiedByDefault(true);
        searchView.setFocusable(true);
        // Opens the search field expanded on launch, since it would otherwise start as an icon,
        // then moves focus to it as a touch would.
        searchView.setIconified(false);
        searchView.clearFocus();
        searchView.requestFocusFromTouch();

        searchView.setOnQueryTextListener(new WalletSearchListener(this));

        // Taps on rows are routed to onWalletClicked with the row's position.
        ItemClickSupport.get(recyclerView).itemClickListener = this::onWalletClicked;
    }
}
