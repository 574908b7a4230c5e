/*
 * Collects a user's personal details during registration and checks them before the next step.
 * onViewCreated calls initView, which binds the form, restores a stored pincode from the B2BUser
 * argument and attaches per-field watchers and focus listeners. 200 ms later initView asks the
 * server for the current process status. The static helpers take the fragment as owner, so
 * callbacks and listeners can run the pincode lookup, PAN check and process updates against its
 * shared fields. validateForm reads panValid, serviceAvailable, dobSelected, age and
 * selectedPincode to gate the next button's delayed RequestTask.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import androidx.appcompat.widget.ListPopupWindow;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.adapter.PincodeAdapter;
import app.api.ApiUrls;
import app.common2.ApiClient;
import app.common2.SessionPreferences;
import app.common2.ValidationUtils;
import app.data.model.B2BUser;
import app.data.model.SortableItem;

import app.helpers.ViewUtils;

import in.evletix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class PersonalDetailsFragment extends Fragment {
    public MaterialButton nextButton, backButton;
    public TextInputEditText firstNameEdit, lastNameEdit, pincodeEdit, dobEdit, addressEdit, panEdit;
    public TextInputLayout firstNameLayout, lastNameLayout, pincodeLayout, dobLayout, addressLayout, panLayout;
    public Context context;
    public ListPopupWindow pincodePopup;
    public ProgressBar progressBar, pincodeProgressBar;
    /**
     * selectedPincode holds a pincode id (userDetails.pincodeId when restored); null means none is
     * chosen and fails validateForm.
     */
    public String logTag = "REGISTRATION", selectedPincode = null;
    public B2BUser userDetails = new B2BUser();
    /**
     * All three start false, so validateForm fails until each of them is set true.
     */
    public boolean panValid = false, serviceAvailable = false, dobSelected = false;
    /**
     * An age of 0 fails the 18 to 100 range check until it is set.
     */
    public int age = 0;

    /**
     * Holds the pincode entries that showPincodePopup filters by the entered text.
     */
    public ArrayList<SortableItem> pincodeList = new ArrayList<>();
    public Set<SortableItem> pincodeSet = new HashSet<SortableItem>();

    @Override
    public void onAttach(Context mContext) {
        super.onAttach(mContext);
        this.context = mContext;
        getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_personal_details, container, false);
        // Without a B2BUser argument, userDetails stays the empty default object; initView also
        // guards against a null parcelable.
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("B2BUser")) {
            userDetails = bundle.getParcelable("B2BUser");
        }
        return view;

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }


    private void initView(View view) {
        firstNameLayout = view.findViewById(R.id.txt_lyt_details_edt_first_name);
        lastNameLayout = view.findViewById(R.id.txt_lyt_details_edt_last_name);
        addressLayout = view.findViewById(R.id.txt_lyt_details_edt_address_ID);
        pincodeLayout = view.findViewById(R.id.txt_lyt_details_edt_pin_code);
        TextInputLayout cityLayout = view.findViewById(R.id.txt_lyt_details_edt_city);
        panLayout = view.findViewById(R.id.txt_lyt_details_edt_pan_no);
        dobLayout = view.findViewById(R.id.txt_lyt_details_edt_dob);

        firstNameEdit = view.findViewById(R.id.details_edt_first_name);
        lastNameEdit = view.findViewById(R.id.details_edt_last_name);
        addressEdit = view.findViewById(R.id.details_edt_address_ID);
        pincodeEdit = view.findViewById(R.id.details_edt_pin_code);
        TextInputEditText cityEdit = view.findViewById(R.id.details_edt_city);
        TextInputEditText stateEdit = view.findViewById(R.id.details_edt_state);
        panEdit = view.findViewById(R.id.details_edt_pan_no);
        dobEdit = view.findViewById(R.id.details_edt_dob);

        progressBar = view.findViewById(R.id.pbProgress);
        pincodeProgressBar = view.findViewById(R.id.pbPincodeProgress);
        nextButton = view.findViewById(R.id.btn_personal_details_next);
        backButton = view.findViewById(R.id.btn_personal_details_back);

        // A restored pincode is treated as already verified, so selectedPincode and
        // serviceAvailable are set and validateForm passes its pincode checks without a new
        // lookup. The field also becomes plain text of up to 40 characters before the stored value
        // is written.
        if (userDetails != null && userDetails.pincode != null) {
            Log.e(logTag, "initView Pin: " + userDetails.pincode);
            pincodeEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            pincodeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
            selectedPincode = userDetails.pincodeId;
            // setText runs before PincodeWatcher is attached further down, so restoring the value
            // does not fire that watcher.
            pincodeEdit.setText(userDetails.pincode);
            serviceAvailable = true;
            pincodeLayout.setEndIconDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_done));
        }

        firstNameEdit.setFocusable(true);
        firstNameEdit.setFocusableInTouchMode(true);
        firstNameEdit.requestFocus();

        // The text is blanked, progress shown and the button disabled before the 400 ms delay, so
        // a second tap cannot queue another RequestTask.
        nextButton.setOnClickListener(v -> {
            if (validateForm()) {
                nextButton.setText("");
                progressBar.setVisibility(View.VISIBLE);
                nextButton.setEnabled(false);
                new Handler().postDelayed(new RequestTask(this), 400);
            }
        });

        backButton.setOnClickListener(v -> {
            try {
                // A failure while popping the back stack is shown as a toast with the exception
                // text.
                getFragmentManager().popBackStack();
            } catch (Exception e) {
                Toast.makeText(context, "BackStack error" + e.toString(), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        });

        firstNameEdit.addTextChangedListener(new ErrorClearingWatcher2(this));
        firstNameEdit.setOnFocusChangeListener(new NameFocusValidator(this));

        lastNameEdit.addTextChangedListener(new ErrorClearingWatcher(this));
        lastNameEdit.setOnFocusChangeListener(new LastNameFocusListener(this));

        addressEdit.addTextChangedListener(new ClearErrorWatcher2(this));
        addressEdit.setOnFocusChangeListener(new AddressFocusListener2(this));



        pincodeEdit.addTextChangedListener(new PincodeWatcher(this));
        pincodeEdit.setOnFocusChangeListener(new PincodeFocusListener(this));

        panEdit.addTextChangedListener(new PanCardTextWatcher(this));
        panEdit.setOnFocusChangeListener(new PanFocusListener(this));

        dobEdit.setOnClickListener(new DatePickClickListener(this));

        // The reply to this query goes to ProcessStatusCallback, which in turn sends the process
        // update.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sendProcessRequest(1);
            }
        }, 200);
    }

    /**
     * Queries a process's status with the user's bearer token; for example, id 1 requests
     * currentProcessUrl followed by "1". Failures while building the request are only printed.
     */
    private void sendProcessRequest(int processId) {
        try {
            HashMap<String, String> mHeaders = new HashMap<>();
            String mRequestBody = "";

            SessionPreferences s = new SessionPreferences(context);
            mHeaders.put("Authorization", "Bearer " + s.getUserToken());

            HashMap<String, String> params = new HashMap<String, String>();

            String mURL = ApiUrls.currentProcessUrl + Integer.toString(processId);

            Log.e(logTag, "mURL: " + mURL);

            int requestMethod = 0;

            ApiClient.request(context, mURL, requestMethod, mRequestBody, params, mHeaders,
                    new ProcessStatusCallback(PersonalDetailsFragment.this, processId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a process step at a URL made of updateProcessUrl, processId, a slash and argId, so
     * (1, 1) gives updateProcessUrl + "1/1". ProcessStepCallback receives argId before processId,
     * the reverse of this method's order.
     */
    public static void sendProcessRequest(PersonalDetailsFragment owner, int processId, int argId) {
        try {
            HashMap<String, String> mHeaders = new HashMap<>();
            String mRequestBody = "";

            SessionPreferences s = new SessionPreferences(owner.context);
            mHeaders.put("Authorization", "Bearer " + s.getUserToken());

            HashMap<String, String> params = new HashMap<String, String>();

            String mURL = ApiUrls.updateProcessUrl + Integer.toString(processId) + "/" + Integer.toString(argId);

            Log.e(owner.logTag, "mURL: " + mURL);

            int requestMethod = 0;

            ApiClient.request(owner.context, mURL, requestMethod, mRequestBody, params, mHeaders,
                    new ProcessStepCallback(owner, argId, processId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a pincode lookup. The progress bar is shown and selectedPincode is cleared first, so
     * validateForm fails until selectedPincode is set again.
     */
    public static void requestPincodeLookup(PersonalDetailsFragment owner) {
        try {
            owner.pincodeProgressBar.setVisibility(View.VISIBLE);
            Log.e(owner.logTag, "checkBusinessPincodeData: VISIBLE");
            owner.selectedPincode = null;

            String pinCode = owner.pincodeEdit.getText().toString().trim();

            HashMap<String, String> mHeaders = new HashMap<>();
            String mRequestBody = "";

            HashMap<String, String> params = new HashMap<String, String>();

            // the lookup is done by the first five digits of the entered pincode
            String mURL = ApiUrls.pincodeDataUrl + pinCode.substring(0, 5);

            Log.e(owner.logTag, "mURL: " + mURL);

            int requestMethod = 0;

            ApiClient.request(owner.context, mURL, requestMethod, mRequestBody, params, mHeaders, new PincodeDataCallback(owner));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only one popup exists at a time, because any previous one is dismissed before a new one is
     * built.
     */
    public static void showPincodePopup(PersonalDetailsFragment owner) {
        Log.e(owner.logTag, "setPincodePopupList: ");
        if (owner.pincodePopup != null) {
            owner.pincodePopup.dismiss();
        }

        ArrayList<SortableItem> pincodeList = new ArrayList<>();
        // Keeps entries whose priority, written in decimal, contains the trimmed input. "5600"
        // matches both 560001 and 156001, and empty input keeps every entry.
        for (int i = 0; i < owner.pincodeList.size(); i++) {
            if (Long.toString(owner.pincodeList.get(i).priority).contains(owner.pincodeEdit.getText().toString().trim())) {
                pincodeList.add(owner.pincodeList.get(i));
            }
        }

        owner.pincodePopup = new ListPopupWindow(owner.context);

        // The select listener gets the same filtered list the adapter shows, so a tapped position
        // maps to the right item.
        PincodeAdapter listAdapter = new PincodeAdapter(owner.getActivity(), pincodeList,
                new PincodeSelectListener(owner, pincodeList));

        owner.pincodePopup.setAnchorView(owner.pincodeEdit);
        owner.pincodePopup.setAdapter(listAdapter);
        owner.pincodePopup.show();
    }

    /**
     * Checks run in a fixed order and stop at the first failure, setting an error only on that
     * field's layout. The order is first name, last name, DOB chosen, age, address, PAN format,
     * panValid, service availability, then a chosen pincode.
     */
    public final boolean validateForm() {
        boolean isFormValid = true;

        if (ViewUtils.isTextEmpty(firstNameEdit)) {
            firstNameLayout.setError("Please enter valid first name");
            return false;
        }
        if (ViewUtils.isTextEmpty(lastNameEdit)) {
            lastNameLayout.setError("Please enter valid last name");
            return false;
        }
        if (!dobSelected) {
            dobLayout.setError("Please select Date Of Birth");
            return false;
        }
        // Both ends are allowed: 18 and 100 pass, while 17 and 101 fail.
        if (age < 18 || age > 100) {
            dobLayout.setError("Your age should be in between 18 to 100");
            return false;
        }
        // The trimmed address must be longer than 10 characters, so exactly 10 fails.
        if (ViewUtils.trimmedLength(addressEdit) <= 10) {
            addressLayout.setError("Please enter valid address");
            return false;
        }
        // The local PAN format check comes first, so only a well-formed PAN reaches the panValid
        // check.
        if (!ValidationUtils.isValidPan(panEdit.getText().toString().trim())) {
            panLayout.setError("Please enter valid pancard");
            return false;
        }
        if (!panValid) {
            panLayout.setError("This PAN Card is not valid");
            return false;
        }
        if (!serviceAvailable) {
            pincodeLayout.setError("Service currently not available in your area");
            return false;
        }
        if (selectedPincode == null) {
            pincodeLayout.setError("Please enter valid pincode");
            return false;
        }
        return isFormValid;
    }

    /**
     * Sends the trimmed PAN to checkPersonalPanAvailabilityUrl and hands the reply to
     * PanValidationHandler. Unlike the process requests, it sends no Authorization header.
     */
    public static void validatePan(PersonalDetailsFragment owner) {
        try {
            String pancard = owner.panEdit.getText().toString().trim();
            HashMap<String, String> mHeaders = new HashMap<>();
            String mRequestBody = "";

            HashMap<String, String> params = new HashMap<String, String>();

            String mURL = ApiUrls.checkPersonalPanAvailabilityUrl + pancard;

            Log.e(owner.logTag, "mURL: " + mURL);

            int requestMethod = 0;

            ApiClient.request(owner.context, mURL, requestMethod, mRequestBody, params, mHeaders,
                    new PanValidationHandler(owner));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
