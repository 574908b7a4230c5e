/*
 * Collects business name, address, pincode, optional PAN and GST, and bank account details during
 * registration, and checks them before handing off to a submit task. onCreateView picks up a
 * prefilled B2BUser from the arguments. onViewCreated binds the widgets, restores a saved pincode,
 * attaches listener objects that each receive this fragment, and after 800 ms requests process
 * step 1 from the server. Public fields such as pincode, serviceAvailable, panAvailable,
 * gstAvailable, selectedBank and pincodeList hold the state those listeners and callbacks can
 * reach, and validateInputs reads it in a fixed order. The static helpers take the fragment as a
 * parameter so outside classes can call them with it.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import app.data.model.BankItem;
import app.data.model.SortableItem;

import in.evletix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class BusinessDetailsFragment extends Fragment

{
    /**
     * Public so the separate listener and callback classes given this fragment can read and update
     * the widgets directly.
     */
    public TextInputLayout businessNameLayout, addressLayout, gstLayout, panLayout, accountNumberLayout, accountHolderLayout, bankLayout, pincodeLayout;
    public TextInputEditText businessNameInput, addressInput, gstInput, panInput, accountNumberInput, accountHolderInput, bankInput,pincodeInput;
    public ProgressBar progressBar,pincodeProgress;
    public MaterialButton submitButton, backButton;
    /**
     * Set in onAttach; the static helpers and outside listeners use it for requests, toasts and
     * popups.
     */
    public Context context;
    /**
     * Starts as an empty user and is replaced by the B2BUser argument when one is passed;
     * onViewCreated still checks it for null because a stored null argument would overwrite it.
     */
    public B2BUser b2bUser = new B2BUser();

    /**
     * Set only from the bank picker result in onActivityResult; validateInputs requires this to be
     * non-null, not just the bank text to be filled.
     */
    public BankItem selectedBank;
    /**
     * The PAN and GST flags start true, so those optional fields pass unless something marks the
     * number as taken. serviceAvailable starts false, so a pincode must be confirmed or restored
     * from b2bUser before submission is allowed.
     */
    public boolean panAvailable = true, gstAvailable = true,serviceAvailable=false;
    /**
     * Holds the chosen pincode's id, not the typed text; null means no confirmed pincode, and
     * fetchPincode resets it to null on every lookup.
     */
    public String pincode=null;

    /**
     * Candidate pincode items; setPincodePopupList matches the typed text against each item's
     * priority to choose which ones to show.
     */
    public ArrayList<SortableItem> pincodeList=new ArrayList<>();
    public Set<SortableItem> allItems = new HashSet<>();

    /**
     * The popup currently on screen, if any; setPincodePopupList dismisses it before building a
     * new one, so only one list is shown at a time.
     */
    public ListPopupWindow pincodePopup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_business_details, container, false);

        android.os.Bundle bundle = this.getArguments();

        // Without arguments, or without the B2BUser key, the default empty B2BUser stays in place.
        if (bundle != null) {

            if (bundle.containsKey("B2BUser")) {
                b2bUser = bundle.getParcelable("B2BUser");
            }

        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        getActivity();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initialize widgets
        businessNameLayout = view.findViewById(R.id.txt_lyt_business_details_edt_business_name);
        businessNameInput = view.findViewById(R.id.business_details_edt_business_name);
        addressLayout = view.findViewById(R.id.txt_lyt_business_details_edt_address);
        addressInput = view.findViewById(R.id.business_details_edt_address);
        pincodeLayout = view.findViewById(R.id.txt_lyt_business_details_edt_pin_code);
        pincodeInput = view.findViewById(R.id.business_details_edt_pin_code);
        gstLayout = view.findViewById(R.id.txt_lyt_business_details_edt_gst);
        gstInput = view.findViewById(R.id.business_details_edt_gst);
        panLayout = view.findViewById(R.id.txt_lyt_business_details_edt_pan);
        panInput = view.findViewById(R.id.business_details_edt_pan);
        accountNumberLayout = view.findViewById(R.id.txt_lyt_business_details_edt_account_number);
        accountNumberInput = view.findViewById(R.id.business_details_edt_account_number);
        accountHolderLayout = view.findViewById(R.id.txt_lyt_business_details_edt_account_holder_name);
        accountHolderInput = view.findViewById(R.id.business_details_edt_account_holder_name);
        bankLayout = view.findViewById(R.id.txt_lyt_business_details_edt_bank);
        bankInput = view.findViewById(R.id.business_details_edt_bank);
        progressBar = view.findViewById(R.id.pbProgress);
        pincodeProgress = view.findViewById(R.id.pbPincodeProgress);
        submitButton = view.findViewById(R.id.btn_business_details_next);
        backButton = view.findViewById(R.id.btn_business_details_back);


        // Names accept only letters and spaces, and the address accepts letters, digits and
        // spaces. setFilters replaces any filters the field already had, including a length limit.
        businessNameInput.setFilters(new InputFilter[] { nameFilter});
        accountHolderInput.setFilters(new InputFilter[] { nameFilter});
        addressInput.setFilters(new InputFilter[]{alphanumericFilter});
        // A saved pincode is restored as text and treated as already confirmed: pincode takes
        // pincodeId, serviceAvailable becomes true and the done icon is shown, so validateInputs
        // passes the pincode checks without a new lookup.
        if (b2bUser!=null) {
            if (b2bUser.pincode != null){
                Log.e("REGISTRATION", "initView Pin: " + b2bUser.pincode);
                // Switching to plain text with a 40-character cap, set before setText, lets the
                // stored pincode string go in whole.
                pincodeInput.setInputType(InputType.TYPE_CLASS_TEXT);
                pincodeInput.setFilters( new InputFilter[] {new InputFilter.LengthFilter(40)});
                pincode=b2bUser.pincodeId;
                pincodeInput.setText(b2bUser.pincode);
                serviceAvailable=true;
                pincodeLayout.setEndIconDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_done));
            }
        }




        // Each listener is a separate class constructed with this fragment, and it reaches the
        // fragment's public fields and static helpers through that reference.
        businessNameInput.addTextChangedListener(new ClearErrorWatcher(this));
        businessNameInput.setOnFocusChangeListener(new BusinessNameFocusListener(this));

        addressInput.addTextChangedListener(new ErrorClearWatcher(this));

        addressInput.setOnFocusChangeListener(new AddressFocusListener(this));
        gstInput.addTextChangedListener(new GstTextWatcher(this));
        gstInput.setOnFocusChangeListener(new GstFocusListener(this));
        panInput.addTextChangedListener(new ValidationTextWatcher(this));

        panInput.setOnFocusChangeListener(new PanCardFocusListener(this));

        bankInput.setOnClickListener(new OpenBankListener(this));

        accountHolderInput.addTextChangedListener(new ErrorClearWatcher2(this));

        accountHolderInput.setOnFocusChangeListener(new AccountNameFocusListener(this));
        accountNumberInput.addTextChangedListener(new ClearErrorWatcher3(this));

        accountNumberInput.setOnFocusChangeListener(new AccountNumberFocusListener(this));
        pincodeInput.setOnFocusChangeListener(new PincodeFocusListener2(this));

        pincodeInput.addTextChangedListener(new AmountInputWatcher(this));
        submitButton.setOnClickListener(v-> {

            // Nothing is sent unless every check passes; validateInputs has already put the error
            // on the first failing field.
            if (validateInputs()) {
                // Blanking the text, showing the spinner and disabling the button keeps a second
                // tap from posting another submit task while one is pending.
                submitButton.setText("");
                progressBar.setVisibility(View.VISIBLE);
                submitButton.setEnabled(false);

                Handler handler = new Handler();
                handler.postDelayed(new RegistrationSubmitTask(this), 400);
            }
        });

        backButton.setOnClickListener(v->{
            // A failure to pop the back stack is shown in a long toast with the exception text
            // instead of crashing.
            try {
                getFragmentManager().popBackStack();
            } catch (Exception ex) {
                Toast.makeText(context, new StringBuilder("BackStack error").append(ex.toString()).toString(), Toast.LENGTH_LONG).show();
                ex.printStackTrace();
            }
        });

        // After 800 ms, requests process step 1 with the user's bearer token. The response goes to
        // RegistrationDelayCallback with step 1, and any exception while building the request is
        // only printed.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BusinessDetailsFragment fragment = BusinessDetailsFragment.this;
                try {
                    HashMap<String, String> header = new HashMap<>();
                    SessionPreferences sessionPreferences = new SessionPreferences(fragment.context);
                    header.put("Authorization", "Bearer " + sessionPreferences.getUserToken());
                    HashMap<String, String> fields = new HashMap<>();

                    String mURL = ApiUrls.currentProcessUrl + "1";

                    Log.e("REGISTRATION", "mURL: " + mURL);

                    ApiClient.request(fragment.context, mURL, 0, "", fields, header, new RegistrationDelayCallback(fragment, 1));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, 800);



    }


    /**
     * Looks up places for the typed pincode. It shows the pincode spinner and clears pincode
     * first, so validateInputs rejects the form until pincode is assigned again.
     */
    public static void fetchPincode(BusinessDetailsFragment fragment) {
        try {
            fragment.pincodeProgress.setVisibility(View.VISIBLE);
            fragment.pincode=null;
            final String pin = fragment.pincodeInput.getText().toString().trim();

            HashMap<String, String> header = new HashMap<>();
            HashMap<String, String> fields = new HashMap<>();

            // Only the first five characters go into the URL, so "560001" requests with "56000".
            // Text shorter than five characters makes substring throw, and the catch only prints
            // the trace while the spinner stays visible.
            String mURL = ApiUrls.pincodeDataUrl + pin.substring(0,5);

            Log.e("REGISTRATION", "mURL: " + mURL);

            ApiClient.request(fragment.context, mURL, 0, "", fields, header, new PincodeResponseListener(fragment));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void setPincodePopupList(BusinessDetailsFragment fragment){
        Log.e("REGISTRATION", "setPincodePopupList: " );
        if (fragment.pincodePopup!=null)
            fragment.pincodePopup.dismiss();

        ArrayList<SortableItem> filteredList=new ArrayList<>();
        // An item is kept when its priority, written in decimal, contains the trimmed text. Typing
        // "5600" keeps 560001 but not 560100, and empty text keeps every item.
        for (int i = 0; i < fragment.pincodeList.size(); i++) {

            if (Long.toString(fragment.pincodeList.get(i).priority).contains(fragment.pincodeInput.getText().toString().trim())) {

                filteredList.add(fragment.pincodeList.get(i));
            }
        }
        fragment.pincodePopup = new ListPopupWindow(fragment.context);
        // The click listener gets the same filteredList the adapter shows, so a clicked position
        // maps to the right item.
        PincodeAdapter pincodeAdapter = new PincodeAdapter(fragment.getActivity(), filteredList, new PincodeItemClickListener(fragment,filteredList));
        fragment.pincodePopup.setAnchorView(fragment.pincodeInput);
        fragment.pincodePopup.setAdapter(pincodeAdapter);
        fragment.pincodePopup.show();

    }

    /**
     * Only a result with request code 1565 and RESULT_OK is used; the chosen BankItem comes back
     * under the "Bank" extra, and its name is shown in bankInput.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1565 && resultCode == android.app.Activity.RESULT_OK) {

            selectedBank = data.getParcelableExtra("Bank");
            bankInput.setText(selectedBank.name);
            Log.e("REGISTRATION", "onActivityResult: " + selectedBank.name + "-" + selectedBank.code);
        }
    }

    /**
     * Reports a registration step to the server with the bearer token. Step and count form the
     * path, so step 2 and count 5 give updateProcessUrl followed by "2/5". StepLogCallback
     * receives the same pair, and a failure building the request is only printed.
     */
    public static void fetchBusinessData(BusinessDetailsFragment fragment, int step, int count) {
        try {
            HashMap<String, String> header = new HashMap<>();
            SessionPreferences sessionPreferences = new SessionPreferences(fragment.context);
            header.put("Authorization", "Bearer " + sessionPreferences.getUserToken());
            HashMap<String, String> fields = new HashMap<>();

            String mURL = ApiUrls.updateProcessUrl+step+"/"+count;

            Log.e("REGISTRATION", "mURL: " + mURL);

            ApiClient.request(fragment.context, mURL, 0, "", fields, header, new StepLogCallback(fragment,step,count));


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Keeps only letters and space characters; pasting "Ab1-c d" leaves "Abc d".
     */
    public InputFilter nameFilter = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // When the source is a SpannableStringBuilder, it is trimmed in place and returned
            // with its spans. The loop runs from end - 1 downward so that deleting a character
            // does not shift the indexes still to visit. Any other source gets a new plain string.
            if (source instanceof SpannableStringBuilder) {
                SpannableStringBuilder sourceAsSpannableBuilder = (SpannableStringBuilder) source;
                for (int i = end - 1; i >= start; i--) {
                    char currentChar = source.charAt(i);
                    if (!Character.isLetter(currentChar) && !Character.isSpaceChar(currentChar)) {
                        sourceAsSpannableBuilder.delete(i, i + 1);
                    }
                }
                return source;
            } else {
                StringBuilder filteredStringBuilder = new StringBuilder();
                for (int i = start; i < end; i++) {
                    char currentChar = source.charAt(i);
                    if (Character.isLetter(currentChar) || Character.isSpaceChar(currentChar)) {
                        filteredStringBuilder.append(currentChar);
                    }
                }
                return filteredStringBuilder.toString();
            }
        }};

    /**
     * Works the same way as nameFilter but allows digits too, so "12, Main St." becomes "12 Main
     * St".
     */
    public InputFilter alphanumericFilter = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (source instanceof SpannableStringBuilder) {
                SpannableStringBuilder sourceAsSpannableBuilder = (SpannableStringBuilder) source;
                for (int i = end - 1; i >= start; i--) {
                    char currentChar = source.charAt(i);
                    if (!Character.isLetterOrDigit(currentChar) && !Character.isSpaceChar(currentChar)) {
                        sourceAsSpannableBuilder.delete(i, i + 1);
                    }
                }
                return source;
            } else {
                StringBuilder filteredStringBuilder = new StringBuilder();
                for (int i = start; i < end; i++) {
                    char currentChar = source.charAt(i);
                    if (Character.isLetterOrDigit(currentChar) || Character.isSpaceChar(currentChar)) {
                        filteredStringBuilder.append(currentChar);
                    }
                }
                return filteredStringBuilder.toString();
            }
        }};

    /**
     * Checks fields from top to bottom and stops at the first failure, setting that field's layout
     * error and returning false; it returns true only when all checks pass.
     */
    public final boolean validateInputs() {
        // Empty and short business names get the same message; at least three characters after
        // trimming are needed, so "Al" fails and "Ali" passes.
        if (businessNameInput.getText().toString().trim().isEmpty()) {
            businessNameLayout.setError("Please enter valid business name");
            return false;
        } else if ( businessNameInput.getText().toString().trim().length() < 3) {
            businessNameLayout.setError("Please enter valid business name");
            return false;
        }else if (addressInput.getText().toString().trim().length() < 3) {
            addressLayout.setError("Please enter valid address");
            return false;
        }else if (pincode==null) {
            pincodeLayout.setError("Please enter valid pincode");
            return false;
        }else if (!serviceAvailable) {
            pincodeLayout.setError("Service currently not available in your area");
            return false;
        }else if (!panInput.getText().toString().trim().isEmpty()) {
            // PAN is optional: only non-empty text reaches this format check and the taken check.
            if (!ValidationUtils.isValidPan(panInput.getText().toString().trim())) {
                panLayout.setError("Please enter valid pancard number");
                return false;
            } else if (!panAvailable) {
                panLayout.setError("This pancard is already taken");
                return false;
            }
        }
        if (!gstInput.getText().toString().trim().isEmpty()) {
            String gst = gstInput.getText().toString().trim();
            // The pattern needs exactly 15 characters: two digits, five capital letters, four
            // digits, one capital letter, one capital letter or digit, a literal Z, then one
            // capital letter or digit. "22ABCDE1234F1Z5" matches, while the lowercase
            // "22abcde1234f1z5" does not. The compiled pattern and matcher are stored in
            // ValidationUtils' static fields.
            ValidationUtils.pattern = Pattern.compile("\\d{2}[A-Z]{5}\\d{4}[A-Z]{1}[A-Z\\d]{1}[Z]{1}[A-Z\\d]{1}");
            ValidationUtils.matcher = ValidationUtils.pattern.matcher(gst);
            if (!ValidationUtils.matcher.matches()) {
                gstLayout.setError("Please enter valid gst number");
                return false;
            }
            else if (!gstAvailable) {
                gstLayout.setError("This gst no is already taken");
                return false;
            }
        }
        // The bank must come from the picker. The account holder name needs three characters and
        // the account number at least nine after trimming, with no digit check here, so "12345678"
        // fails and "123456789" passes.
        if (selectedBank == null) {
            bankLayout.setError("Please select bank");
            return false;
        } else if (accountHolderInput.getText().toString().trim().isEmpty()) {
            accountHolderLayout.setError("Please enter valid account holder name");
            return false;
        } else if (accountHolderInput.getText().toString().trim().length() < 3) {
            accountHolderLayout.setError("Please enter valid account holder name");
            return false;
        } else if (accountNumberInput.getText().toString().trim().length() < 9) {
            accountNumberLayout.setError("Please enter valid account number");
            return false;
        }
        return true;
    }

}
