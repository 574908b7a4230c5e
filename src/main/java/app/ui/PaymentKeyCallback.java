/*
 * Handles the reply carrying the payment gateway key for TopUpCategoriesFragment. On a success
 * reply with a key, it saves the key as "gateway_key" through SessionPreferences' shared editor
 * and gives the fragment a Razorpay client built with it. Only then does it call initViews with
 * the stored view; without a key, the views are not initialized. Transport errors with a message
 * show an error dialog.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import com.razorpay.Razorpay;

import app.common2.AppUtils;
import app.common2.ResponseCallback;
import app.common2.ResponseParser;
import app.common2.SessionPreferences;

import in.evletix.fragment.TopUpCategoriesFragment;

public class PaymentKeyCallback implements ResponseCallback {
    public final TopUpCategoriesFragment fragment;
    public final SessionPreferences helper;
    public final View view;

    public PaymentKeyCallback(TopUpCategoriesFragment fragment, SessionPreferences helper, View view) {
        this.fragment = fragment;
        this.helper = helper;
        this.view = view;
    }

    @Override
    public void onSuccess(String response) {
        try {
            if (ResponseParser.isSuccess(response)) {
                String key = ResponseParser.getGatewayKey(response); // Extract key
                if (key != null) {
                    SessionPreferences.editor.putString("gateway_key",key);
                    SessionPreferences.editor.commit();
                    fragment.razorpay = new Razorpay(fragment.getActivity(), key); // Initialize Razorpay
                    fragment.initViews(view);
                }
            } else {
                ResponseParser.getMessage(response);
            }
        } catch (Exception e) {
            // Parsing or setup failures are only printed.
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error) {
        Log.e(TopUpCategoriesFragment.TAG, "onErrorResponse: " + error);
        if (error != null) {
            AppUtils.showStatusDialog(fragment.context, "Error", error, 0);
        }
    }
}
