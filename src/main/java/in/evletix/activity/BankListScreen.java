package in.evletix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;

import app.adapter.BankListAdapter;
import app.callback.BankListSearchListener;
import app.callback.BankListUpdater;
import app.common2.ItemClickSupport;
import app.data.model.Bank;
import app.helpers.ViewUtils;

import in.evletix.R;

import java.util.ArrayList;

/**
 * Lets the user search and pick a bank from the "DataList" extra; the choice is returned under
 * "SelBank" (the wallet picker's layout and contract, for banks).
 */
public class BankListScreen extends AppCompatActivity {
    public RecyclerView recyclerView;
    public BankListAdapter adapter;
    public Context context;
    public SearchView searchView;
    public ShimmerFrameLayout shimmerLayout;
    public ArrayList<Bank> bankList = new ArrayList<>();

    public void onBankClicked(RecyclerView recyclerView, int position, View v) {
        Bank bank = position >= adapter.filteredItems.size() ? null : adapter.filteredItems.get(position);
        Intent intent = new Intent();
        intent.putExtra("SelBank", bank);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_list_screen);
        context = this;
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("DataList")) bankList = extras.getParcelableArrayList("DataList");

        recyclerView = findViewById(R.id.myRecycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setVisibility(View.GONE);
        shimmerLayout = findViewById(R.id.aeps_shimmer_lyt);
        ViewUtils.startShimmer(shimmerLayout).postDelayed(new BankListUpdater(this), 400);

        searchView = findViewById(R.id.mSearch);
        searchView.setIconified(false);
        searchView.clearFocus();
        searchView.setOnQueryTextListener(new BankListSearchListener(this));
        ItemClickSupport.get(recyclerView).itemClickListener = this::onBankClicked;
    }
}
