/*
 * Handles the response that lists sender channels. Every reply first restores the Next button. A
 * successful reply is parsed into a new ChannelAdapter, which is set on the channel list and
 * stored as registrationState, and fragment.channel is synced from the adapter's current
 * selection. A failed reply or a transport error shows its message in an error dialog when there
 * is one.
 */
package app.dmt.ui;

import android.view.View;

import app.dmt.model.SenderChannel;
import app.dmt.network.ResponseParser;
import app.dmt.network.StatusListener;
import app.dmt.network.UiUtils;
import app.ui.adapter.ChannelAdapter;

import java.util.ArrayList;

public class SenderNumberSuccessCallback implements StatusListener {
    public final SenderNumberFragment fragment;

    public SenderNumberSuccessCallback(SenderNumberFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String response) {
        try {
            fragment.progressBar.setVisibility(View.GONE);
            fragment.registerButton.setText("Next");
            fragment.registerButton.setEnabled(true);
            if (response != null) {
                if (ResponseParser.isSuccess(response)) {
                    ArrayList<SenderChannel> channels = ResponseParser.parseChannels(response);
                    // Any earlier adapter is replaced, so a previous selection does not carry over
                    // to the new list.
                    fragment.registrationState = new ChannelAdapter(fragment.mContext, channels);
                    fragment.channelList.setAdapter(fragment.registrationState);
                    ChannelAdapter adapter = fragment.registrationState;
                    // Same lookup as the Next click handler: a selectedPosition of -1 in the fresh
                    // adapter makes channel null.
                    fragment.channel = adapter.selectedPosition != -1 ? adapter.channels.get(adapter.selectedPosition) : null;
                } else {
                    String message = ResponseParser.getErrorMessage(response);
                    if (message != null) {
                        UiUtils.showStatusDialog(fragment.mContext, "Error", message, 0);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onError(String message) {
        fragment.progressBar.setVisibility(View.GONE);
        fragment.registerButton.setText("Next");
        fragment.registerButton.setEnabled(true);
        if (message != null) {
            UiUtils.showStatusDialog(fragment.mContext, "Error", message, 0);
        }
    }
}
