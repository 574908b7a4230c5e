/*
 * Screen for sending money to a chosen beneficiary through a sender channel. onCreate reads the
 * channel, beneficiary, mobile number and balance from the arguments. onViewCreated binds the
 * views, shows the beneficiary details and sets up two mode cards, with withdrawal selected by
 * default. The service-charge dialog's OK button leads to submitTransfer, which sends the transfer
 * JSON with FeeCallback as its handler. requestDmtStatus sends a status request handled by
 * TransactionResultCallback2. While a request is pending, the send button is blank and disabled
 * and the progress bar shows; sendLabel restores the button afterwards.
 */
package app.dmt.ui;

import androidx.appcompat.app.AlertDialog;

import androidx.core.content.ContextCompat;

import app.connectivity.NetworkUtils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;




import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

import app.dmt.resources.AppColors;
import app.dmt.resources.AppIds;
import app.dmt.resources.AppLayouts;
import app.dmt.resources.DrawableRes;
import app.dmt.model.Beneficiary;
import app.dmt.model.SenderChannel;
import app.dmt.api.ApiUrls;
import app.dmt.network.ApiClient;
import app.dmt.network.DebouncedClickListener;
import app.dmt.network.PrefsHelper;

import java.util.HashMap;

public class DmtTransferFragment extends BaseFragment {
    /**
     * Set from getActivity in onCreate. Every request, toast and color lookup below depends on it,
     * so none of them may run before onCreate.
     */
    public Context context;
    public String TAG = DmtTransferFragment.class.getSimpleName();
    public Button sendButton;
    public ProgressBar progressBar;
    public TextInputEditText amountInput;
    public TextView bankNameView, accountNumberView, holderNameView, ifscView;
    public MaterialCardView withdrawalCard, balanceCard;
    public ImageView balanceIcon, withdrawalIcon;
    public MaterialTextView balanceText, withdrawalText;
    public SenderChannel channel;
    public Beneficiary beneficiary;
    /**
     * availableBalance comes from the "AvailBalance" argument and stays 0.0 without it.
     * serviceCharge is passed unchanged into the transfer request body.
     */
    public double availableBalance, serviceCharge;
    public String nextChannel;
    public String mobileNo;
    public String status;
    /**
     * Holds the send button's own text, captured in onViewCreated before any request blanks it.
     * The failure paths put it back. It is null until the view exists.
     */
    private CharSequence sendLabel;

