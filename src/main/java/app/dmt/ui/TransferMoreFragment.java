/*
 * Drives a transfer on a further channel for an existing sender and beneficiary. onCreate reads
 * the current and next channels, the beneficiary id and the sender from the arguments.
 * onViewCreated then shows a progress message and asks for the sender's beneficiaries on the
 * current channel, which BeneficiaryFetchCallback handles. Static helpers send the later steps,
 * each with the user's bearer token and a JSON body, to their own handlers: checking whether the
 * sender is registered on the next channel, registering the sender there, and posting the
 * beneficiary's details to the beneficiary registration URL. Two more helpers open
 * VerifyMobileDialog for the sender or the beneficiary with a completion callback.
 */
package app.dmt.ui;

import app.connectivity.NetworkUtils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.dmt.resources.AppIds;
import app.dmt.resources.AppLayouts;
import app.dmt.model.Beneficiary;
import app.dmt.model.Sender;
import app.dmt.model.SenderChannel;
import app.dmt.api.ApiUrls;
import app.dmt.callback.Callback;
import app.dmt.network.ApiClient;
import app.dmt.network.PrefsHelper;
import app.helpers.ViewUtils;

import java.util.HashMap;

public class TransferMoreFragment
        extends BaseFragment {
    public TextView progressText;
    public ProgressBar progressBar;

    /**
     * Both are set only from the arguments; currentChannel drives the first request and
     * nextChannel every later step.
     */
    public SenderChannel currentChannel, nextChannel;
    public Sender sender;
    public Beneficiary beneficiary;
    public String message;

    /**
     * Holds whichever verification dialog was shown last; each show helper replaces it.
     */
    public VerifyMobileDialog dialogFragment;

    public Callback senderCallback, beneficiaryCallback;
    public String beneficiaryId, recipientName;
    public Context context;
    public String tag = TransferMoreFragment.class.getSimpleName();

    /**
     * Opens VerifyMobileDialog in beneficiary mode with the sender's mobile number, the given
     * beneficiary id and the next channel. When the dialog runs its callback, TransferMoreCallback
     * moves on to the sender dashboard.
     */
    public static void showBeneficiaryDialog(TransferMoreFragment fragment, String BeneficiaryId) {
        fragment.beneficiaryCallback = new TransferMoreCallback(fragment);
        fragment.dialogFragment = new VerifyMobileDialog(fragment.beneficiaryCallback);
        Bundle args = new Bundle();
        args.putString("MobileNumber", fragment.sender.mobileNumber);
        args.putString("BeneficiaryID", BeneficiaryId);
        args.putBoolean("ForBeneficiary", true);
        args.putParcelable("Channel", fragment.nextChannel);
        fragment.dialogFragment.setArguments(args);
        fragment.dialogFragment
                .show(fragment.getActivity()
                                                   .getSupportFragmentManager(), fragment.tag);
    }

    /**
     * Asks whether the sender is registered on the next channel. The mobile number is the last URL
     * segment, the body is nextChannel as JSON, and RegistrationResponseHandler decides the next
     * step.
     */
    public static void checkRegistered(TransferMoreFragment host) {
        try {
            PrefsHelper prefsHelper = new PrefsHelper(host.context);
            HashMap<String, String> mHeaders = new HashMap<>();
            mHeaders.put("Authorization", "Bearer " + PrefsHelper.getUserToken());
            HashMap<String, String> mParams = new HashMap<>();

            String mRequestBody = NetworkUtils.toChannelJson(host.nextChannel);
            Log.e(host.tag, "CheckSenderIsRegistered: " + mRequestBody);

            String mURL = ApiUrls.senderRegisteredUrl + "/" + host.sender.mobileNumber;
            Log.e(host.tag, "mURL: " + mURL);
            ApiClient.sendRequest(
                    host.context, mURL, 1, mRequestBody, mParams, mHeaders,
                    new RegistrationResponseHandler(host));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void registerSender(TransferMoreFragment host) {
        try {
            PrefsHelper prefsHelper = new PrefsHelper(host.context);
            HashMap<String, String> mHeaders = new HashMap<>();
            mHeaders.put("Authorization", "Bearer " + PrefsHelper.getUserToken());
            HashMap<String, String> mParams = new HashMap<>();

            // A missing alternate number is sent as an empty string; the other sender fields are
            // passed as they are.
            String mRequestBody = NetworkUtils.toRegisterSenderJson(host.sender.mobileNumber, host
                            .sender.firstName, host.sender.lastName,
                    host.sender.alternateNumber == null ? "" : host.sender.alternateNumber,
                    host.nextChannel.channelName);
            Log.e(host.tag, "mRequestBody: " + mRequestBody);

            String mURL = ApiUrls.registerSenderUrl;
            Log.e(host.tag, "mURL: " + mURL);
            ApiClient.sendRequest(
                    host.context, mURL, 1, mRequestBody, mParams, mHeaders,
                    new RegisterResponseListener(host));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the stored beneficiary's account number, bank, IFSC and name with the sender's mobile
     * number and the next channel name. addBeneficiary is passed through into the JSON body, and
     * OtpResponseHandler handles the reply.
     */
    public static void submitTransfer(TransferMoreFragment host, boolean addBeneficiary) {
        try {
            PrefsHelper prefsHelper = new PrefsHelper(host.context);
            HashMap<String, String> mHeaders = new HashMap<>();
            mHeaders.put("Authorization", "Bearer " + PrefsHelper.getUserToken());
            HashMap<String, String> mParams = new HashMap<>();

            String beneficiaryAccountNumber = host.beneficiary.accountNumber;
            String beneficiaryBank = host.beneficiary.bankName;
            String beneficiaryIFSC = host.beneficiary.ifsc;
            String beneficiaryName = host.beneficiary.name;

            String mRequestBody = NetworkUtils.toTransferJson(host.sender.mobileNumber,
                    beneficiaryAccountNumber, beneficiaryBank, beneficiaryIFSC,
                    beneficiaryName, host.nextChannel.channelName, addBeneficiary);

            String mURL = ApiUrls.registerBeneficiaryUrl;
            Log.e(host.tag, "mURL: " + mURL);

            ApiClient.sendRequest(
                    host.context, mURL, 1, mRequestBody, mParams,
                    mHeaders, new OtpResponseHandler(host));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like showBeneficiaryDialog but in sender mode, with no beneficiary id;
     * RegistrationCompleteCallback runs when the dialog completes.
     */
    public static void showSenderDialog(TransferMoreFragment fragment) {
        fragment.senderCallback = new RegistrationCompleteCallback(fragment);
        fragment.dialogFragment = new VerifyMobileDialog(fragment.senderCallback);
        Bundle args = new Bundle();
        args.putString("MobileNumber", fragment.sender.mobileNumber);
        args.putBoolean("ForBeneficiary", false);
        args.putParcelable("Channel", fragment.nextChannel);
        fragment.dialogFragment.setArguments(args);
        fragment.dialogFragment
                .show(fragment.getActivity()
                                                   .getSupportFragmentManager(), fragment.tag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is kept as context because the static helpers build their requests from
        // host.context.
        context = getActivity();

        // Each key is read only when present. onViewCreated needs sender and currentChannel, and
        // the helpers need nextChannel, so a missing one throws inside their try blocks and is
        // only printed.
        Bundle data = getArguments();

        if (data != null) {
            if (data.containsKey("CurrentChannel")) {
                currentChannel = data.getParcelable("CurrentChannel");
                ViewUtils.logErrorBuilder(ViewUtils.newBuilderWith("Cur Channel: "),
                        currentChannel.channelName, tag);
            }

            if (data.containsKey("NextChannel")) {
                nextChannel = data.getParcelable("NextChannel");
                ViewUtils.logErrorBuilder(ViewUtils.newBuilderWith("Nxt Channel: "),
                        nextChannel.channelName, tag);
            }

            if (data.containsKey("BeneficiaryID")) {
                beneficiaryId = data.getString("BeneficiaryID");
                ViewUtils.logErrorBuilder(ViewUtils.newBuilderWith("Beneficiary: "), beneficiaryId, tag);
            }

            if (data.containsKey("Sender")) {
                sender = data.getParcelable("Sender");
                ViewUtils.logErrorBuilder(ViewUtils.newBuilderWith("mobileNo: "), sender.mobileNumber, tag);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(AppLayouts.fragment_transfer_more, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressText = view.findViewById(AppIds.tvProgressText);
        progressBar = view.findViewById(AppIds.pbProgress);

        // The progress text and bar stay visible until a callback changes them.
        progressText.setText("Checking whether you are already registered with us...");
        progressText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        try {
            PrefsHelper prefsHelper = new PrefsHelper(context);
            HashMap<String, String> mHeaders = new HashMap<>();
            mHeaders.put("Authorization", "Bearer " + PrefsHelper.getUserToken());
            HashMap<String, String> mParams = new HashMap<>();

            String mRequestBody = NetworkUtils.toChannelJson(currentChannel);

            String mURL = ApiUrls.beneficiariesUrl + "/" + sender.mobileNumber;
            Log.e(tag, "mURL: " + mURL);

            ApiClient.sendRequest(
                    context, mURL, 1, mRequestBody, mParams, mHeaders,
                    new BeneficiaryFetchCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
