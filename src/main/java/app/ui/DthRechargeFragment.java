/*
 * Drives the DTH recharge form. It binds the subscriber, operator, circle and amount fields, opens
 * an operator sheet or a plan sheet as child fragments, and submits the recharge. Browsing plans
 * needs a picked operator and sends that operator's code and name. Submission builds a recharge
 * body from the amount, subscriber and operator code, then sends it with the user's bearer token,
 * and BalanceUpdateListener handles the reply.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.api.ApiUrls;
import app.common2.ApiClient;
import app.common2.DebouncedClickListener;
import app.common2.SessionPreferences;
import app.data.model.Message2;
import app.data.model.Shipment;

import app.connectivity.NetworkUtils;

import in.evletix.R;

import java.util.HashMap;

/**
 * Recharge screen for DTH. The selections are static; the sheets fill this instance's edit fields
 * through setOperator and setPlan on the fragment that shows them.
 */
public class DthRechargeFragment extends CallbackFragment {
    public static final String TAG = DthRechargeFragment.class.getSimpleName();
    public TextInputEditText operatorEdit,circleEdit, subscriberEdit, amountEdit;
    public static Message2 selectedOperator;
    public static Shipment selectedPlan;
    public ProgressBar progressBar;
    public CoordinatorLayout rootLayout;
    public TextInputLayout operatorLayout,circleLayout;
    public Button proceedButton;
    /**
     * Set in onAttach and null before that. submitRecharge uses it for the session preferences and
     * the request.
     */
    public Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_dthrecharge, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        subscriberEdit = view.findViewById(R.id.dth_recharge_edt_subscriber);
        operatorEdit = view.findViewById(R.id.dth_recharge_edt_operator);
        circleEdit = view.findViewById(R.id.dth_recharge_edt_circle);
        amountEdit = view.findViewById(R.id.dth_recharge_edt_amount);
        rootLayout = view.findViewById(R.id.rootCoordinatorLayout);
        operatorLayout = view.findViewById(R.id.txt_lyt_dth_recharge_edt_operator);
        circleLayout = view.findViewById(R.id.txt_lyt_dth_recharge_edt_circle);
        proceedButton = view.findViewById(R.id.btnDthRechargeDetails);
        progressBar = view.findViewById(R.id.pbProgress);

        // The operator and circle end icons both open the same operator sheet under this
        // fragment's child fragment manager.
        operatorLayout.setEndIconOnClickListener(v -> {
            DialogFragment bottomSheet = OperatorSheet.newInstance();
            bottomSheet.show(getChildFragmentManager(), TAG);
        });

        circleLayout.setEndIconOnClickListener(v -> {
            DialogFragment bottomSheet = OperatorSheet.newInstance();
            bottomSheet.show(getChildFragmentManager(), TAG);
        });

        operatorEdit.setOnClickListener(new ChildFragmentOpener(DthRechargeFragment.this));

        circleEdit.setOnClickListener(new OpenDialogClickListener3(DthRechargeFragment.this));
        view.findViewById(R.id.btn_browse_plan).setOnClickListener(this::onBrowsePlanClick);

        // SubmitClickListener is not set on the button directly but wrapped in
        // DebouncedClickListener.
        proceedButton.setOnClickListener(new DebouncedClickListener(new SubmitClickListener(DthRechargeFragment.this)));
    }

    /**
     * Overwrites the shared operator and shows its text. A null argument throws
     * NullPointerException when text is read.
     */
    public void setOperator(Message2 message2){
        selectedOperator = message2;
        operatorEdit.setText(selectedOperator.text);
    }

    public final void showSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(rootLayout, message, Snackbar.LENGTH_LONG);
        snackbar.setAction("OK", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //dont have to do anything if the user taps on "OK" button
            }
        });
        snackbar.show();
    }

    /**
     * Tapping before an operator is picked only shows a message and opens nothing. The circle is
     * always sent as 0 with an empty name.
     */
    public void onBrowsePlanClick(View view) {
        if (selectedOperator == null) {
            showSnackbar("Please select an operator first");
            return;
        }
        DialogFragment planBottomSheet = new PlanBottomSheetFragment();
        Bundle args = new Bundle();
        // OperatorID and OperatorName come from the operator most recently set through
        // setOperator.
        args.putInt("OperatorID", selectedOperator.code);
        args.putString("OperatorName", selectedOperator.text);
        args.putInt("CircleID", 0);
        args.putString("CircleName", "");
        planBottomSheet.setArguments(args);
        planBottomSheet.show(getChildFragmentManager(), TAG);
    }


    /**
     * If cost has a fraction, the int cast drops it: a cost of 199.75 shows as 199.
     */
    public void setPlan(Shipment shipment) {
        selectedPlan = shipment;
        amountEdit.setText(Integer.toString((int) shipment.cost));
    }

    /**
     * Static and takes the fragment, so it can be called from outside with only a reference to it.
     * The amount field must hold an integer and selectedOperator must be set. Otherwise parseInt
     * or the null access throws, the catch prints the trace, and no request is sent. The fixed
     * values 0, "app" and "DTH" fill the remaining body arguments.
     */
    public static void submitRecharge(DthRechargeFragment fragment) {
        try {
            // The new instance is discarded. It is created with the context before the static
            // getUserToken read.
            new SessionPreferences(fragment.context);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer "+SessionPreferences.getUserToken());

            HashMap<String, String> params = new HashMap<>();

            String mBody = NetworkUtils.buildRechargeBody(Integer.parseInt(fragment.amountEdit.getText().toString().trim()), fragment.subscriberEdit.getText().toString().trim(), selectedOperator.code, 0, "app", "DTH");

            Log.e(TAG, "makeRecharge Body: " + mBody);

            String mURL = ApiUrls.rechargeDetailsSaveUrl;

            Log.e(TAG, "mURL: " + mURL);

            // The request is sent with 1 and the built body, and the reply goes to a
            // BalanceUpdateListener bound to this fragment.
            ApiClient.request(fragment.context, mURL, 1, mBody, params, headers, new BalanceUpdateListener(fragment));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * This override and the lifecycle overrides after it only call super and add no behaviour.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The stored context is what submitRecharge later passes to SessionPreferences and
        // ApiClient.
        this.context = context;
        getActivity();
    }

}
