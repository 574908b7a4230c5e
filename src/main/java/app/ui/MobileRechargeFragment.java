/*
 * Drives a mobile recharge form that collects a number, an operator, a circle and an amount, then
 * posts a recharge request. Operator and circle come from sheets and dialogs that call back into
 * the setters. The plan sheet opens only after validateInputs passes and gets the chosen IDs and
 * names in its arguments. The number can be typed or picked from contacts through
 * onActivityResult. The recharge button hands off to makeRecharge, which reads the static
 * selections and the token from SessionPreferences. The reply goes to NextStepResponseHandler. The
 * context stored in onAttach is what makeRecharge and the contact lookup use, so both depend on
 * the fragment being attached.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.api.ApiUrls;
import app.common2.ApiClient;
import app.common2.DebouncedClickListener;
import app.common2.SessionPreferences;
import app.common2.ValidationUtils;
import app.connectivity.NetworkUtils;
import app.data.model.Code;
import app.data.model.Message2;
import app.data.model.Shipment;


import in.evletix.R;

import java.util.HashMap;

/**
 * Mobile recharge form. The selections are static; sheets and dialogs fill this instance's
 * operator, circle and amount fields through setOperator, setCircle and setPlan on the fragment
 * that shows them.
 */
public class MobileRechargeFragment extends CallbackFragment {

    /**
     * Serves both as the log tag and as the fragment-manager tag for the operator and plan sheets
     * shown from here.
     */
    public static final String TAG = MobileRechargeFragment.class.getSimpleName();


    /**
     * Null until onAttach runs; makeRecharge and the contact lookup read it.
     */
    public Context context;

    public CoordinatorLayout rootLayout;
    public TextInputEditText etMobile;
    public TextInputLayout tilMobile;
    public TextInputLayout tilOperator;

    /**
     * A setter called before onViewCreated has run throws a NullPointerException.
     */
    public TextInputEditText etOperator;
    public TextInputEditText etCircle;
    public TextInputEditText etAmount;

    public Button btnRecharge;

    public ProgressBar progressBar;

    /**
     * Shared by every instance and kept after this fragment is gone, so a selection made earlier
     * stays set until a setter overwrites it; validateInputs treats null as not chosen.
     */
    public static Message2 selectedOperator;
    public static Code selectedCircle;
    public static Shipment selectedPlan;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mobile_recharge, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rootLayout = view.findViewById(R.id.rootCoordinatorLayout);
        etMobile = view.findViewById(R.id.m_recharge_edt_mobile);
        tilMobile = view.findViewById(R.id.txt_lyt_m_recharge_edt_mobile);

        tilOperator = view.findViewById(R.id.txt_lyt_m_recharge_edt_operator);
        TextInputLayout tilCircle = view.findViewById(R.id.txt_lyt_m_recharge_edt_circle);
        TextInputLayout tilAmount = view.findViewById(R.id.txt_lyt_m_recharge_edt_amount);

        etOperator = view.findViewById(R.id.m_recharge_edt_operator);
        etCircle = view.findViewById(R.id.m_recharge_edt_circle);
        etAmount = view.findViewById(R.id.m_recharge_edt_amount);

        btnRecharge = view.findViewById(R.id.btnMobileRecharge);

        progressBar = view.findViewById(R.id.pbProgress);

        // The end icon and the text field offer two routes to choosing an operator; this one shows
        // OperatorSheet as a child fragment.
        tilOperator.setEndIconOnClickListener(v -> OperatorSheet.newInstance().show(getChildFragmentManager(), TAG));

        etOperator.setOnClickListener(new OpenSheetClickListener(this));

        etCircle.setOnClickListener(new OpenDialogClickListener2(this));


        etMobile.addTextChangedListener(new MobileLookupWatcher(this));

        // Pick a phone number from the contacts
        tilMobile.setEndIconOnClickListener(view1 -> {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
            // Request code 101 is the value onActivityResult checks to recognise the contact pick.
            startActivityForResult(intent, 101);
        });

        view.findViewById(R.id.btn_browse_plan).setOnClickListener(this::openPlanBrowser);

