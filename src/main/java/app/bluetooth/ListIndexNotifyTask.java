/*
 * Forwards a list and a selection index to the callback's showListAt when run, skipping the call
 * while no callback is set; any callback type works because no CardTradeHandler cast is made.
 */
package app.bluetooth;

import java.util.List;

/**
 * UI callback to show a list with an index.
 */
public class ListIndexNotifyTask implements Runnable {
    public final PosController owner;
    public final List items;
    public final int selection;

    public ListIndexNotifyTask(PosController owner, List items, int selection) {
        this.owner = owner;
        this.items = items;
        this.selection = selection;
    }

    @Override
    public void run() {
        if (this.owner.callback != null) {
            this.owner.callback.showListAt(items, selection);
        }
    }
}
