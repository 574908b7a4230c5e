/*
 * Fills RaiseComplaintActivity.complaintTypes from the complaint-type API reply, one FlaggedValue
 * per "action_data" entry built from its complain_type_id, complain_type_name and is_service.
 * After a non-empty list loads, it restores the earlier choice: the entry matching the static
 * selectedComplaintTypeId and isService is written into complaintTypeEdit, and a pending
 * transactionId is copied into transactionIdEdit. Errors show as dialogs and leave the list empty,
 * since it is cleared first.
 */
package app.aeps.listeners;

import android.text.TextUtils;
import android.util.Log;

import app.res.Strings;
import app.model.transaction.FlaggedValue;
import app.common.ResultCallback;
import app.common.ResponseParser;
import app.common.AppUtils;

import in.evletix.app.aeps.activity.RaiseComplaintActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handler for complaint type API responses
 */
public class ComplaintTypeResponseHandler implements ResultCallback {
    
    public final RaiseComplaintActivity activity;
    
    public ComplaintTypeResponseHandler(RaiseComplaintActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onSuccess(String response) {
        // Cleared before parsing, so an error response leaves no entries from an earlier load.
        activity.complaintTypes.clear();
        try {
            if (response != null && !response.equalsIgnoreCase("")) {
                Log.e(RaiseComplaintActivity.TAG + "onSuccessResponse: ", response);
                if (ResponseParser.isSuccess(response)) {
                    String responseData = ResponseParser.getResponseData(response);
                    JSONObject resultObject = new JSONObject(responseData);
                    JSONArray jsonArray = resultObject.getJSONArray("action_data");
                    
                    if (jsonArray.length() != 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                activity.complaintTypes.add(new FlaggedValue(
                                        String.valueOf(jsonObject1.get("complain_type_id") != null ? jsonObject1.get("complain_type_id") : ""),
                                        String.valueOf(jsonObject1.get("complain_type_name") != null ? jsonObject1.get("complain_type_name") : ""),
                                        Boolean.valueOf(jsonObject1.get("is_service") != null && jsonObject1.getBoolean("is_service"))
                                ));
                            } catch (JSONException e) {
                                // One dialog per bad entry; the loop carries on and keeps the
                                // entries that parsed.
                                e.printStackTrace();
                                AppUtils.showStatusDialog(activity.context, "", 
                                        activity.getResources().getString(Strings.something_wrong), "error");
                            }
                        }
                        
                        // The selection state lives in static fields of RaiseComplaintActivity, so
                        // it is shared by every instance and stays set while the process lives.
                        if (!TextUtils.isEmpty(RaiseComplaintActivity.selectedComplaintTypeId)) {
                            for (int i = 0; i < activity.complaintTypes.size(); i++) {
                                // An entry matches only when its label equals
                                // selectedComplaintTypeId and its selected flag equals isService;
                                // with id "3" and isService true, a "3" entry flagged false is
                                // skipped, and a null isService never matches. If several entries
                                // match, the last one's text wins.
                                if (activity.complaintTypes.get(i).label.equals(RaiseComplaintActivity.selectedComplaintTypeId)) {
                                    if (activity.complaintTypes.get(i).selected.equals(RaiseComplaintActivity.isService)) {
                                        activity.complaintTypeEdit.setText(activity.complaintTypes.get(i).value);
                                        RaiseComplaintActivity.isService = activity.complaintTypes.get(i).selected;
                                    }
                                }
                            }
                        }
                        
                        // Runs only on a non-empty list, so the transaction ID is not prefilled
                        // when the server returns no complaint types.
                        if (!TextUtils.isEmpty(activity.transactionId)) {
                            activity.transactionIdEdit.setText(activity.transactionId);
                        }
                    } else {
                        Log.e(RaiseComplaintActivity.TAG, "onSuccess: null Array");
                        AppUtils.showStatusDialog(activity.context, 
                                "Error", "No Data Found", "error");
                    }
                } else {
                    // With no server message nothing is shown.
                    String message = ResponseParser.getErrorMessage(response);
                    if (message != null) {
                        Log.e(RaiseComplaintActivity.TAG, "onSuccess: " + message);
                        AppUtils.showStatusDialog(activity.context, 
                                "Error Occurred", message, "error");
                    }
                }
            } else {
                Log.e(RaiseComplaintActivity.TAG, "onSuccess: null response");
                AppUtils.showStatusDialog(activity.context, 
                        "Error Occurred", "Ohh... No Data Found.", "error");
            }
        } catch (Exception e) {
            // Reached when the payload is not a JSON object, lacks "action_data", or a UI update
            // throws.
            e.printStackTrace();
            AppUtils.showStatusDialog(activity.context, 
                    "Error Occurred", activity.getResources().getString(Strings.something_wrong), "error");
        }
    }
    
    @Override
    public void onError(String error) {
        Log.e(RaiseComplaintActivity.TAG, "onErrorResponse: " + error);
        // Null errors are only logged.
        if (error != null) {
            AppUtils.showStatusDialog(activity.context, "Error", error, "error");
        }
    }
}
