/*
 * Shows a sender's dashboard for one channel: a greeting, the available balance, and a list of
 * beneficiaries with an add-new button. Arguments supply the channel, the mobile number and
 * whether the sender is new. Once the view exists, the fragment shows a shimmer and requests the
 * sender's balance, which SenderLoadCallback handles. That callback either opens beneficiary
 * registration for a new sender or calls fetchBeneficiaries, whose reply BeneficiaryListCallback
 * turns into the list or a placeholder. The callbacks and listeners read and write the public
 * fields directly.
 */
package app.dmt.ui;

import com.bumptech.glide.Glide;

import app.connectivity.NetworkUtils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.textview.MaterialTextView;

import app.dmt.resources.AppIds;
import app.dmt.resources.AppLayouts;
import app.ui.adapter.BeneficiaryAdapter;
import app.dmt.api.ApiUrls;
import app.dmt.model.Beneficiary;
import app.dmt.model.SenderChannel;
import app.dmt.network.ApiClient;
import app.dmt.network.PrefsHelper;
import app.helpers.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class SenderDashboardFragment extends BaseFragment {
    /**
     * Set in onAttach and used for requests, dialogs and resources; it is set before the requests
     * because onAttach runs before onViewCreated.
     */
    public Context context;

    public TextView userNameText;

    public TextView userLimitText;

    public RecyclerView beneficiaryView;

    public LinearLayoutManager layoutManager;

    public BeneficiaryAdapter beneficiaryAdapter;

    public ShimmerFrameLayout shimmerLayout;

    public Button addNewButton;

    public SenderChannel channel;

    /**
     * Set from the balance reply by SenderLoadCallback.
     */
    public boolean transferEnabled;

    /**
     * Holds the available balance from the balance reply and is forwarded to the adapter and to
     * beneficiary registration, so it stays 0 until that reply arrives.
     */
    public double availBalance;

    public LinearLayout errorLayout;

    public ImageView errorImage;

    public MaterialTextView errorTitleText;

    public MaterialTextView errorSubTitleText;

    public String tag = SenderDashboardFragment.class.getSimpleName();

    /**
     * Replaced as a whole by each successful list reply, while cachedBeneficiaries below keeps the
     * same list object and backs the adapter.
     */
    public ArrayList <Beneficiary> beneficiaries = new ArrayList <>();

    public ArrayList <Beneficiary> cachedBeneficiaries = new ArrayList <>();

    /**
     * Empty by default; it becomes part of the balance and beneficiary URLs, so a missing MobileNo
     * argument gives a URL ending in a bare slash.
     */
    public String mobileNo = "";

    /**
     * When true, a successful balance reply skips the beneficiary list and goes straight to
     * registration.
     */
    public boolean isNewSender = false;

    /**
     * Posts the channel JSON to the beneficiaries URL for the fragment's mobile number, with the
     * stored token as a bearer header, and BeneficiaryListCallback handles the reply. An exception
     * while building the request is printed and dropped, which leaves the shimmer running.
     */
    public static void fetchBeneficiaries(SenderDashboardFragment fragment) {
        if (fragment == null) {
            throw null;
        }
        try {
            // The PrefsHelper instance is created with the context and then discarded before the
            // static token lookup.
            new PrefsHelper(fragment.context);
            HashMap <String, String> headers = new HashMap <>();
            headers.put("Authorization", "Bearer " + PrefsHelper.getUserToken());
            HashMap <String, String> params = new HashMap <>();
            String mRequestBody = NetworkUtils.toChannelJson(fragment.channel);
            String mURL = ApiUrls.beneficiariesUrl + "/" + fragment.mobileNo;
            Log.e(fragment.tag, "mURL: " + mURL);
            ApiClient.sendRequest(fragment.context, mURL, 1, mRequestBody, params, headers, new BeneficiaryListCallback(fragment));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the shared error placeholder, with Glide loading the Drawable into errorImage; callers
     * set errorLayout's visibility themselves.
     */
    public static void showPlaceholder(SenderDashboardFragment fragment, Drawable drawableId, String errorTitle, String errorSubTitle) {
        Glide.with(fragment.context).load(drawableId).into(fragment.errorImage);
        fragment.errorTitleText.setText(errorTitle);
        fragment.errorSubTitleText.setText(errorSubTitle);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each argument is read only when its key is present, so absent keys leave the field
        // defaults: a null channel, an empty mobile number and not a new sender.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("Channel")) {
                this.channel = bundle.getParcelable("Channel");
            }
            if (bundle.containsKey("MobileNo")) {
                this.mobileNo = bundle.getString("MobileNo");
            }
            if (bundle.containsKey("IsNewSender")) {
                this.isNewSender = bundle.getBoolean("IsNewSender", false);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppLayouts.fragment_sender_dashboard, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.beneficiaryView = view.findViewById(AppIds.dmt_dashboard_rv_beneficiary);
        this.userNameText = view.findViewById(AppIds.dmt_dashboard_txt_user_name);
        this.userLimitText = view.findViewById(AppIds.dmt_dashboard_txt_user_limit);
        this.addNewButton = view.findViewById(AppIds.btn_add_new);
        this.errorLayout = view.findViewById(AppIds.ll_error);
        this.errorImage = this.errorLayout.findViewById(AppIds.imgError);
        this.errorTitleText = this.errorLayout.findViewById(AppIds.labelErrorTitle);
        this.errorSubTitleText = this.errorLayout.findViewById(AppIds.labelErrorSubTitle);
        this.shimmerLayout = view.findViewById(AppIds.aeps_shimmer_transactions);
        this.beneficiaryView.setHasFixedSize(true);
        this.layoutManager = ViewUtils.createLinearLayoutManager(this.beneficiaryView, 20, 1, false);
        this.beneficiaryView.setLayoutManager(this.layoutManager);
        ViewUtils.setDefaultItemAnimator(this.beneficiaryView);
        // The screen starts in the loading state, with the error layout and list hidden and the
        // shimmer running; the callbacks stop the shimmer and choose the final view.
        this.errorLayout.setVisibility(View.GONE);
        this.beneficiaryView.setVisibility(View.GONE);
        this.shimmerLayout.setVisibility(View.VISIBLE);
        this.shimmerLayout.startShimmer();
        try {
            new PrefsHelper(this.context);
            HashMap <String, String> headers = new HashMap <>();
            headers.put("Authorization", "Bearer " + PrefsHelper.getUserToken());
            HashMap <String, String> params = new HashMap <>();
            // The balance request sends the channel as JSON to the balance URL for this mobile
            // number.
            String mRequestBody = NetworkUtils.toSenderBalanceJson(this.channel);
            String mURL = ApiUrls.senderBalanceUrl + "/" + this.mobileNo;
            Log.e(this.tag, "mURL: " + mURL);
            Log.e(this.tag, "mRequestBody: " + mRequestBody);
            ApiClient.sendRequest(this.context, mURL, 1, mRequestBody, params, headers, new SenderLoadCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The add-new click does not wait for the balance reply, so it passes whatever
        // availBalance holds, which is 0 before the reply.
        this.addNewButton.setOnClickListener(new OpenChannelClickListener(this));
    }
}
