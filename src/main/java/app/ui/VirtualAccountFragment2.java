/*
 * Shows a virtual account's collection details in a fragment. When its view is created, it binds
 * its views, hides the content behind a spinner and sends a request to cdmGetAccodeUrl with the
 * session's bearer token; VirtualAccountCallback receives the reply. fetchAccountDetails sends a
 * second request, to orgBankHostUrl, and DetailsResponseCallback handles that reply.
 * bindAccountDetails fills four text views from accountDetails and reveals the content.
 * showLoading and showContent switch the same five views and the spinner in opposite directions.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.textview.MaterialTextView;

import app.api.ApiUrls;
import app.data.model.Account;
import app.common2.SessionPreferences;
import app.common2.ApiClient;

import in.evletix.R;

import java.util.HashMap;

public class VirtualAccountFragment2 extends Fragment {

    /**
     * The log tag is UpiPaymentFragment's simple name, so this fragment's log lines appear under
     * that name.
     */
    public static final String TAG = UpiPaymentFragment.class.getSimpleName();
    /**
     * Set in onViewCreated and null before that; both requests and the session preferences are
     * built from it.
     */
    public Context context;

    public MaterialTextView vaInformationText;
    public MaterialTextView beneficiaryNameText;
    public MaterialTextView ecollectionAccNoText;
    public MaterialTextView ifscCodeText;
    public MaterialTextView bankNameText;
    public LinearLayout step1Layout;
    public LinearLayout step2Layout;
    public LinearLayout step3Layout;
    public LinearLayout step4Layout;
    public ProgressBar progressBar;

    /**
     * Must be set before bindAccountDetails runs, because that method reads it with no null check
     * and outside any try.
     */
    public Account accountDetails;

    public VirtualAccountFragment2() {
    }

    /**
     * Needs the views bound in onViewCreated, because showLoading runs first. If building or
     * sending the request fails, the error is only printed and the spinner stays showing.
     */
    public static void fetchAccountDetails(VirtualAccountFragment2 fragment){
        try {
            fragment.showLoading();
            SessionPreferences sessionPreferences = new SessionPreferences(fragment.context);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + SessionPreferences.getUserToken());
            HashMap<String, String> params = new HashMap<>();
            String mURL = ApiUrls.orgBankHostUrl;
            Log.e(TAG, "mURL: " + mURL);
            ApiClient.request(fragment.context, mURL, 0, "", params, headers, new DetailsResponseCallback(fragment));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void bindAccountDetails(VirtualAccountFragment2 detailFragment) {

        // The content is revealed before the fields are filled, so a field whose value is null
        // keeps the text it already had.
        detailFragment.showContent();

        if(detailFragment.accountDetails.token != null)
            detailFragment.beneficiaryNameText.setText(detailFragment.accountDetails.token);
        if(detailFragment.accountDetails.password != null)
            detailFragment.ecollectionAccNoText.setText(detailFragment.accountDetails.password);
        if(detailFragment.accountDetails.userName != null)
            detailFragment.ifscCodeText.setText(detailFragment.accountDetails.userName);
        if(detailFragment.accountDetails.role != null)
            detailFragment.bankNameText.setText(detailFragment.accountDetails.role);

    }

    public final void showContent(){
        vaInformationText.setVisibility(View.VISIBLE);
        step1Layout.setVisibility(View.VISIBLE);
        step2Layout.setVisibility(View.VISIBLE);
        step3Layout.setVisibility(View.VISIBLE);
        step4Layout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    public final void showLoading(){
        vaInformationText.setVisibility(View.GONE);
        step1Layout.setVisibility(View.GONE);
        step2Layout.setVisibility(View.GONE);
        step3Layout.setVisibility(View.GONE);
        step4Layout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is not attached to the container here; the fragment manager attaches the view
        // that is returned.
        return inflater.inflate(R.layout.fragment_virtual_account_details, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The activity serves as the context for the session preferences, the request and the
        // callback.
        context = getActivity();

        ConstraintLayout rootConstraintLayout = view.findViewById(R.id.rootConstraintLayout);
        vaInformationText = view.findViewById(R.id.tvVAInformation);
        beneficiaryNameText = view.findViewById(R.id.tvBeneficiaryName);
        ecollectionAccNoText = view.findViewById(R.id.tvECollectionAccNo);
        ifscCodeText = view.findViewById(R.id.tvIFSCCode);
        bankNameText = view.findViewById(R.id.tvBankName);
        step1Layout = view.findViewById(R.id.llStep1);
        step2Layout = view.findViewById(R.id.llStep2);
        step3Layout = view.findViewById(R.id.llStep3);
        step4Layout = view.findViewById(R.id.llStep4);
        progressBar = view.findViewById(R.id.pbProgress);

        try {
            // The content stays hidden until showContent runs, which bindAccountDetails does.
            showLoading();
            SessionPreferences sessionPreferences = new SessionPreferences(context);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + SessionPreferences.getUserToken());
            HashMap<String, String> params = new HashMap<>();
            String mURL = ApiUrls.cdmGetAccodeUrl;
            Log.e(TAG, "mURL: " + mURL);
            ApiClient.request(context, mURL, 0, "", params, headers, new VirtualAccountCallback(this));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
