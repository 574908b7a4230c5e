/*
 * Drives the sender lookup step. When its view is created, the fragment asks the server for
 * channels. Then, for the entered mobile number and the selected channel, it checks registration,
 * fetches sender details, verifies the number in a dialog, or registers the sender. Each request
 * follows one pattern: a bearer token header from PrefsHelper, an empty params map, a body that is
 * empty or built by NetworkUtils, and ApiClient.sendRequest with a callback that takes this
 * fragment. The static helpers read shared state from the passed fragment (channel, mobileInput,
 * senderRequest). Two status dialogs share one layout: one OK button starts the registration
 * check, the other opens SenderRegistrationFragment.
 */
package app.dmt.ui;

import androidx.appcompat.app.AlertDialog;

import app.connectivity.NetworkUtils;

import android.content.Context;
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

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;


import com.google.android.material.textfield.TextInputEditText;

import app.dmt.resources.AppIds;
import app.dmt.resources.AppLayouts;
import app.ui.adapter.ChannelAdapter;
import app.dmt.api.ApiUrls;
import app.dmt.callback.Callback;
import app.dmt.model.Sender;
import app.dmt.model.SenderChannel;
import app.dmt.network.ApiClient;
import app.dmt.network.PrefsHelper;

import java.util.HashMap;
import java.util.Map;

public class SenderNumberFragment extends BaseFragment {

    public VerifyMobileDialog senderDialog;

