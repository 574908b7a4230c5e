/*
 * Collects a new sender's mobile number, names and address, then passes the mobile number on to a
 * verification dialog. onCreate reads an optional channel and a prefilled number from the
 * arguments. onViewCreated binds the form, writes that number into the mobile field and limits
 * what the name and address fields accept. The register button goes through a
 * DebouncedClickListener to SenderFormClickListener. showVerifyMobileDialog builds the dialog with
 * a SenderRegisteredCallback and the channel read in onCreate, and it reads the number from the
 * bound mobile field.
 */
package app.dmt.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.dmt.resources.AppIds;
import app.dmt.resources.AppLayouts;
import app.dmt.callback.Callback;
import app.dmt.model.SenderChannel;
import app.dmt.network.DebouncedClickListener;

public class SenderRegistrationFragment extends BaseFragment {
    /**
     * Also used as the fragment-manager tag when the verification dialog is shown.
     */
    public String logTag = SenderRegistrationFragment.class.getSimpleName();
    public Context context;

    public TextInputLayout mobileLayout, firstNameLayout, nameLayout, addressLayout;
    public TextInputEditText mobileEdit, firstNameEdit, nameEdit, addressEdit;

    public Callback registrationListener;
    public VerifyMobileDialog otpFragment;
    public Button registerButton;
    public ProgressBar progressBar;

    /**
     * Prefill for the mobile field; stays "" when the arguments hold no "MobileNo" key.
     */
    public String mobileNo = "";
    /**
     * Read from the "Channel" argument and handed unchanged to the verification dialog; null when
     * the argument is absent.
     */
    public SenderChannel channel;

    /**
     * Opens the mobile verification dialog for the number entered in the form.
     */
    public static void showVerifyMobileDialog(SenderRegistrationFragment fragment) {
        // The callback is stored on this fragment first and reaches the dialog through its
        // constructor rather than through the arguments bundle.
        fragment.registrationListener = new SenderRegisteredCallback(fragment);
        fragment.otpFragment = new VerifyMobileDialog(fragment.registrationListener);
        Bundle bundle = new Bundle();
        // Read from the field when the dialog opens, trimmed, so edits made after the prefill are
        // used; the key here is "MobileNumber", not the "MobileNo" key read in onCreate.
        bundle.putString("MobileNumber", fragment.mobileEdit.getText().toString().trim());
        // false marks this verification as not being for a beneficiary.
        bundle.putBoolean("ForBeneficiary", false);
        bundle.putParcelable("Channel", fragment.channel);
        fragment.otpFragment.setArguments(bundle);
        // getActivity() is null if the fragment is not attached, so this must run while it is
        // attached.
        fragment.otpFragment.show(fragment.getActivity().getSupportFragmentManager(), fragment.logTag);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Both keys are optional; a missing key leaves channel null and mobileNo as "".
        if (args != null) {
            if (args.containsKey("Channel"))
                channel = args.getParcelable("Channel");
            if (args.containsKey("MobileNo"))
                mobileNo = args.getString("MobileNo");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(AppLayouts.fragment_sender_registration, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ConstraintLayout rootConstraintLayout = view.findViewById(AppIds.rootConstraintLayout);
        mobileLayout = view.findViewById(AppIds.dmt_reg_txt_lyt_edt_mobile);
        firstNameLayout = view.findViewById(AppIds.dmt_reg_txt_lyt_edt_first_name);
        nameLayout = view.findViewById(AppIds.dmt_reg_txt_lyt_edt_name);
        addressLayout = view.findViewById(AppIds.dmt_reg_txt_lyt_edt_address);

        mobileEdit = view.findViewById(AppIds.dth_new_reg_edt_mobile);
        firstNameEdit = view.findViewById(AppIds.dth_new_reg_edt_first_name);
        nameEdit = view.findViewById(AppIds.dth_new_reg_edt_name);
        addressEdit = view.findViewById(AppIds.dth_new_reg_edt_address);

        registerButton = view.findViewById(AppIds.btnDmtNewRegistration);
        progressBar = view.findViewById(AppIds.pbProgress);

        mobileEdit.setText(mobileNo);

        // setFilters replaces every filter already on the field, such as a length limit set in the
        // layout, with the single filter given here.
        addressEdit.setFilters(new InputFilter[]{addressFilter});
        firstNameEdit.setFilters(new InputFilter[]{nameFilter});
        nameEdit.setFilters(new InputFilter[]{nameFilter});

        registerButton.setOnClickListener(new DebouncedClickListener(new SenderFormClickListener(this)));


    }


    /**
     * Keeps letters, digits and Unicode space separators from inserted text and drops the rest;
     * tabs and line breaks are not space separators, so they are dropped too. Pasting "12-B, Main
     * St." yields "12B Main St".
     */
    public InputFilter addressFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // When the framework passes its own editable buffer, characters are deleted in place,
            // walking from end to start so that each deletion leaves the indices still to be
            // checked unshifted; the edited source is then returned as the replacement.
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
                // Otherwise a new string is built from the kept characters; an insert whose
                // characters are all rejected returns "" and so is blocked.
                StringBuilder filteredStringBuilder = new StringBuilder();
                for (int i = start; i < end; i++) {
                    char currentChar = source.charAt(i);
                    if (Character.isLetterOrDigit(currentChar) || Character.isSpaceChar(currentChar)) {
                        filteredStringBuilder.append(currentChar);
                    }
                }
                return filteredStringBuilder.toString();
            }
        }
    };
    /**
     * Same two-path scheme as addressFilter, but only letters survive: "Jo-hn 2" becomes "John",
     * so spaces cannot be typed in either name field.
     */
    public InputFilter nameFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (source instanceof SpannableStringBuilder) {
                SpannableStringBuilder sourceAsSpannableBuilder = (SpannableStringBuilder) source;
                for (int i = end - 1; i >= start; i--) {
                    char currentChar = source.charAt(i);
                    if (!Character.isLetter(currentChar)) {
                        sourceAsSpannableBuilder.delete(i, i + 1);
                    }
                }
                return source;
            } else {
                StringBuilder filteredStringBuilder = new StringBuilder();
                for (int i = start; i < end; i++) {
                    char currentChar = source.charAt(i);
                    if (Character.isLetter(currentChar)) {
                        filteredStringBuilder.append(currentChar);
                    }
                }
                return filteredStringBuilder.toString();
            }
        }
    };


}
