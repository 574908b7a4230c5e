/*
 * Drains the stored update-TC records one at a time on the IntentService worker thread, posting
 * each one with the controller held by PosApp.holder.
 */
package app.payment;

import android.app.IntentService;
import android.content.Intent;

import java.util.HashMap;

/**
 * Posts the stored update-TC requests (UpdateTcDataTable) to the host and deletes each one that
 * the host accepts.
 */
public class TcUpdateService extends IntentService {
    public TcUpdateService() {
        super("TcUpdate Service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        PosApplication controller = PosApp.holder.application;
        UpdateTcStore store = new UpdateTcStore(this);
        // Deleting each accepted record is what makes the count fall and lets the loop end.
        while (store.getUpdateTcCount() > 0) {
            HashMap<String, String> record = store.getUpdateTcRecord();
            HashMap<String, String> params = new HashMap<>();
            params.put("requestMessage", record.get("requestMessage"));
            params.put("deviceId", record.get("deviceId"));
            params.put("image", record.get("image"));
            String reply = new OfflinePostTask(params, record.get("url"), "", controller).postRequest(record.get("url"), params);
            // The first reply that is not accepted stops the run, which leaves that record and the
            // rest stored for a later start.
            if (!PosApplication.handleDecryptResponse(controller, reply)) return;
            store.deleteUpdateTcRecord(Integer.parseInt(record.get("id")));
        }
    }
}
