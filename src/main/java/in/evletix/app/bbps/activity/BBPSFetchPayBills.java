/*
 * Shows a fetched bill across three swipeable tabs (consumer, billing and payment details), lets
 * the user pick one bill amount from a row of single-choice chips, and sends a bill payment
 * request for that amount. onCreate reads the intent extras and parses the bill JSON into
 * billDetails. Only when that parse yields an object does it build the chips, the three fragments
 * and the tabs. The pay button reads the tag of the checked chip and hands that amount to billPay,
 * which posts it with the biller id, customer number and biller inputs. A response goes to a
 * BillPayCallback that holds this activity.
 */
package in.evletix.app.bbps.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.android.material.textview.MaterialTextView;

import app.resources.Font;
import app.resources.IdRes;
import app.resources.LayoutRes;
import core.lib.payments.common.StringRes;
import app.bbps.listener.BillerChipCheckListener;
import app.bbps.listener.BillPayCallback;
import app.bbps.adapter.TransactionPagerAdapter;
import e.a.d.c.data.BillParameter;
import e.a.d.c.data.BillerInfo;
import e.a.d.c.data.KeyValue;
import app.bbps.ui.BillDetailsFragment;
import app.bbps.ui.ConsumerDetailsFragment;
import app.bbps.ui.PaymentDetailsFragment;
import app.util.ResponseParser;
import app.util.DebouncedClickListener;
import app.util.PreferenceStore;
import app.util.ApiClient;
import app.bbps.config.ApiUrls;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class BBPSFetchPayBills extends AppCompatActivity {
    public String tag = BBPSFetchPayBills.class.getSimpleName();
    public Context context;
    public ProgressBar progressBar;
    public TextView totalAmountView;
    public Button payButton;
    public MaterialToolbar toolbar;
    public BillerInfo billDetails;
    /**
     * Each of these is filled only when its extra is present; otherwise it stays null and is
     * passed on as null to the fragment arguments or the payment body.
     */
    public String category, customerNumber, billerName, billDetailsJson;
    /**
     * Stays 0 when the BBPSBillerID extra is missing; billPay sends it as the string "0" in that
     * case.
     */
    public int billerId;
    public ArrayList<BillParameter> billerInputs = new ArrayList<>();
    public TabLayout tabLayout;
    public ViewPager2 viewPager;
    public ArrayList<String> tabTitles;
    public TransactionPagerAdapter pagerAdapter;
    public ChipGroup billChipGroup;
    /**
     * Mirrors the chips added to billChipGroup, in item order, so the pay click can scan them
     * without walking the view tree.
     */
    public ArrayList<Chip> billChips = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_bbps_fetch_pay_bills);
        context = BBPSFetchPayBills.this;
        viewPager = findViewById(IdRes.viewPager);
        tabLayout = findViewById(IdRes.tabLayout);
        payButton = findViewById(IdRes.btnPayBill);
        progressBar = findViewById(IdRes.pbProgress);
        totalAmountView = findViewById(IdRes.tvBillTotalAmount);
        LinearLayout linearLayoutBillToBePaidParam = findViewById(IdRes.llBillToBePaidParam);
        billChipGroup = findViewById(IdRes.cgBillToBePaid);
        // With no extras at all, billDetails stays null, no tabs or chips are built, and the pay
        // click returns at once.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("BillDetails")) {
                billDetailsJson = extras.getString("BillDetails");
                billDetails = ResponseParser.parseBillDetails(billDetailsJson);
            }
            if (extras.containsKey("Category")) {
                category = extras.getString("Category");
            }
            if (extras.containsKey("CustomerNumber")) {
                customerNumber = extras.getString("CustomerNumber");
            }
            if (extras.containsKey("BBPSBillerID")) {
                billerId = extras.getInt("BBPSBillerID");
            }
            if (extras.containsKey("BillerName")) {
                billerName = extras.getString("BillerName");
            }
            if (extras.containsKey("BillerInputs")) {
                billerInputs = extras.getParcelableArrayList("BillerInputs");
            }
        }
        toolbar = findViewById(IdRes.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> {
            finish();
        });
        if (billDetails != null) {
            tabTitles = new ArrayList<>();
            tabTitles.add("Consumer\nDetails");
            tabTitles.add("Billing\nDetails");
            tabTitles.add("Payment\nDetails");
            // Adds a synthetic first item whose value is billDetails.code, the same total shown in
            // totalAmountView, so the first chip always offers the whole bill. The insert changes
            // billDetails.items in place.
            KeyValue totalBillAmountInfo = new KeyValue();
            totalBillAmountInfo.key = "Total Bill Amount";
            totalBillAmountInfo.value = billDetails.code;
            billDetails.items.add(0, totalBillAmountInfo);
            // Single selection with selection required lets at most one chip be checked and, once
            // one is checked, stops the user from unchecking it and leaving none.
            billChipGroup.setSingleSelection(true);
            billChipGroup.setSelectionRequired(true);
            billChipGroup.setOnCheckedChangeListener((chipGroup, i) -> {
            });
            ArrayList<KeyValue> billItems = billDetails.items;
            billChipGroup.removeAllViews();
            for (int i = 0; i < billItems.size(); i++) {
                KeyValue paramItem = billItems.get(i);
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                View layout = layoutInflater.inflate(LayoutRes.row_bbps_bill_to_be_paid, billChipGroup, false);
                Chip chip = layout.findViewById(IdRes.chipBillToBePaid);
                // Ids run from 1, so the total chip is 1 and the item at index n is n + 1; the
                // group tracks the checked chip by these ids.
                chip.setId(i + 1);
                chip.setText(paramItem.key + " : " + paramItem.value);
                // The tag keeps the raw value without the key, so for an item with key "Late Fee"
                // and value "50" the chip reads "Late Fee : 50" and the pay click sends "50".
                chip.setTag(paramItem.value);
                // Only the total chip starts checked, so paying without touching the chips pays
                // the full bill.
                if (i == 0) {
                    chip.setChecked(true);
                }else{
                    chip.setChecked(false);
                }
                chip.setOnCheckedChangeListener(new BillerChipCheckListener(BBPSFetchPayBills.this, chip));
                billChips.add(chip);
                billChipGroup.addView(chip);
            }
            viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageSelected(int position) {
                    for (int i = 0; i < tabLayout.getTabCount(); i++) {
                        MaterialTextView tabItem = (MaterialTextView) tabLayout.getTabAt(i).getCustomView();
                        if (i == position) {
                            tabItem.setTypeface(androidx.core.content.res.ResourcesCompat.getFont(context, Font.poppins_semibold));
                        } else {
                            tabItem.setTypeface(androidx.core.content.res.ResourcesCompat.getFont(context, Font.poppins_regular));
                        }
                    }
                }
            });
            pagerAdapter = new TransactionPagerAdapter(getSupportFragmentManager(), getLifecycle());
            totalAmountView.setText(getResources().getString(StringRes.rupee) + " " + billDetails.code);
            Fragment frag_1 = new ConsumerDetailsFragment();
            Bundle args_1 = new Bundle();
            args_1.putString("Category", category);
            // BillerInfo fields are reused under other labels: logo is passed as the customer name
            // here, and below type is the bill number, name the bill date, category the bill
            // period and status the due date.
            args_1.putString("CustomerName", billDetails.logo);
            args_1.putString("CustomerNumber", customerNumber);
            frag_1.setArguments(args_1);
            Fragment frag_2 = new BillDetailsFragment();
            Bundle args_2 = new Bundle();
            args_2.putString("BillNumber", billDetails.type);
            args_2.putString("BillerName", billerName);
            args_2.putString("BillAmount", billDetails.code);
            args_2.putString("BillDate", billDetails.name);
            args_2.putString("BillPeriod", billDetails.category);
            args_2.putString("DueDate", billDetails.status);
            frag_2.setArguments(args_2);
            Fragment frag_3 = new PaymentDetailsFragment();
            Bundle args_3 = new Bundle();
            // Stays empty unless the JSON has service_response_code 200 with
            // service_response_data.action_data.pay_mode; any parse error also leaves it empty.
            // PaymentMode and ConvenienceFees are put only when billDetailsJson is non-null.
            String paymentMode = "";
            if (billDetailsJson != null) {
                String convenienceFeeText = ResponseParser.getConvenienceFees(billDetailsJson);
                args_3.putString("ConvenienceFees", convenienceFeeText);
                if (billDetailsJson != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(billDetailsJson);
                        if (jsonObject.has("service_response_code") && !jsonObject.isNull("service_response_code") && jsonObject.getInt("service_response_code") == 200) {
                            if (jsonObject.has("service_response_data") && !jsonObject.isNull("service_response_data")) {
                                JSONObject resData = jsonObject.getJSONObject("service_response_data");
                                if (resData.has("action_data")) {
                                    JSONObject actionObject = resData.getJSONObject("action_data");
                                    if (actionObject.has("pay_mode")) {
                                        paymentMode = actionObject.getString("pay_mode");
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                args_3.putString("PaymentMode", paymentMode);
            }
            frag_3.setArguments(args_3);
            // The add order must match tabTitles, because onConfigureTab takes each title by the
            // same position the pager uses for these fragments.
            pagerAdapter.fragments.add(frag_1);
            pagerAdapter.fragments.add(frag_2);
            pagerAdapter.fragments.add(frag_3);
            // A limit of 2 with three pages keeps every fragment alive while swiping.
            viewPager.setOffscreenPageLimit(2);
            viewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setUserInputEnabled(true);
            TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
                @Override
                public void onConfigureTab(TabLayout.Tab tab, int position) {
                    // Runs once per tab when attach is called, inflating a fresh text view with
                    // the title for that position, such as "Billing\nDetails" at position 1.
                    Log.e(tag, "onConfigureTab: " + position);
                    View tabView = LayoutInflater.from(context).inflate(LayoutRes.row_tab_layout, null);
                    TextView tabTextView = (TextView) tabView;
                    tabTextView.setText(tabTitles.get(position));
                    tab.setCustomView(tabTextView);
                }
            });
            tabLayoutMediator.attach();
        }
        // The click is wrapped in a DebouncedClickListener, and the button is disabled before the
        // request is sent.
        payButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (billDetails == null) {
                    return;
                }
                // Clears the label, disables the button and shows the spinner while the payment
                // request is sent.
                payButton.setText("");
                payButton.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                // Falls back to the total when no chip is checked. A click without bill details
                // returns above before anything is changed.
                String billAmount = billDetails.code;
                // The last checked chip wins; with single selection at most one is checked.
                for (int i = 0; i < billChips.size(); i++) {
                    Chip chip = billChips.get(i);
                    if (chip != null && chip.isChecked()) {
                        billAmount = (String) chip.getTag();
                    }
                }
                billPay(billAmount);
            }
        }));
    }

    /**
     * Sends the payment as a POST with the stored user token as a bearer header.
     * NetworkUtils.buildBillPaymentBody builds the body from billerId, the chosen amount,
     * customerNumber and billerInputs. The response goes to a BillPayCallback built on this
     * activity. An exception while building or sending is only printed.
     */
    protected void billPay(String amount) {
        try {
            PreferenceStore sharedPreference = new PreferenceStore(context);
            HashMap<String, String> headerList = new HashMap<>();
            headerList.put("Authorization", "Bearer " + PreferenceStore.getUserToken());
            HashMap<String, String> postParam = new HashMap<>();
            String mRequestBody = app.connectivity.NetworkUtils.buildBillPaymentBody(Integer.toString(billerId), amount, customerNumber, billerInputs);
            String mURL = ApiUrls.billPaymentUrl;
            Log.e(tag, "mURL: " + mURL);
            Log.e(tag, "fetchBillDetails: " + mRequestBody);
            // method 1: POST
            ApiClient.sendRequest(context, mURL, 1, mRequestBody, postParam, headerList, new BillPayCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