    /**
     * Static and given the fragment explicitly, so callbacks can trigger it. The URL is
     * agentTransactionUrl, then dmtStatus, then "/DMT"; a dmtStatus of "X" yields
     * agentTransactionUrl + "X/DMT". On the sending path this method leaves the button disabled
     * and the progress bar visible.
     */
    public static void requestDmtStatus(DmtTransferFragment fragment, String dmtStatus) {
        try {
            fragment.sendButton.setText("");
            fragment.sendButton.setEnabled(false);
            fragment.progressBar.setVisibility(View.VISIBLE);
            PrefsHelper prefsHelper = new PrefsHelper(fragment.context);
            HashMap<String, String> cHeaders = new HashMap<>();
            // The bearer token is read from stored preferences on each call, so a token saved
            // later is picked up by the next request.
            cHeaders.put("Authorization", "Bearer " + PrefsHelper.getUserToken());
            HashMap<String, String> params = new HashMap<>();
            String mURL = ApiUrls.agentTransactionUrl + dmtStatus + "/DMT";
            Log.e(fragment.TAG, "mURL: " + mURL);
            // With this check false, nothing is sent and the button is restored with a message.
            if (NetworkUtils.isNetworkAvailable(fragment.context)) {
                // Mode 0 with a null body and an empty parameter map; only the Authorization
                // header carries data beyond the URL.
                ApiClient.sendRequest(fragment.context, mURL, 0, null, params, cHeaders, new TransactionResultCallback2(fragment));
            } else {
                fragment.progressBar.setVisibility(View.GONE);
                fragment.sendButton.setText(fragment.sendLabel);
                fragment.sendButton.setEnabled(true);
                Toast.makeText(fragment.context, "No network connection", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The message argument fills the title view and the title argument fills the description view.
     * A null or empty string hides its view instead of showing blank space.
     */
    public static void showServiceChargeDialog(DmtTransferFragment fragment, Context context, String message, String title) {
        View cardView = LayoutInflater.from(context).inflate(AppLayouts.service_charge_dialog, null);
        TextView tvTitle = cardView.findViewById(AppIds.tvDialogTitle);
        TextView txtDesc = cardView.findViewById(AppIds.tvDialogDesc);
        Button btnOkay = cardView.findViewById(AppIds.btnOkay);
        Button btnCancel = cardView.findViewById(AppIds.btnCancel);
        AlertDialog.Builder bottomDialog = new AlertDialog.Builder(context);
        // custom content view, dialog not cancelable
        bottomDialog.setView(cardView);
        bottomDialog.setCancelable(false);
        final AlertDialog dialog = bottomDialog.create();
        // A fully transparent window background, so only the inflated card's own shape is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();
        if (!TextUtils.isEmpty(message)) {
            tvTitle.setText(message);
        } else {
            tvTitle.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(title)) {
            txtDesc.setText(title);
        } else {
            txtDesc.setVisibility(View.GONE);
        }
        // OK passes this dialog to submitTransfer, which dismisses it before anything else; cancel
        // only dismisses.
        btnOkay.setOnClickListener(v -> fragment.submitTransfer(dialog, v));
        btnCancel.setOnClickListener(new DismissClickListener2(fragment, dialog));
    }

    /**
     * Styles one mode card as selected: 0 is withdrawal, 1 is balance, and any other value changes
     * nothing. The selected card gets white text and icon, a dark primary background and a green
     * check icon. Callers toggle the chosen card on first; this method only unchecks the other
     * card.
     */
    public final void selectTransferType(int i) {
        switch (i) {
            case 0:
                withdrawalText.setTextColor(getResources().getColor(android.R.color.white));
                withdrawalIcon.setColorFilter(ContextCompat.getColor(context, android.R.color.white), PorterDuff.Mode.SRC_ATOP);
                withdrawalCard.setCardBackgroundColor(getResources().getColor(AppColors.colorPrimaryDark));
                withdrawalCard.setCheckedIcon(getResources().getDrawable(DrawableRes.ic_check_circle_black));
                withdrawalCard.setCheckedIconTint(ColorStateList.valueOf(ContextCompat.getColor(context, android.R.color.holo_green_light)));

                // The other card is unchecked and restored to primary text on white only when it
                // is checked. An already unchecked card keeps whatever colors it has.
                if (balanceCard.isChecked()) {
                    balanceCard.toggle();
                    balanceText.setTextColor(getResources().getColor(AppColors.textColorPrimary));
                    balanceIcon.setColorFilter(ContextCompat.getColor(context, AppColors.textColorPrimary), PorterDuff.Mode.SRC_ATOP);
                    balanceCard.setCardBackgroundColor(getResources().getColor(android.R.color.white));
                }
                break;
            case 1:
                balanceText.setTextColor(getResources().getColor(android.R.color.white));
                balanceIcon.setColorFilter(ContextCompat.getColor(context, android.R.color.white), PorterDuff.Mode.SRC_ATOP);
                balanceCard.setCardBackgroundColor(getResources().getColor(AppColors.colorPrimaryDark));
                balanceCard.setCheckedIcon(getResources().getDrawable(DrawableRes.ic_check_circle_black));
                balanceCard.setCheckedIconTint(ColorStateList.valueOf(ContextCompat.getColor(context, android.R.color.holo_green_light)));
                if (withdrawalCard.isChecked()) {
                    withdrawalCard.toggle();
                    withdrawalText.setTextColor(getResources().getColor(AppColors.textColorPrimary));
                    withdrawalIcon.setColorFilter(ContextCompat.getColor(context, AppColors.textColorPrimary), PorterDuff.Mode.SRC_ATOP);
                    withdrawalCard.setCardBackgroundColor(getResources().getColor(android.R.color.white));
                }
                break;
        }
    }

    /**
     * Sends the transfer after the user confirms the service charge. Unlike requestDmtStatus, it
     * makes no connectivity check before sending. The request uses mode 1 with the JSON body, and
     * FeeCallback receives the response.
     */
    public void submitTransfer(final AlertDialog dialog, View v) {
        dialog.dismiss();
        try {
            sendButton.setText("");
            sendButton.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            PrefsHelper prefsHelper = new PrefsHelper(context);
            HashMap<String, String> cHeaders = new HashMap<>();
            cHeaders.put("Authorization", "Bearer " + PrefsHelper.getUserToken());
            HashMap<String, String> params = new HashMap<>();
            // Integer parse: a value such as "100.50" or an empty field throws, is caught below,
            // and the button is restored without sending the request.
            int amount = Integer.parseInt(amountInput.getText().toString().trim());
            // True sends the withdrawal mode and false the balance mode. The cards' click handlers
            // only turn a card on and selectTransferType unchecks the other, so one of the two is
            // checked.
            boolean checked = withdrawalCard.isChecked();
            // A null beneficiary or channel fails here with an exception that the catch below
            // handles like a bad amount.
            String mJson = NetworkUtils.buildTransferRequest(mobileNo, amount, beneficiary.id, channel.channelName, checked, serviceCharge);
            Log.e(TAG, "RequestBody: " + mJson);
            String mURL = ApiUrls.transferFundUrl;
            Log.e(TAG, "mURL: " + mURL);
            ApiClient.sendRequest(context, mURL, 1, mJson, params, cHeaders, new FeeCallback(this));
        } catch (Exception ex) {
            ex.printStackTrace();
            progressBar.setVisibility(View.GONE);
            sendButton.setText(sendLabel);
            sendButton.setEnabled(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity serves as the context for the rest of the fragment's life.
        context = getActivity();
        Bundle bundle = this.getArguments();
        // Each key is read only when present, so a missing one leaves its field null, or 0.0 for
        // the balance.
        if (bundle != null) {
            if (bundle.containsKey("Channel"))
                channel = bundle.getParcelable("Channel");

            if (bundle.containsKey("Beneficiary"))
                beneficiary = bundle.getParcelable("Beneficiary");

            if (bundle.containsKey("MobileNo"))
                mobileNo = bundle.getString("MobileNo");

            if (bundle.containsKey("AvailBalance"))
                availableBalance = bundle.getDouble("AvailBalance");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppLayouts.fragment_dmt_money_transfer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextInputLayout tilAmount = view.findViewById(AppIds.dmt_txt_lyt_edt_amount);
        amountInput = view.findViewById(AppIds.dmt_reg_edt_amount);
        bankNameView = view.findViewById(AppIds.tvBankName);
        accountNumberView = view.findViewById(AppIds.tvAccountNumber);
        holderNameView = view.findViewById(AppIds.tvAccountHolderName);
        ifscView = view.findViewById(AppIds.tvIFSC);
        sendButton = view.findViewById(AppIds.btnDmtSend);
        // Must run before any request blanks the text, because both failure paths put this value
        // back.
        sendLabel = sendButton.getText();
        progressBar = view.findViewById(AppIds.pbProgress);

        sendButton.setOnClickListener(new DebouncedClickListener(new AmountClickListener(this)));
        // Without a beneficiary argument the four detail views keep the text the layout gives
        // them.
        if (beneficiary != null) {
            bankNameView.setText(beneficiary.bankName);
            accountNumberView.setText(beneficiary.accountNumber);
            holderNameView.setText(beneficiary.name);
            ifscView.setText(beneficiary.ifsc);
        }
        withdrawalCard = view.findViewById(AppIds.cardCshWithdrawal);
        balanceCard = view.findViewById(AppIds.cardBalEnq);

        balanceIcon = view.findViewById(AppIds.imgBalEnq);
        withdrawalIcon = view.findViewById(AppIds.imgCshWithdrawal);

        balanceText = view.findViewById(AppIds.txtBalEnq);
        MaterialTextView balCheckText = view.findViewById(AppIds.txtCheckbox);
        withdrawalText = view.findViewById(AppIds.txtCshWithdrawal);

        // Withdrawal is the default mode. The card is turned on first, then selectTransferType(0)
        // styles it and unchecks the balance card if the layout had it checked.
        if (!withdrawalCard.isChecked()) {
            withdrawalCard.toggle();
            selectTransferType(0);
        }

        if (balanceCard.isChecked()) {
            balanceCard.toggle();
            selectTransferType(1);
        }

        // A click on a card that is already selected does nothing. The only way to deselect a card
        // is to select the other one.
        withdrawalCard.setOnClickListener(v -> {
            if (!withdrawalCard.isChecked()) {
                withdrawalCard.toggle();
                selectTransferType(0);
            }
        });

        balanceCard.setOnClickListener(v -> {
            if (!balanceCard.isChecked()) {
                balanceCard.toggle();
                selectTransferType(1);
            }
        });
    }
}
