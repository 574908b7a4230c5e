/*
 * Blocks the calling thread until an amount is supplied: awaitAmount posts an AmountUpdateTask to
 * the owner's handler, then polls the volatile amountState every 20 ms until another thread moves
 * it off WAITING_AMOUNT.
 */
package app.bluetooth;

/**
 * Handles amount requests.
 */
public class AmountRequester {
    public volatile String amountState = "WAITING_AMOUNT";
    public PosController owner;

    public AmountRequester(PosController owner) {
        this.owner = owner;
    }

    public boolean awaitAmount() {
        if (this.amountState.equals("SET_AMOUNT")) {
            return true;
        } else {
            this.amountState = "WAITING_AMOUNT";
            this.owner.handler.post(new AmountUpdateTask(this.owner));

            // Polls until the UI side changes the state.
            while (this.amountState.trim().equals("WAITING_AMOUNT")) {
                try {
                    Thread.sleep(20L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // CANCEL_AMOUNT and unknown states yield false, while SET_AMOUNT is reset to
            // WAITING_AMOUNT so the next call waits again.
            if (this.amountState.equals("CANCEL_AMOUNT")) {
                return false;
            } else if (this.amountState.equals("SET_AMOUNT")) {
                this.amountState = "WAITING_AMOUNT";
                return true;
            } else {
                return false;
            }
        }
    }
}
