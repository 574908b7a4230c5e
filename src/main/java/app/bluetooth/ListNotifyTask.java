/*
 * Passes its stored list to the callback's showList when run and does nothing if no callback is
 * set; any callback type is accepted.
 */
package app.bluetooth;

import java.util.List;

/**
 * UI callback to show a list.
 */
public class ListNotifyTask implements Runnable {
    public final PosController holder;
    public final List items;

    public ListNotifyTask(PosController holder, List items) {
        this.holder = holder;
        this.items = items;
    }

    @Override
    public void run() {
        if (holder.callback != null) {
            holder.callback.showList(items);
        }
    }
}
