package app.payment;

import android.view.View;

import app.bluetooth.EmvHandler;

/**
 * One EMV application button: hands the chosen index to the reader and clears the choices.
 */
public class OptionClickListener implements View.OnClickListener {
    public final PaymentFlow flow;
    public final int index;

    public OptionClickListener(PaymentFlow flow, int index) {
        this.flow = flow;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        // Removing the choice buttons first means no second option can be tapped.
        flow.signatureContainer.removeAllViews();
        PosApplication session = PaymentFlow.session;
        // appIndex is set before the state moves to SET, so anything acting on SET finds the
        // chosen index.
        session.deviceSession.appIndex = index;
        session.deviceSession.emvHandler.state = EmvHandler.EmvState.SET;
    }
}