    public Context mContext;
    public ChannelAdapter registrationState;
    public RecyclerView channelList;
    public Button registerButton;
    public Callback senderListener;
    public TextInputEditText mobileInput;
    /**
     * Selected channel, read by checkSenderRegistered, fetchSenderDetails, registerSender,
     * showSenderDialog and showRegisterDialog.
     */
    public SenderChannel channel;
    /**
     * Only registerSender reads it, and it dereferences its fields, so it must be filled before
     * that call.
     */
    public Sender senderRequest;
    public ConstraintLayout rootLayout;
    public ProgressBar progressBar;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored because the request calls and static helpers take their Context from this field
        // rather than from getContext().
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(AppLayouts.fragment_sender_number, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootLayout = view.findViewById(AppIds.rootConstraintLayout);

        channelList = view.findViewById(AppIds.rvChannels);
        mobileInput = view.findViewById(AppIds.dmt_reg_edt_mobile);
        registerButton = view.findViewById(AppIds.btnDmtRegistration);
        progressBar = view.findViewById(AppIds.pbProgress);
        registerButton.setOnClickListener(new SenderNumberClickListener(this));
        // Loads the channel list with an empty body and no parameters. SenderNumberSuccessCallback
        // receives the reply along with this fragment.
        try {
            // The PrefsHelper instance is not kept; it is created just before the static
            // getUserToken read.
            new PrefsHelper(mContext);
            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + PrefsHelper.getUserToken());
            Map<String, String> params = new HashMap<>();
            String mRequestBody = "";

            String mURL = ApiUrls.channelsUrl;
            Log.e("SenderNumberFragment", "mURL: " + mURL);
            ApiClient.sendRequest(mContext, mURL, 0, mRequestBody, params, headers, new SenderNumberSuccessCallback(this));
        } catch (Exception e) {
            // Any exception while building or sending is only printed, and the caller gets no
            // signal.
            e.printStackTrace();
        }
    }

    /**
     * Runs from the OK button of showStatusDialog. It closes that dialog, then posts the channel
     * JSON to senderRegisteredUrl with the trimmed mobile number appended as a path segment: input
     * " 12345 " gives senderRegisteredUrl + "/12345". SenderStatusCallback2 handles the reply.
     */
    public void checkSenderRegistered(AlertDialog dialog, View view) {
        dialog.dismiss();
        try {
            new PrefsHelper(mContext);
            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + PrefsHelper.getUserToken());
            Map<String, String> params = new HashMap<>();
            String mRequestBody = NetworkUtils.toChannelJson(channel);
            Log.e("SenderNumberFragment", "CheckSenderIsRegistered: " + mRequestBody);

            String mURL = ApiUrls.senderRegisteredUrl+"/"+ mobileInput.getText().toString().trim();
            Log.e("SenderNumberFragment", "mURL: " + mURL);
            ApiClient.sendRequest(mContext, mURL, 1, mRequestBody, params, headers, new SenderStatusCallback2(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request pattern as checkSenderRegistered, but against senderBalanceUrl with a body from
     * toSenderBalanceJson, and SenderNumberCallback handles the reply. It is static, so it works
     * on the passed fragment's fields.
     */
    public static void fetchSenderDetails(SenderNumberFragment fragment) {
        try {
            new PrefsHelper(fragment.mContext);
            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + PrefsHelper.getUserToken());
            Map<String, String> params = new HashMap<>();
            String mRequestBody = NetworkUtils.toSenderBalanceJson(fragment.channel);
            String mURL = ApiUrls.senderBalanceUrl+"/"+ fragment.mobileInput.getText().toString().trim();
            Log.e("SenderNumberFragment", "mURL: " + mURL);
            Log.e("SenderNumberFragment", "mRequestBody: " + mRequestBody);
            ApiClient.sendRequest(fragment.mContext, mURL, 1, mRequestBody, params, headers, new SenderNumberCallback(fragment));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Creates a fresh SenderRegisteredCallback2 and VerifyMobileDialog on each call, passing the
     * trimmed number, the channel and ForBeneficiary=false as arguments. The dialog goes through
     * the host activity's support fragment manager, so the fragment must be attached.
     */
    public static void showSenderDialog(SenderNumberFragment fragment) {
        fragment.senderListener = new SenderRegisteredCallback2(fragment);
        fragment.senderDialog = new VerifyMobileDialog(fragment.senderListener);
        Bundle args = new Bundle();
        args.putString("MobileNumber", fragment.mobileInput.getText().toString().trim());
        args.putBoolean("ForBeneficiary", false);
        args.putParcelable("Channel", fragment.channel);
        fragment.senderDialog.setArguments(args);
        fragment.senderDialog.show(fragment.getActivity().getSupportFragmentManager(), "SenderNumberFragment");
    }

    /**
     * Posts the mobile number, names, alternate number and channel name to registerSenderUrl, and
     * RegistrationResponseCallback handles the reply. A null alternateNumber is sent as an empty
     * string. A null senderRequest or channel throws inside the try and is only printed, so no
     * request is sent.
     */
    public static void registerSender(SenderNumberFragment fragment) {
        try {
            new PrefsHelper(fragment.mContext);
            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + PrefsHelper.getUserToken());
            Map<String, String> params = new HashMap<>();
            String mRequestBody = NetworkUtils.toRegisterSenderJson(
                    fragment.senderRequest.mobileNumber,
                    fragment.senderRequest.firstName,
                    fragment.senderRequest.lastName,
                    fragment.senderRequest.alternateNumber == null ? "" : fragment.senderRequest.alternateNumber,
                    fragment.channel.channelName
            );

            Log.e("SenderNumberFragment", "mRequestBody: " + mRequestBody);
            String mURL = ApiUrls.registerSenderUrl;
            Log.e("SenderNumberFragment", "mURL: " + mURL);
            ApiClient.sendRequest(fragment.mContext, mURL, 1, mRequestBody, params, headers, new RegistrationResponseCallback(fragment));
        } catch (Exception e) {
            e.printStackTrace();
        }
    };

    public static void noop(View view) {
    };

    /**
     * Builds a non-cancelable dialog from register_sender_dialog, so only its two buttons close
     * it. An empty or null title hides the title view, and an empty or null message keeps the
     * description hidden. OK calls checkSenderRegistered, which dismisses the dialog itself;
     * Cancel goes to DialogCloseListener.
     */
    public static void showStatusDialog(SenderNumberFragment fragment, Context context, String title, String message) {
        View view = LayoutInflater.from(context).inflate(AppLayouts.register_sender_dialog, null);
        TextView textViewTitle, textViewDesc;
        textViewTitle = view.findViewById(AppIds.tvDialogTitle);
        textViewDesc = view.findViewById(AppIds.tvDialogDesc);
        ImageView imgStatus = view.findViewById(AppIds.imgStatusIcon);
        // The description is hidden here ahead of the check below, which shows it again when a
        // message is given.
        textViewDesc.setVisibility(View.GONE);
        Button btnOKay = view.findViewById(AppIds.btnOkay);
        Button btnCancel = view.findViewById(AppIds.btnCancel);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        // A color of 0 is fully transparent, so only the inflated layout's own background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();
        if (!TextUtils.isEmpty(title)) {
            textViewTitle.setText(title);
        } else {
            textViewTitle.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(message)) {
            textViewDesc.setText(message);
            textViewDesc.setVisibility(View.VISIBLE);
        } else {
            textViewDesc.setVisibility(View.GONE);
        }
        btnOKay.setOnClickListener(view1 -> fragment.checkSenderRegistered(dialog, view1));
        btnCancel.setOnClickListener(new DialogCloseListener(fragment, dialog));
    }

    /**
     * Same layout as showStatusDialog, but OK goes to registration.
     */
    public static void showRegisterDialog(SenderNumberFragment fragment, Context context, String title, String message) {
        // Unlike showStatusDialog, the description is not hidden up front, so with a message it
        // keeps the visibility the layout gives it. Cancel goes to DialogDismissListener rather
        // than DialogCloseListener.
        View view = LayoutInflater.from(context).inflate(AppLayouts.register_sender_dialog, null);
        TextView textViewTitle, textViewDesc;
        textViewTitle = view.findViewById(AppIds.tvDialogTitle);
        textViewDesc = view.findViewById(AppIds.tvDialogDesc);
        ImageView imgStatus = view.findViewById(AppIds.imgStatusIcon);
        Button btnOKay = view.findViewById(AppIds.btnOkay);
        Button btnCancel = view.findViewById(AppIds.btnCancel);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();
        if (!TextUtils.isEmpty(title)) {
            textViewTitle.setText(title);
        } else {
            textViewTitle.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(message)) {
            textViewDesc.setText(message);
        } else {
            textViewDesc.setVisibility(View.GONE);
        }
        // OK dismisses the dialog first. It then hands the channel and the trimmed number (key
        // MobileNo) to a new SenderRegistrationFragment and asks the inherited listener to swap it
        // in.
        btnOKay.setOnClickListener(view1 -> {
            dialog.dismiss();
            SenderRegistrationFragment senderRegistrationFragment = new SenderRegistrationFragment();
            Bundle args = new Bundle();
            args.putParcelable("Channel", fragment.channel);
            args.putString("MobileNo", fragment.mobileInput.getText().toString().trim());
            senderRegistrationFragment.setArguments(args);
            fragment.listener.replaceFragment(senderRegistrationFragment);
        });
        btnCancel.setOnClickListener(new DialogDismissListener(fragment, dialog));
    }
}