        btnRecharge.setOnClickListener(new DebouncedClickListener(new RechargeSubmitClickListener(this)));
    }


    /**
     * Static, so it reads the mobile and amount fields from the passed fragment but the operator
     * and circle from the shared static fields. Any failure, such as a non-numeric amount or a null
     * selection, is caught and only printed, and no request is sent.
     */
    public static void makeRecharge(MobileRechargeFragment mobileRechargeFragment){
        try {
            HashMap<String, String> mHeaderUtils;
            HashMap<String, String> mHashMap;
            // The instance is thrown away; only its constructor runs, with this fragment's
            // context, ahead of the static getUserToken read below.
            new SessionPreferences(mobileRechargeFragment.context);
            mHeaderUtils = new HashMap<>();
            mHeaderUtils.put("Authorization", "Bearer " + SessionPreferences.getUserToken());
            // Passed to the request as the parameter map and left empty.
            mHashMap = new HashMap<>();

            // Integer.parseInt accepts only whole numbers: "199" gives 199, but "" or "199.50"
            // throws. The catch block then swallows the exception, so no request goes out.
            String mBody = NetworkUtils.buildRechargeBody(
                    Integer.parseInt(mobileRechargeFragment.etAmount.getText().toString().trim()),
                    mobileRechargeFragment.etMobile.getText().toString().trim(),
                    selectedOperator.code,
                    selectedCircle.number,
                    "app",
                    "Mobile");

            Log.e(TAG, "makeRecharge Body: " + mBody);
            String mURL = ApiUrls.rechargeDetailsSaveUrl;
            Log.e(TAG, "mURL: " + mURL);


            // The fragment is handed to NextStepResponseHandler so the reply can act on this
            // screen.
            ApiClient.request(mobileRechargeFragment.context, mURL, 1, mBody, mHashMap, mHeaderUtils, new NextStepResponseHandler(mobileRechargeFragment));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Use it to pass values from other Fragments/Activities
    public void setCircle(Code value) {
        // The static field is assigned before the text is set. A null value is therefore stored
        // and only then throws on value.message.
        selectedCircle = value;
        etCircle.setText(value.message);
    }


    // Use it to pass values from other Fragments/Activities
    public void setOperator(Message2 value) {
        selectedOperator = value;
        etOperator.setText(value.text);
    }


    // Use it to pass values from other Fragments/Activities
    public void setPlan(Shipment shipment) {
        selectedPlan = shipment;
        // The cast truncates: a cost of 199.9 fills the amount field with "199".
        etAmount.setText(Integer.toString((int) shipment.cost));
    }

    public final void showSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(rootLayout, message, Snackbar.LENGTH_LONG);
        // The action has no body of its own; tapping OK just dismisses the snackbar.
        snackbar.setAction("OK", view -> {

        });
        snackbar.show();
    }


    public void openPlanBrowser(View view) {
        // Validation runs first, which guarantees both selections are non-null before their IDs
        // and names go into the bundle.
        if (validateInputs()) {
            PlanBottomSheetFragment planSheet = new PlanBottomSheetFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("CircleID", selectedCircle.number);
            bundle.putInt("OperatorID", selectedOperator.code);
            bundle.putString("CircleName", selectedCircle.message);
            bundle.putString("OperatorName", selectedOperator.text);
            planSheet.setArguments(bundle);
            planSheet.show(getChildFragmentManager(), TAG);
        }
    }


    public final boolean validateInputs() {
        // Checks run in order (mobile, then operator, then circle), and only the first failure is
        // shown.
        if (!ValidationUtils.isValidMobile(etMobile.getText().toString().trim())) {
            showSnackbar("Please enter valid mobile");
            return false;
        }

        if (selectedOperator == null) {
            showSnackbar("Select operator");
            return false;
        }

        if (selectedCircle == null) {
            showSnackbar("Select circle");
            return false;
        }

        return true;
    }


    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // Any result that is not RESULT_OK, such as a cancelled pick, is ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (reqCode == 101) {
                Uri contactData = data.getData();
                // A null projection returns every column of the picked contact row. The cursor is
                // read at its first row.
                Cursor cur = context.getContentResolver().query(contactData, null, null, null, null);
                cur.moveToFirst();

                String number = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                if (number != null) {
                    // Normalises the number to bare digits. For example, "+91 98765 43210" becomes
                    // " 98765 43210" here, skips the "0" branch, and ends as "9876543210" once
                    // spaces are removed. Only spaces are stripped; other separators stay.
                    if (number.contains("+91"))
                        number = number.replace("+91", "");
                    if (number.startsWith("0"))
                        number = number.substring(1);

                    String value = number.replaceAll(" ", "");
                    etMobile.setText(value);
                }
                cur.close();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored for later use by makeRecharge and the contact lookup.
        this.context = context;
        getActivity();
    }

    /**
     * This and the lifecycle overrides below only delegate to super.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
    }
}
